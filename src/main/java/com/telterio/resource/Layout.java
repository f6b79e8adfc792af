/*
 * Named int constants; the ten pull_to_refresh values run consecutively in line order, 2130903092
 * to 2130903101.
 */
package com.telterio.resource;

public final class Layout {
    public static final int pull_to_refresh_default_horizontal = 2130903092;
    public static final int pull_to_refresh_default_vertical = 2130903093;
    public static final int pull_to_refresh_footer_horizontal_custom = 2130903094;
    public static final int pull_to_refresh_footer_horizontal_none = 2130903095;
    public static final int pull_to_refresh_footer_vertical_custom = 2130903096;
    public static final int pull_to_refresh_footer_vertical_none = 2130903097;
    public static final int pull_to_refresh_header_horizontal_custom = 2130903098;
    public static final int pull_to_refresh_header_horizontal_none = 2130903099;
    public static final int pull_to_refresh_header_vertical_custom = 2130903100;
    public static final int pull_to_refresh_header_vertical_none = 2130903101;
    /**
     * Drawable declares a same-named constant with a different value, so always qualify this one
     * with the class.
     */
    public static final int z_widget_loading_progress = 2130903154;
}
