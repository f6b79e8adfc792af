/*
 * Orders Camera.Size objects by width alone, casting both raw Comparator arguments to Camera.Size.
 */
package com.telterio.destagon_staff.mediarecord;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator{

    final VideoShootActivity activity;

    public CameraSizeComparator(VideoShootActivity activity) {
        this.activity = activity;
    }

    /**
     * Equal widths compare as 0 whatever the heights, so 640x480 and 640x360 tie; the wider size
     * gives 1.
     */
    public int compareSizes(Camera.Size sizeA, Camera.Size sizeB) {
        return sizeA.width == sizeB.width ? 0 : sizeA.width > sizeB.width ? 1 : -1;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareSizes((Camera.Size) object1, (Camera.Size) object2);
    }
}
