/*
 * Shows up to nine local video thumbnails in a three-across grid, followed by an add tile while
 * fewer than nine are present. getCount and getVideo together define this layout: the count is the
 * list size plus one trailing slot below nine items, and that slot is served as a VideoInfo whose
 * path is the marker "Add". getView turns the marker into the add icon instead of a file load.
 * Thumbnails come from the shared Universal Image Loader instance with memory and disk caching
 * off, and each cell is a square a third of the parent's measured width.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private List<VideoInfo> videos;

	public VideoGridAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable is shown while loading, for an empty URI and on failure.
		// RGB_565 and power-of-two sampling keep the decoded bitmaps small.
		this.displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(false).cacheOnDisk(false)
				.build();
	}

	public int getItemSize(ViewGroup parent) {
		// For example, a parent 720 px wide gives 240 px cells. Before the parent is measured, its
		// measured width, and so the cell size, is 0.
		return parent.getMeasuredWidth() / 3;
	}

	public VideoInfo getVideo(int position) {
		// Positions before the last slot map directly to the list. The last slot holds a real
		// video only when exactly nine are present, at position 8; otherwise it is a new "Add"
		// marker. With 3 videos, positions 0 to 2 are videos and 3 is Add. With a null list, the
		// short-circuit reaches the marker without touching the list.
		return position < getCount() - 1 ? videos.get(position)
				: ((position == 8 && videos.size() == 9) ? videos.get(position)
						: new VideoInfo("Add"));
	}

	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives 1, the add tile alone. 3 videos give 4. 9 or more give exactly the
		// list size, with no extra slot.
		return videos != null ? (videos.size() < 9 ? videos.size() + 1 : videos
				.size()) : 1;
	}

	@Override
	public Object getItem(int position) {
		return getVideo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			holder = new VideoViewHolder(this);
			convertView = inflater.inflate(R.layout.item_picture_grid, null);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.img_video_thumb);
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		VideoInfo video = getVideo(position);
		ViewGroup.LayoutParams layoutParams = holder.thumb.getLayoutParams();
		// Width and height are set again on every bind, including reused cells.
		layoutParams.width = getItemSize(parent);
		layoutParams.height = getItemSize(parent);
		holder.thumb.setLayoutParams(layoutParams);
		// This checks for the marker path that getVideo creates. The null check keeps equals from
		// being called on a missing path.
		if (video.filePath != null && video.filePath.equals("Add")) {
			holder.thumb.setImageResource(R.drawable.ic_fricends_add);
		} else {
			// The local path is wrapped in the file scheme so the loader reads it from the device.
			imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(video.filePath),
					holder.thumb, displayOptions);
		}
		return convertView;
	}

}
