/*
 * Six named int constants whose values run consecutively in line order; as static final literals
 * they are inlined into callers at compile time.
 */
package com.telterio.resource;

public final class Dimen {
    public static final int indicator_right_padding =  2131099648;
    public static final int indicator_corner_radius =  2131099649;
    public static final int indicator_internal_padding =  2131099650;
    public static final int header_footer_left_right_padding =  2131099651;
    public static final int header_footer_top_bottom_padding =  2131099652;
    public static final int widget_popwindow_width =  2131099653;
}
