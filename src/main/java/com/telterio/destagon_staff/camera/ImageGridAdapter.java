/*
 * Shows local images in a grid of square cells, with an optional capture tile at position 0 that
 * shifts every item index by one. Each cell loads its file through Universal Image Loader behind a
 * placeholder. When selection is on, a mark shows for items found in a list the caller owns and
 * keeps changing. The adapter holds both the items and that list by reference, so the caller
 * refreshes the grid with notifyDataSetChanged.
 */
package com.telterio.destagon_staff.camera;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.VideoInfo;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<VideoInfo> items;
	private ImageLoader imageLoader;

	/**
	 * True by default; while it is on, position p shows items.get(p - 1).
	 */
	private boolean showCameraTile = true;
	
	
	/**
	 * Set only by setSelection; getView needs selectedItems to be non-null whenever this is true.
	 */
	private boolean selectable;
	private List<VideoInfo> selectedItems;
	
	public ImageGridAdapter(Context context,ImageLoader imageLoader,ArrayList<VideoInfo> items){
		this.context = context;
		displayOptions = buildDisplayOptions();
		inflater = LayoutInflater.from(context); 
		this.items = items;
		this.imageLoader= imageLoader;
	}
	
	/**
	 * Like the first constructor, but lets the caller drop the capture tile so that positions
	 * match item indexes.
	 */
	public ImageGridAdapter(Context context,ImageLoader imageLoader,ArrayList<VideoInfo> items,boolean showCameraTile){
		this.context = context;
		displayOptions = buildDisplayOptions();
		inflater = LayoutInflater.from(context); 
		this.items = items;
		this.imageLoader = imageLoader;
		this.showCameraTile = showCameraTile;
	}
	
	private DisplayImageOptions displayOptions;
	
	/**
	 * Uses the same placeholder while loading, for an empty URI and on failure. Images are decoded
	 * at a reduced integer sample size, cached in memory only, and turned to their EXIF
	 * orientation.
	 */
	private DisplayImageOptions buildDisplayOptions() {
		
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic)
				.showImageForEmptyUri(R.drawable.pic)
				.showImageOnFail(R.drawable.pic)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.build();
                
	}
	
	/**
	 * A third of the screen width: 1080 px gives 360. The context must be an Activity for the
	 * cast.
	 */
	int getColumnWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int totalWidth = metrics.widthPixels;
		
		return totalWidth / 3;
	}

	/**
	 * With the tile on, position 0 gives a new marker VideoInfo and position 3 gives items.get(2);
	 * a null list gives null.
	 */
	public VideoInfo getVideo(int position) {
		if (position == 0 && showCameraTile) {
			return new VideoInfo("#camera#");
		}
		else {
			return items == null? null : items.get(position - (showCameraTile ? 1 : 0));
		}
	}
	public void setSelection(boolean selectable, List<VideoInfo> selectedItems){
		this.selectable = selectable;
		this.selectedItems = selectedItems;
	}
	
	@Override
	public int getCount() {
		// One more than the item count when the capture tile is shown. A null list counts as empty.
		return (items  == null? 0 : items.size()) + (showCameraTile ? 1 : 0);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GridItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_gallery_item, null);
			holder = new GridItemHolder();

			holder.itemLayout = convertView.findViewById(R.id.itemLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.selectMark = (ImageView) convertView.findViewById(R.id.select);
			
			android.view.ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			// Sized once, when the cell is inflated, to a square one third of the screen wide;
			// recycled cells keep these params.
			params.width = getColumnWidth();
			params.height = params.width;
			holder.imageView.setLayoutParams(params);
			
			convertView.setTag(holder);
			holder.imageView.setTag(position);
		}else {
			holder = (GridItemHolder)convertView.getTag();
		}

		// A recycled view may come from either branch, so each branch resets the visibility the
		// other one changed.
		if (position == 0 && showCameraTile) {
			holder.imageView.setVisibility(View.GONE);
			holder.selectMark.setVisibility(View.GONE);
			
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(R.string.take_picture);
			holder.contentText.setCompoundDrawablePadding(10);
			holder.contentText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.camera, 0, 0);
		}
		else {
			holder.imageView.setVisibility(View.VISIBLE);
			
			holder.contentText.setVisibility(View.GONE);
			
			int tempPos = position - (showCameraTile ? 1 : 0);
			
		// Guards against a position past the end of the list.
		if (items != null && items.size() > tempPos) {
				imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(items.get(tempPos).filePath), holder.imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						// Shows the placeholder as soon as loading starts, so a recycled cell does
						// not keep its previous picture.
						holder.imageView.setImageResource(R.drawable.pic);
					}
				});
			}
			
			if (selectable) {
				if (selectedItems.contains(items.get(tempPos))) {
					holder.selectMark.setVisibility(View.VISIBLE);
				}
				else {
					holder.selectMark.setVisibility(View.GONE);
				}
			}
			else {
				holder.selectMark.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
}
