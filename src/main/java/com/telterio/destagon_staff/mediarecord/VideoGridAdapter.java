/*
 * Backs a grid of recorded videos in which position 0 is a camera tile and each later position
 * shows one video's thumbnail. setVideos replaces the list and refreshes the grid. getView
 * inflates one of two layouts by view type, makes cells a third of the screen wide, and passes the
 * file path of the video at position minus one to the shared ImageLoader. That loader caches the
 * thumbnails in memory but not on disk.
 */
package com.telterio.destagon_staff.mediarecord;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

/**
 * 视频录制产生的文件列表适配器,gridView的适配器
 */
public class VideoGridAdapter extends BaseAdapter {

	/**
	 * Null until setVideos is called; while it is null the grid shows only the camera tile.
	 */
	private List<VideoInfo> videos;

	private Context context;
	private LayoutInflater inflater;

	
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

	public VideoGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_shoot_default)
			.showImageForEmptyUri(R.drawable.ic_shoot_default)
			.showImageOnFail(R.drawable.ic_shoot_default)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(true)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.build();
	}
	
	/**
	 * The context must be an Activity for the cast; on a 1080-pixel-wide display this returns 360.
	 */
	int getItemWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		context.getResources().getDimensionPixelSize(R.dimen.grid_horizontal_spacing);
		return dm.widthPixels / 3;
	}

	/**
	 * 返回item的type个数
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public VideoInfo getVideoInfo(int position) {
		// Returns null for a null list or for a position at or beyond the list's size.
		return videos != null && position < videos.size() ? videos.get(position) : null;
	}

	public void setVideos(List<VideoInfo> videos) {
		this.videos = videos;
		notifyDataSetChanged();
	}

	/**
	 * 因为加了相机按钮，所以在这里多加1
	 */
	@Override
	public int getCount() {
		// Two videos give a count of 3: the camera tile plus positions 1 and 2.
		return videos != null ? videos.size() + 1 : 1;
	}

	@Override
	public Object getItem(int position) {
		return getVideoInfo(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions 0 and 1 both give id 0; position 3 gives 2.
		return position == 0 ? position : position - 1;
	}

	/**
	 * 第1项为相机的快捷入口，其他影像为1个类型
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			// Only type-1 cells keep a holder as their tag, so a recycled camera tile is reused
			// without one.
			holder = new ViewHolder(this);
			if (type == 0) {
				v = inflater.inflate(R.layout.item_video_shoot, null);
				v.setMinimumHeight(getItemWidth());
				v.setMinimumWidth(getItemWidth());
			} else if (type == 1) {
				v = inflater.inflate(R.layout.item_video_grid, null);
				
				holder.thumbnail = (ImageView) v.findViewById(R.id.img_video_thumb);
				ViewGroup.LayoutParams thumbParams = holder.thumbnail.getLayoutParams();
				thumbParams.width = getItemWidth();
				thumbParams.height = thumbParams.width;
				holder.thumbnail.setLayoutParams(thumbParams);
				
				v.setTag(holder);
			}			
		} else {
			if (type == 1) {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			} else {
				v = convertView;
			}
		}
		
		// Position 0 is the camera tile; position 2 shows the video at list index 1, wrapped first
		// with the file scheme and then with the video scheme.
		if (position > 0) {
			String imgUri = Scheme.VIDEO.wrap(Scheme.FILE.wrap(getVideoInfo(position - 1).filePath));
			imageLoader.displayImage(imgUri, holder.thumbnail, displayOptions);
		}
		
		return v;
	}

}
