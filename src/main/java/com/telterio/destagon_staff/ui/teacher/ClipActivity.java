/*
 * Crops the image whose path comes in the "avatar_path" intent extra. It decodes that file into a
 * ClipImageLayout, and the confirm text in the title bar saves the clipped bitmap as "avator" in
 * the image loader's cache directory, then returns RESULT_OK and closes.
 */
package com.telterio.destagon_staff.ui.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ag.common.util.BitmapUtils;
import com.ag.ui.clip.ClipImageLayout;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

public class ClipActivity extends Activity implements View.OnClickListener{

	private ClipImageLayout clipImageLayout;
	
	private void initViews(){
		Bitmap bm = BitmapUtils.decode(getIntent().getStringExtra("avatar_path"),
				this);
		
		findViewById(R.id.common_title_left).setVisibility(View.GONE);
		findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
		
		TextView rightTxt = (TextView)findViewById(R.id.common_title_right_text);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setText(R.string.ensure);
		
		findViewById(R.id.common_title_right_image).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.commo_title_text)).setText(R.string.crop_avatar);

		// This is the only view that gets the activity as click listener, so onClick always means
		// confirm.
		findViewById(R.id.common_title_right_text).setOnClickListener(this);
		
		clipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		clipImageLayout.setBitmap(bm);
	}
	
	public void onBack(View v){
		this.finish();
	}
	
	@Override
	public void onClick(View view) {
		Bitmap bitmap = clipImageLayout.getClippedBitmap();
		// The result goes to a file rather than into the result intent; setResult carries no data.
		BitmapUtils.save(new File(com.nostra13.universalimageloader.utils.StorageUtils.getImageCacheDirectory(this),
				"/avator")
				.getAbsolutePath(), bitmap);

		setResult(RESULT_OK);
		finish();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if(getIntent().getStringExtra("avatar_path") == null){
			finish();
		}
		
		initViews();
	}
}
