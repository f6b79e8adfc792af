/*
 * Holds the views of one grid cell, so recycled cells skip the view lookups.
 */
package com.telterio.destagon_staff.camera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class GridItemHolder {
	View itemLayout;
	ImageView imageView;
	TextView contentText;
	ImageView selectMark;
}
