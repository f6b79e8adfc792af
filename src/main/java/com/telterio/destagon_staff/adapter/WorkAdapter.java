/*
 * Lists Work items. Each row shows a type image, a description, a creation time formatted as
 * yyyy-MM-dd HH:mm:ss, and either a progress bar or an icon depending on status. Attendance and
 * home-contact items get fixed drawables. For local shares, the image is built from the file named
 * in requestParam: a video thumbnail for media type 2, or an image loaded by Universal Image
 * Loader for type 1.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.mediarecord.VideoGridActivity;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class WorkAdapter extends BaseAdapter {
    private List<Work> works;
    private LayoutInflater inflater;

    public WorkAdapter(Context context, List<Work> works) {
        this.works = works;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Built again on each call: the pic drawable stands in while loading, for an empty URI and on
     * failure. Images are downsampled by an integer factor, cached in memory and on disk, and
     * rotated by their EXIF data.
     */
    private DisplayImageOptions createOptions() {
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic)
                .showImageForEmptyUri(R.drawable.pic)
                .showImageOnFail(R.drawable.pic)

                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        return imgOptions;
    }

    /**
     * With a non-null list, an out-of-range position throws IndexOutOfBoundsException.
     */
    public Work getWork(int position) {
        return works != null ? works.get(position) : null;
    }


    @Override
    public int getCount() {
        return works != null ? works.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getWork(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView is only asked for positions below getCount, so the list is non-null here.
        Work work = getWork(position);
        WorkViewHolder holder = null;
        if (convertView == null) {
            holder = new WorkViewHolder(this);
            convertView = inflater.inflate(R.layout.item_work, null);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.bar);
            holder.description = (TextView) convertView.findViewById(R.id.des);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.image_type);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        }else{
            holder = (WorkViewHolder) convertView.getTag();
        }

        // The image is cleared first so a recycled row does not keep the previous item's picture;
        // types not handled below stay blank.
        holder.typeImage.setImageDrawable(null);
        if (work.type == Work.TYPE_ATTENDANCE) {
            holder.typeImage.setImageResource(R.drawable.lineoff_ic_atten);
        } else if (work.type == Work.TYPE_HOMECONTACTS) {
            holder.typeImage.setImageResource(R.drawable.lineoff_ic_contact);
        } else if (work.type == Work.TYPE_SHARE_LOCAL) {
            // requestParam holds the file path followed by a one-digit media type
            if (work.requestParam != null && work.requestParam.length() > 1) {
                // Example: "/sdcard/a.mp42" splits into the path "/sdcard/a.mp4" and media type 2;
                // the length check ensures at least one path character remains. A non-digit last
                // character makes parseInt throw NumberFormatException.
                String filename = work.requestParam.substring(0,work.requestParam.length()-1);
                File f = new File(filename);
                int type = Integer.parseInt(work.requestParam.substring(work.requestParam.length()-1));
                if (type == 2) {
                    if (f.exists()) {
                        try{
                            // The thumbnail is sized to the image view's current width and height;
                            // any exception, or a missing file, falls back to the video drawable.
                            Bitmap bitmap = VideoGridActivity.createThumbnail(f.getAbsolutePath(),
                                    holder.typeImage.getWidth(),
                                    holder.typeImage.getHeight(),
                                    MediaStore.Images.Thumbnails.MICRO_KIND);
                            holder.typeImage.setImageBitmap(bitmap);
                        }catch (Exception e){
                            holder.typeImage.setImageResource(R.drawable.video);
                        }
                    } else {
                        holder.typeImage.setImageResource(R.drawable.video);
                    }
                } else if (type == 1) {
                   com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + filename, holder.typeImage, createOptions());
                }

            }
        }

        if (work.status == Work.STATUS_ING) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else if (work.status == Work.STATUS_FAIL) {
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
        }

        holder.description.setText(work.desc);
        // SimpleDateFormat uses a 24-hour clock with the default locale and time zone; a new one
        // is made per row.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.time.setText(dateFormat.format(work.createTime));
        return convertView;
    }
}
