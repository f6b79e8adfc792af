/*
 * Lets the user pick gallery images or device videos from a grid, or shoot a new photo or video,
 * and passes the choice back to the caller or on to the topic composer. The integer extra "model"
 * sets mode to a value from 1 to 4: 1 picks several images and has an image/video switch, 2 picks
 * one video, 3 picks or shoots one image, and 4 picks several images starting from an earlier
 * selection. onCreate sets up the title bar for the mode, then loadMediaAsync fills items and
 * builds a fresh adapter. Taps and camera results change items and selectedItems, and most paths
 * end in setResult with code -1001 and an "image_url" extra.
 */
package com.telterio.destagon_staff.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.umeng.analytics.MobclickAgent;
import com.telterio.destagon_staff.mediarecord.VideoGridAdapter;
import com.telterio.destagon_staff.mediarecord.VideoShootActivity;
import com.telterio.destagon_staff.ui.friendscircle.CreateTopicActivity;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityListImageAndVideo extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView selectCountView;
	private ImageView shareImageView;
	private ImageView shareVideoView;
	TextView emptyView;
	GridView galleryGrid;
	ImageGridAdapter gridAdapter;
	VideoGridAdapter videoAdapter;
	
	
	
	/**
	 * Items the user has chosen, capped at nine in modes 1 and 4; the same list object is handed
	 * to the image adapter, so changes show after notifyDataSetChanged.
	 */
	ArrayList<VideoInfo> selectedItems;
	/**
	 * Media rows on screen, newest first for images; grid position p maps to items.get(p - 1)
	 * because position 0 is the capture tile, and the image adapter holds this same list.
	 */
	ArrayList<VideoInfo> items;

	/**
	 * Current behaviour, 1 to 4, taken from the "model" extra and switched between 1 and 2 by the
	 * title icons.
	 */
	int mode = 1;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	/**
	 * Absolute path given to the camera app as its output file, read back in onActivityResult to
	 * find the shot.
	 */
	private String capturedFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_gallery);
		// The camera app may outlast this activity, so the path of its shot comes back here.
		if (savedInstanceState != null) {
			capturedFilePath = savedInstanceState.getString("capturedFilePath");
		}
		
		// A missing intent or extra falls back to mode 1.
		mode = getIntent() != null? getIntent().getIntExtra("model", 1): 1;
		selectedItems = new ArrayList<VideoInfo>();
		items = new ArrayList<VideoInfo>();
		
		if (mode == 3) {
			setupFileTitle();
		}
		else if (mode == 4) {
			// Mode 4 starts from the caller's earlier choice, so the count and the marks show it
			// at once.
			if (getIntent().getSerializableExtra("image_url") != null) {
				selectedItems = (ArrayList<VideoInfo >) getIntent().getSerializableExtra("image_url");
			}
			
			setupSelectMode();
		}
		else if (mode == 2) {
			setupVideoTitle();
		}else if (mode == 1) {
			setupPickerMode();
		}

		galleryGrid = (GridView) findViewById(R.id.gridGallery);
		galleryGrid.setFastScrollEnabled(true);
		
		// Pauses image loading while the grid scrolls or flings, so cells sliding past do not
		// queue decodes.
		com.nostra13.universalimageloader.core.listener.PauseOnScrollListener scrollListener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(imageLoader, true,true);
		galleryGrid.setOnScrollListener(scrollListener);
		
		galleryGrid.setOnItemClickListener(this);

		emptyView = (TextView) findViewById(R.id.noImageView);
		
		loadMediaAsync();
	}
	
	/**
	 * Sets up mode 4: the image/video switch is hidden, and the right-hand text shows the seeded
	 * count and acts as the done button.
	 */
	private void setupSelectMode() {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(R.string.z_ui_title_select_file);
		
		View switchModel = findViewById(R.id.switch_model);
		switchModel.setVisibility(View.GONE);
		
		selectCountView = (TextView) findViewById(R.id.common_title_right_text);
		selectCountView.setVisibility(View.VISIBLE);
		if (selectedItems.size() == 0) {
			selectCountView.setText(R.string.c_select_count);
		}
		else {
			selectCountView.setText(getString(R.string.c_yet_select_count_ok, selectedItems.size()));
		}
		selectCountView.setOnClickListener(this);
	}
	
	/**
	 * Sets up mode 1, the only setup that attaches listeners to the switch icons, so onClick can
	 * change mode only from here.
	 */
	private void setupPickerMode() {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setVisibility(View.GONE);
		shareImageView = (ImageView) findViewById(R.id.share_image);
		shareVideoView = (ImageView) findViewById(R.id.share_video);
		shareImageView.setOnClickListener(this);
		shareVideoView.setOnClickListener(this);
		
		selectCountView = (TextView) findViewById(R.id.common_title_right_text);
		selectCountView.setVisibility(View.VISIBLE);
		selectCountView.setText(R.string.c_select_count);
		selectCountView.setOnClickListener(this);
	}
	
	/**
	 * Updates the title bar after a switch between modes 1 and 2, then reloads the grid for the
	 * new mode. selectCountView is null when the activity started in mode 2, because
	 * setupVideoTitle never assigns it; hence the check.
	 */
	private void refreshSelectCount() {
		if (mode == 1) {
			selectCountView.setVisibility(View.VISIBLE);
			if (selectedItems.size() == 0) {
				selectCountView.setText(R.string.c_select_count);
			}
			else {
				selectCountView.setText(getString(R.string.c_yet_select_count_ok, selectedItems.size()));
			}
		} else if (mode == 2) {
			if(selectCountView != null) {
				selectCountView.setVisibility(View.GONE);
			}
		}
		loadMediaAsync();
	}
	
	// Shows the loading dialog and fills the grid with images or videos after a short delay
	private void loadMediaAsync() {
		DialogHelper.showLoading(this);
		// The Handler is created on the main thread, so the queries below run there, half a second
		// after the loading dialog is shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// The same list object is reused, so onItemClick and onActivityResult keep
				// indexing what the new adapter shows.
				items.clear();
				
				if(mode == 1 || mode == 3 || mode == 4){
					ArrayList<VideoInfo> list = queryImages();
					DialogHelper.dismissLoading();
			
					if (list != null && list.size() > 0) {
						emptyView.setVisibility(View.GONE);
						items.addAll(list);
					}
					else {
						emptyView.setText(R.string.z_tip_no_image);
						emptyView.setVisibility(View.VISIBLE);
					}
					
					gridAdapter = new ImageGridAdapter(ActivityListImageAndVideo.this, imageLoader, items);
					galleryGrid.setAdapter(gridAdapter);
					// The adapter gets the same selectedItems list, so later taps change its marks
					// without another call.
					gridAdapter.setSelection(true, selectedItems);
				}
				else if(mode == 2){
					ArrayList<VideoInfo> list = queryVideos();
					DialogHelper.dismissLoading();
			
					if (list != null && list.size() > 0) {
						emptyView.setVisibility(View.GONE);
						items.addAll(list);
					}
					else {
						emptyView.setText(R.string.z_tip_no_video);
						emptyView.setVisibility(View.VISIBLE);
					}
					
					videoAdapter = new VideoGridAdapter(ActivityListImageAndVideo.this);
					galleryGrid.setAdapter(videoAdapter);
					videoAdapter.setVideos(items);
				}
			}
		}, 500);
	}
	
	/**
	 * Reads the path of every image in the external media store. The query sorts by _ID ascending
	 * and the list is then reversed, so IDs 5, 8, 12 come out as 12, 8, 5. On an exception, the
	 * rows read before it are still returned.
	 */
	final ArrayList<VideoInfo> queryImages() {
		ArrayList<VideoInfo> urls = new ArrayList<VideoInfo>();

		try {
			final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			final String orderBy = MediaStore.Images.Media._ID;
			// Stores all the images from the gallery in Cursor
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, 
					null, orderBy);
			// Total number of images
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Store the path of the image
					int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					VideoInfo url = new VideoInfo(cursor.getString(dataColumnIndex));
					urls.add(url);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(urls);
		return urls;
	}
	
	// Columns read from the video media store
	private final String[] projection = new String[] { 
			MediaStore.Video.Media.DATA,  
	        MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,  
	        MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION,  
	        MediaStore.Images.Media.SIZE,  
	        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN };  
	/**
	 * Fills a VideoInfo for each external video with path, id, title, MIME type, duration and
	 * size, read from the first six projected columns. The query sets no sort order, so rows come
	 * in the provider's default order.
	 */
	public ArrayList<VideoInfo> queryVideos() {
		Cursor cursor = getContentResolver().query(  
	                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);  
	        ArrayList<VideoInfo> results = new ArrayList<VideoInfo>();  
	        cursor.moveToFirst();  
	        while (!cursor.isAfterLast()) {  
	            VideoInfo item = new VideoInfo();  
	            try {
	                item.filePath = cursor.getString(cursor  
	                        .getColumnIndexOrThrow(projection[0]));  
	                item.id = cursor.getInt(cursor  
	                        .getColumnIndexOrThrow(projection[1]));  
	                item.title = cursor.getString(cursor  
	                        .getColumnIndexOrThrow(projection[2]));  
	                item.mimeType = cursor.getString(cursor  
	                        .getColumnIndexOrThrow(projection[3]));  
	                item.duration = cursor.getInt(cursor  
	                        .getColumnIndexOrThrow(projection[4]));  
	                item.size = cursor.getInt(cursor  
	                        .getColumnIndexOrThrow(projection[5]));  
	                results.add(item);
	                
	            } catch (Exception e) {
	                // Skip the unreadable row and go on with the next one
	                e.printStackTrace();  
	            }
	            cursor.moveToNext();  
	        }  
	        cursor.close();  
	        return results;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putString("capturedFilePath", capturedFilePath);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: the shot counts as taken only if the camera wrote the file at
		// capturedFilePath.
		if (mode == 1 || mode == 4) {
			if (requestCode == 1001) {
				File imageFile = new File(capturedFilePath);
				if (imageFile.exists()) {
					// Asks the media scanner to index the new file, so later media store queries
					// list it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

					// The photo joins the selection and goes to the front of items, in keeping
					// with the newest-first order of queryImages. The capture tile works only
					// below nine selections, so this stays within the cap.
					selectedItems.add(new VideoInfo(capturedFilePath));
					items.add(0, new VideoInfo(capturedFilePath));
					
					selectCountView.setText(getString(R.string.c_yet_select_count_ok, selectedItems.size()));
					// A rebuilt activity gets its adapter when the gallery has loaded.
					if (gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (mode == 2) {
			if (requestCode == 4369) {
				if (resultCode == RESULT_CANCELED) {
					// On cancel, refreshSelectCount reloads the video list.
					refreshSelectCount();
				}
				else {
				 // The recorder's "image_url" extra is passed on as the chosen video, with
				 // ShareType 2.
				 if (data != null) {
					Intent result = new Intent();
					result.putExtra("ShareType", 2);
					result.putExtra("image_url", data.getSerializableExtra("image_url"));
					setResult(-1001, result);

					finish();
				}
				}
			}
		}
		else if (mode == 3) {
			
			
			// In mode 3, a result under code 1001 that carries "image_url" is passed straight
			// back.
			if (requestCode == 1001) {
				if (data != null) {
					Intent result = new Intent();
					result.putExtra("image_url", data.getSerializableExtra("image_url"));
					setResult(-1001, result);
					finish();
				}
			}
			else if (requestCode == 1) {
				// Code 1 is the photo shot from the capture tile in mode 3; if the file exists, it
				// becomes the single result.
				File imageFile = new File(capturedFilePath);
				if (imageFile.exists()) {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
					
					Intent result = new Intent();
					result.putExtra("image_url", new VideoInfo(imageFile.getAbsolutePath()));
					setResult(-1001, result);
					finish();
				}
			}
		}
	}
	
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In modes 1 and 4, position 0 is the capture tile and position p toggles items.get(p -
		// 1).
		if (mode == 1 || mode == 4) {
			if (position == 0) {
				if (selectedItems.size() == 9) {
					ToastUtils.showToast(this, R.string.c_image_select_nine);
					return;
				}
				else {
					Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					
					User user = LoginCache.getCurrentUser(this);
					String prefix = "";
					if(user != null)
					{
						// The file name prefix joins user id and role type as text: id 7 with role
						// 2 gives "72". With no logged-in user it stays empty.
						prefix += ""+user.id+user.roleType;
					}
					File file = new File(com.nostra13.universalimageloader.utils.StorageUtils.getChatPictureDirectory(this), createImageFileName(prefix));
					capturedFilePath = file.getAbsolutePath();
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					// The camera writes straight to this file, and the result is handled under
					// code 1001.
					startActivityForResult(imageCaptureIntent, 1001);
				}
			}
			else {
				// Deselection is checked first, so at nine selections a chosen cell can still be
				// tapped off, while tapping any other cell shows the limit toast.
				if (selectedItems.contains(items.get(position - 1))) {
					selectedItems.remove(items.get(position - 1));
				}
				else {
					
					if (selectedItems.size() == 9) {
						ToastUtils.showToast(this, R.string.c_image_select_nine);
						return;
					}
					
					selectedItems.add(items.get(position - 1));
				}
				
				if (selectedItems.size() == 0) {
					selectCountView.setText(R.string.c_select_count);
				}
				else {
					selectCountView.setText(getString(R.string.c_yet_select_count_ok, selectedItems.size()));
				}
			}
			// gridAdapter is set here, since the grid has cells only after the delayed load has
			// built it.
			gridAdapter.notifyDataSetChanged();
		}
		else if (mode == 2) {
			// Position 0 opens the recorder, and its result comes back under code 4369.
			if(position == 0) {
				 Intent intent = new Intent(ActivityListImageAndVideo.this,VideoShootActivity.class);
				 intent.putExtra("Is_Share", true);

				 startActivityForResult(intent, 4369);
			}
			else {
				final VideoInfo info = items.get(position - 1);
				ConfirmDialog dialog = new ConfirmDialog(this);
				
				// A video larger than VideoShootActivity.maxVideoSize gets a warning with only the
				// confirm button, and that button's listener then does nothing. For example, a
				// size of maxVideoSize + 1 never reaches setResult.
				if(info.size > VideoShootActivity.maxVideoSize) {
					dialog.setMessage(R.string.send_video_beyond_max);
				}
				else {
					dialog.setMessage(R.string.share_video);
				}
				dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(info.size <= VideoShootActivity.maxVideoSize) {
							Intent result = new Intent();
							// ShareType is mode, which is 2 on this path.
							result.putExtra("ShareType", mode);
							result.putExtra("image_url", info);
							setResult(-1001, result);
							finish();
						}
					}
				});
				if(info.size <= VideoShootActivity.maxVideoSize) {
					dialog.setNegativeButton(R.string.cancel, null);
				}
				dialog.show();
				
				
			}
		}else if(mode == 3){
			// Mode 3 picks one image: position 0 shoots a photo under code 1, and any other
			// position opens a preview of that single image.
			if (position == 0) {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				User user = LoginCache.getCurrentUser(this);
				String prefix = "";
				if(user != null)
				{
					prefix += ""+(user.id+user.roleType);
				}
				File file = new File(com.nostra13.universalimageloader.utils.StorageUtils.getChatPictureDirectory(this), createImageFileName(prefix));
				capturedFilePath = file.getAbsolutePath();
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(imageCaptureIntent, 1);
				
			}
			else {
				ArrayList<VideoInfo> urls = new ArrayList<VideoInfo>();
				urls.add(items.get(position - 1));
				ActivityImageShowCircle.startPreview(this, 0, urls);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// The switch icons flip between modes 1 and 2 and swap their pressed images; tapping the
		// icon of the current mode does nothing. selectedItems is kept across switches.
		if (v.getId() == R.id.share_image) {
			if (mode != 1) {
				mode = 1;
				shareImageView.setImageResource(R.drawable.nav_switch_pic_pre);
				shareVideoView.setImageResource(R.drawable.nav_switch_video);
				refreshSelectCount();
			}
		}
		else if (v.getId() == R.id.share_video) {
			if (mode != 2) {
				mode = 2;
				shareImageView.setImageResource(R.drawable.nav_switch_pic);
				shareVideoView.setImageResource(R.drawable.nav_switch_video_pre);
				refreshSelectCount();
			}
		}
		else if (v.getId() == R.id.common_title_right_text) {
			// The right-hand title text is the done button: mode 1 returns the selection to the
			// caller, and mode 4 sends it on to CreateTopicActivity.
			if (mode == 1) {
				if (selectedItems.size() > 0) {
					Intent result = new Intent();
					result.putExtra("ShareType", 1);
					result.putExtra("image_url", selectedItems);
					setResult(-1001, result);
					finish();
				}
				else {
					ToastUtils.showToast(this, R.string.c_pleace_select_share_image);
				}
			}
			else if (mode == 4) {// 朋友圈跳转
				if (selectedItems.size() > 0) {
					ArrayList<VideoInfo> selection = new ArrayList<VideoInfo>();
					for (int i = 0; i < selectedItems.size(); i++) {
						selection.add(selectedItems.get(i));
					}
					
					Intent intent = new Intent(ActivityListImageAndVideo.this, CreateTopicActivity.class);
					intent.putExtra("image_url", selection);
					startActivity(intent);
					finish();
				}
				else {
					ToastUtils.showToast(this, R.string.c_pleace_select_share_image);
				}
			}
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pauses and resumes of this screen to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Starts this screen as a single-video picker for a fragment; the answer reaches that
	 * fragment's onActivityResult under request 1003, with result code -1001.
	 */
	public static void launchVideoPicker(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), ActivityListImageAndVideo.class);
		intent.putExtra("model", 2);
		fragment.startActivityForResult(intent, 1003);
	}

	/**
	 * Starts the single-image picker, mode 3, in the same way, under request 1001.
	 */
	public static void launchImagePicker(Fragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), ActivityListImageAndVideo.class);
		intent.putExtra("model", 3);
		fragment.startActivityForResult(intent, 1001);
	}

	/**
	 * Video mode hides the switch and the done text, and never assigns selectCountView.
	 */
	private void setupVideoTitle() {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(R.string.z_ui_title_video);
		findViewById(R.id.switch_model).setVisibility(View.GONE);
		findViewById(R.id.common_title_right_text).setVisibility(View.GONE);
	}

	/**
	 * Mode 3 hides the same controls, because a tap or a shot ends the pick at once.
	 */
	private void setupFileTitle() {
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(R.string.z_ui_title_select_file);
		findViewById(R.id.switch_model).setVisibility(View.GONE);
		findViewById(R.id.common_title_right_text).setVisibility(View.GONE);
	}

	/**
	 * Returns prefix, then the first 15 characters of Time.toString (the compact date, a T and the
	 * time to the second), then ".jpg".
	 */
	private String createImageFileName(String prefix) {
		Time now = new Time();
		now.setToNow();

		return prefix + now.toString().substring(0, 15) + ".jpg";
	}

}
