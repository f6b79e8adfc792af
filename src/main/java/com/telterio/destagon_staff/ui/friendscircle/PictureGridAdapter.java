/*
 * Feeds a list of picture path strings into a GridView, one thumbnail cell per entry, and works
 * out the grid's column count, row count and pixel size from the entry count so a caller can size
 * the grid to fit its contents. The column count drives getRowCount and both size methods, and
 * each cell counts as one z_image_size_big dimension. Cells are reused through a PictureViewHolder
 * stored as the view's tag, and images are drawn through the supplied LocalFirstImageLoader.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ag.ui.widget.image.LocalFirstImageLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private LocalFirstImageLoader imageLoader;

	private List<String> pictures;

	public PictureGridAdapter(Context context, LocalFirstImageLoader imageLoader,
			List<String> pictures) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.pictures = pictures;
	}

	/**
	 * Height in pixels is rows times the big image dimension. For example, 5 pictures at 3 columns
	 * make 2 rows, so the height is twice that dimension.
	 */
	public int getGridHeight(GridView gridView) {
		return getRowCount() * context.getResources()
				.getDimensionPixelOffset(R.dimen.z_image_size_big);
	}

	public String getPicture(int position) {
		// A position at or beyond the count yields null instead of an index exception.
		return position < getCount() ? pictures.get(position) : null;
	}

	public List<String> getPictures() {
		return pictures;
	}
	
	/**
	 * Fewer than 3 pictures or exactly 4 use 2 columns, so 4 forms a 2x2 block. Exactly 3, or 5
	 * and more, use 3 columns. An empty list also gets 2.
	 */
	public int getColumnCount(){
		int column = 3;
		if (getCount() < 3) {
			column = 2;
		} else if (getCount() == 3) {
			column = 3;
		} else if (getCount() == 4) {
			column = 2;
		} else {
			column = 3;
		}
		return column;
	}

	public int getGridWidth(GridView gridView) {
		return getColumnCount() * context.getResources()
				.getDimensionPixelOffset(R.dimen.z_image_size_big);
	}

	/**
	 * Ceiling division: 5 pictures at 3 columns give 5/3 = 1 plus 1 for the remainder, so 2 rows.
	 * 0 pictures give 0 rows and therefore a height of 0.
	 */
	public int getRowCount() {
		int column = getColumnCount();
		return getCount() / column + (getCount() % column == 0 ? 0 : 1);
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getPicture(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureViewHolder holder;
		if (convertView == null) {
			holder = new PictureViewHolder(this);
			convertView = inflater.inflate(R.layout.item_topic_grid, null);
			holder.thumb = (ImageView) convertView
					.findViewById(R.id.img_video_thumb);
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}
		// A null or empty path is not passed to the loader.
		if (!TextUtils.isEmpty(getPicture(position))) {
			imageLoader.displayImage(getPicture (position), holder.thumb);
		}
		return convertView;
	}
}
