/*
 * Pages through the owner activity's imageUrls, building one ImageDetailFragment per page from the
 * item's filePath, while FragmentStatePagerAdapter drops pages that go off screen.
 */
package com.telterio.destagon_staff.camera;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class ImagePagerAdapter extends FragmentStatePagerAdapter {

	final ActivityImageShowCircle owner;
	/**
	 * Fixed when the adapter is built; if imageUrls later changes size, the page count does not
	 * follow.
	 */
	private final int count;
	public ImagePagerAdapter(ActivityImageShowCircle activityImageShowCircle,FragmentManager fm, int count) {
		super(fm);
		this.owner = activityImageShowCircle;
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Model 1 pages take a url or server key; any other model takes a local file path.
		if(owner.model ==1){
			return ImageDetailFragment.newInstance(owner.imageUrls.get(position).filePath);
		}else{
			return ImageDetailFragment.newInstanceWithModel(owner.imageUrls.get(position).filePath);
		}
	}

}
