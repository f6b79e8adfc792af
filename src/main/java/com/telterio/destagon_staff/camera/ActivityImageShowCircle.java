/*
 * A static starter packs the mode, the start position and the picture list into the intent.
 * onCreate reads them back, builds a pager with one page per list entry and jumps to the start
 * position. In preview mode, a confirm button in the title bar returns the current page's item.
 * Any click that reaches onClick closes the screen, including image taps that ImageDetailFragment
 * may forward.
 */
package com.telterio.destagon_staff.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe pager over pictures; the list it is handed stays as it is. Model 1 (startView) pages load
 * a file:// uri or a server key as it is and a bare local path as a file; model 2 (startPreview)
 * takes bare local paths, is started for result 1001 from an activity, and has a confirm button
 * that returns the shown item under "image_url".
 */
public class ActivityImageShowCircle extends FragmentActivity implements View.OnClickListener {
	/**
	 * Either 1 or 2; onCreate reads it from the intent and falls back to 1.
	 */
	int model = 1;
	List<VideoInfo> imageUrls;
	private ViewPager pager;

	public static void startView(Context context, int position, ArrayList<VideoInfo> urls) {
		start(context, position, urls, 1);
	}

	public static void startPreview(Context context, int position, ArrayList<VideoInfo> urls) {
		start(context, position, urls, 2);
	}

	/**
	 * The list goes in as a Serializable extra, under the same key that the confirm result uses.
	 */
	private static void start(Context context, int position, ArrayList<VideoInfo> urls, int model) {
		Intent intent = new Intent(context, ActivityImageShowCircle.class);
		intent.putExtra("model", model);
		intent.putExtra("position", position);
		intent.putExtra("image_url", urls);
		// A preview started from a non-activity context cannot get a result back, so it is started
		// the same way as view mode.
		if (model == 2 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1001);
		}
		else {
			// Needed when context is not an activity, because starting an activity from such a
			// context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		model = getIntent().getIntExtra("model", 1);
		imageUrls = (ArrayList<VideoInfo>) getIntent().getSerializableExtra("image_url");
		// A missing extra becomes an empty list, so the pager shows nothing and onClick's size
		// check skips the result.
		if (imageUrls == null) {
			imageUrls = new ArrayList<VideoInfo>();
		}

		findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.commo_title_text)).setText(R.string.z_ui_title_preview);
		if (model == 2) {
			TextView confirm = (TextView) findViewById(R.id.common_title_right_text);
			confirm.setText(R.string.ensure);
			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(this);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, getSupportFragmentManager(), imageUrls.size()));
		// ViewPager clamps a position that is out of range; for example, 5 on a three-picture list
		// lands on the last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	/**
	 * Target of the title bar's back view.
	 */
	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button with at least one picture sets RESULT_OK. Every other path
		// finishes with no result set, which the caller sees as cancelled.
		if (v.getId() == R.id.common_title_right_text && imageUrls.size() > 0) {
			Intent result = new Intent();
			result.putExtra("image_url", imageUrls.get(pager.getCurrentItem()));
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
