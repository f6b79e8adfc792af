/*
 * Lets the user review picked images or videos in a grid and post them with a text as a topic. The
 * list arrives as the "image_url" extra, and onNewIntent or onActivityResult can replace it; each
 * replacement rebinds the grid. Release disables its button and uploads the paths through
 * ChatUploader. When the batch is done, postTopic sends the joined results to TopicService, whose
 * callback re-enables the button and either opens MainActivity or reports the error. Leaving
 * always goes through a confirmation dialog.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.request.TopicService;
import com.ag.cache.LoginCache;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.upload.ChatUploader;
import com.ag.common.upload.NoOpUploadListener;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.VideoInfo;
import com.telterio.destagon_staff.camera.ActivityImageShowCircle;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.ui.MainActivity;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;

/**
 * Composes a topic from picked media: submit() uploads the files, then postTopic() posts the
 * text with the comma-joined upload results.
 */
public class CreateTopicActivity extends Activity implements OnClickListener {
    private GridView videoGrid;
    private EditText topicEdit;
    /**
     * Shared by the grid, the picker and the viewer; an item whose filePath is "Add" is the add
     * tile rather than media.
     */
    ArrayList<VideoInfo> mediaList;
    TextView releaseView;
    private VideoGridAdapter adapter;
    /**
     * Created in initViews only when a media list is present; submit reuses it and replaces its
     * listener on every call.
     */
    private ChatUploader uploader;
    
    private void initAdapter(){
    	adapter=new VideoGridAdapter(this);
    	adapter.setVideos(mediaList);
    	videoGrid.setAdapter(adapter);
    }
    
    private void initViews(){
    	// Without this extra the method returns before setContentView, so the screen gets no
    	// layout and every view field stays null.
    	mediaList=(ArrayList<VideoInfo>) getIntent().getSerializableExtra("image_url");
        
        if (null == mediaList) {
            return;
        }
        setContentView(R.layout.activity_create_topic);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        releaseView=(TextView) findViewById(R.id.tv_release);
        releaseView.setOnClickListener(this);
        topicEdit=(EditText) findViewById(R.id.ed_topic);
        videoGrid=(GridView) findViewById(R.id.gridview_video);
        videoGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoInfo video = (VideoInfo) parent.getItemAtPosition(position);
                // The add tile opens the picker in model 4 with the current list, so existing
                // picks travel along; any other item opens the viewer at the tapped position.
                if(video.filePath.equals("Add")){
                	Intent intent=new Intent(CreateTopicActivity.this,ActivityListImageAndVideo.class);
                	intent.putExtra("model", 4);
            		intent.putExtra("image_url", mediaList);
                	startActivity(intent);
                }else {
                	ActivityImageShowCircle.startView(CreateTopicActivity.this, position, mediaList);
				}
                
            }
        });
        uploader=new ChatUploader(this);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the whole list rather than merging, and setting the adapter again makes the
		// grid rebuild its cells.
		mediaList=(ArrayList<VideoInfo>) intent.getSerializableExtra("image_url");
		adapter.setVideos(mediaList);
    	videoGrid.setAdapter(adapter);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	 // Only this request and result code pair, with non-null data, replaces the list; any other
   	 // result is ignored.
   	 if(requestCode==1001&&resultCode==-1001){
   		 if (data!=null) {
   			 mediaList=(ArrayList<VideoInfo>) data.getSerializableExtra("image_url");
   		 	 adapter.setVideos(mediaList);
   	    	 videoGrid.setAdapter(adapter);	 
   		 }
   	 }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Without a media list initViews binds no views, and there is no grid to fill.
        if (videoGrid != null) {
            initAdapter();
        }
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		 // Paired with the onResume call so the analytics session covers only the time this screen
		 // is in front.
		 MobclickAgent.onPause(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}
    
    /**
     * A null result means no usable response. Code 2 shows the timeout message, code 4 the
     * no-network message, and any other code shows the server message, or the generic error when
     * that message is empty.
     */
    private void handleResult(ZResult<?> result) {
        if (result == null) {
            ToastUtils.showToast(CreateTopicActivity.this, R.string.z_toast_error_ununited);
            return;
        }
        switch (result.resultCode) {
        	case 2:
        		ToastUtils.showTimeoutToast(CreateTopicActivity.this);
        		break;
        	case 4:
                ToastUtils.showNoNetToast(CreateTopicActivity.this);
        		break;
            default:
            	if (!TextUtils.isEmpty(result.resultMessage)) {
                    ToastUtils.showToast(CreateTopicActivity.this, result.resultMessage);
                } else {
                	ToastUtils.showToast(CreateTopicActivity.this, R.string.z_toast_error_ununited);
				}
                break;
        }
    }
    
    private void postTopic(final String[] resultMessages){
    	// Joins results in upload order, e.g. {"a.jpg","b.mp4"} gives "a.jpg,b.mp4", with no
    	// trailing comma.
    	String path="";
    	for (int i = 0; i < resultMessages.length; i++) {
    		path+=resultMessages[i];
			if (i!=resultMessages.length-1) {
				path+=",";
			}
		}
    	// An empty array, or results that are all empty strings, leave path empty; no request is
    	// made, so the loading dialog and button are restored here.
    	if (TextUtils.isEmpty(path)) {
    		DialogHelper.dismissLoading();
    		releaseView.setEnabled(true);
    		ToastUtils.showToast(CreateTopicActivity.this, R.string.z_toast_error_ununited);
    		return;
		}
    	 
    	TopicService.createTopic(this, LoginCache.getCurrentUserId(CreateTopicActivity.this), topicEdit.getText().toString().trim(), path, new ICallBack<String>() {
			
			@Override
			public void onRequestDone(ZResult<String> result) {
				// Both outcomes restore the dialog and button before branching, so a failed post
				// can be tried again.
				DialogHelper.dismissLoading();
				releaseView.setEnabled(true);
            	// Code 0 is success: the user is sent to MainActivity and this screen closes.
            	if (result.resultCode == 0 ) {              		
            		ToastUtils.showToast(CreateTopicActivity.this, R.string.z_toast_release_success);
            		Intent intent=new Intent(CreateTopicActivity.this,MainActivity.class);
            		startActivity(intent);
            		finish();
            	} else {
            		handleResult(result);
            	}
			}
		});
    }
    
    

	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.z_hint_cancel_edit);
        dialog.setPositiveButton(R.string.z_btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Only confirming closes the screen; the negative button has no listener.
            	finish();
            }
        });
        dialog.setNegativeButton(R.string.z_btn_cancel, null);
        dialog.show();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tv_cancel:
			// Routed through onBackPressed so the cancel button gets the same confirmation dialog.
			onBackPressed();
			break;
		case R.id.tv_release:
			submit();
			break;
		}
		
	}
	
	public void submit(){
		// An empty list stops here, before the button is disabled, so nothing needs restoring.
		if (mediaList==null||mediaList.size()==0) {
			ToastUtils.showToast(this, "请添加图片！");
			return;
		}
		String[] filePaths=new String[mediaList.size()];
		for (int i = 0; i < mediaList.size(); i++) {
			// A slot whose item has an empty filePath stays null in the array handed to the
			// uploader.
			if (!TextUtils.isEmpty(mediaList.get(i).filePath)) {
				filePaths[i]=mediaList.get(i).filePath;
			}
		}
		 uploader.setListener(new NoOpUploadListener() {
	            @Override
	            public void onBatchStart() {
	            	DialogHelper.showLoading(CreateTopicActivity.this);
	            }

	            @Override
	            public void onBatchDone(String[] resultMessages) {
	                postTopic(resultMessages);
	            }
	        });
		 // Disabled before queueing so a second tap cannot start another batch; postTopic
		 // re-enables it once the post or its failure is handled.
		 releaseView.setEnabled(false);
	     uploader.queueUploads(filePaths);
	}
}
