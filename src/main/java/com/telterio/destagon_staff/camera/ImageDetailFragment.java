/*
 * Shows one picture full-size with pinch zoom. A factory puts the picture string, plus mode 2 for
 * preview, into the arguments. onCreate reads them and prepares the loader and its options, and
 * onCreateView inflates the views. onActivityCreated runs after both: it starts the load and
 * attaches zoom once the bitmap is in. The host activity receives taps on the picture when it
 * listens for clicks.
 */
package com.telterio.destagon_staff.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ag.common.media.MediaUtils;
import com.ag.ui.widget.image.ImageDisplayHelper;
import com.ag.ui.widget.image.ImageLoadingAdapter;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tomatotown.app.teacher_phone.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseTitleFragment  {
    private static final String EXTRA_IMAGE = "extra_image_data";

    private String imageUrl;

    private ImageView imageView;
    private View progressBar;

    private DisplayImageOptions displayOptions;
    private ImageDisplayHelper imageLoader;

    /**
     * 1 for viewing, 2 for previewing bare local paths; any value other than 1 takes the file
     * branch of the uri choice below.
     */
    private int model = 1;

    /**
     * Mode stays at the default 1, since no model argument is stored.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static ImageDetailFragment newInstanceWithModel(String imagePath){
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE, imagePath);
        args.putInt("model", 2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader.displayImageWithListener(model == 1 && !imageUrl.startsWith("/") ? imageUrl : ImageDownloader.Scheme.FILE.wrap(imageUrl), imageView, new ImageLoadingAdapter() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Zoom is attached only after a load completes, onto the same view that received
                // the bitmap.
                new PhotoViewAttacher((ImageView) view);
            }
        });


        // Both conditions must hold: the activity must be a click listener and the global switch
        // must be on. A tap on the picture then goes to the activity's onClick, which in
        // ActivityImageShowCircle closes the screen.
        if (View.OnClickListener.class.isInstance(getActivity()) && MediaUtils.isClickEnabled()) {
                imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, so onActivityCreated finds both fields set.
        imageUrl = getArguments() != null ? getArguments().getString(EXTRA_IMAGE) : null;
        model = getArguments() != null ? getArguments().getInt("model", 1) : 1;
        imageLoader = new ImageDisplayHelper(getActivity());

        // Empty or failed loads show the pic placeholder, and the view is cleared before each
        // load. Nothing is cached on disk. RGB_565 stores 2 bytes per pixel instead of 4, so a
        // 2000 x 1500 photo takes about 6 MB rather than 12 MB.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic)
                .showImageOnFail(R.drawable.pic)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Handed to the helper before the display call in onActivityCreated uses it.
        imageLoader.setDisplayOptions(displayOptions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.z_fragment_image_detail, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        progressBar = v.findViewById(R.id.progressBar);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // imageView is null if the view was never created; clearing the drawable drops this
        // fragment's hold on the bitmap.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
