/*
 * Named int constants, each with a distinct value; Notify passes ic_launcher as the icon of every
 * notification it builds. As static final ints set from literals they are inlined into compiled
 * callers, so a changed value takes effect only after those callers are rebuilt.
 */
package com.telterio.resource;

public final class Drawable {
    public static final int default_ptr_flip = 2130837592;
    public static final int default_ptr_rotate = 2130837593;
    public static final int ic_loading_progress = 2130837664;
    public static final int camera = 2130837550;
    public static final int pic = 2130837723;
    public static final int p_mom = 2130837722;
    public static final int p_dad = 2130837720;
    public static final int p_boy = 2130837719;
    public static final int p_girl = 2130837721;
    public static final int friend_circlebg1 = 2130837596;
    public static final int friend_circlebg2 = 2130837597;
    /**
     * The ic_dialog_voice2 set and ic_dialog_voice_1 to _3 run on consecutive values, 2130837633
     * to 2130837639.
     */
    public static final int ic_dialog_voice2 = 2130837633;
    public static final int ic_dialog_voice2_1 = 2130837634;
    public static final int ic_dialog_voice2_2 = 2130837635;
    public static final int ic_dialog_voice2_3 = 2130837636;
    public static final int ic_dialog_voice_1 = 2130837637;
    public static final int ic_dialog_voice_2 = 2130837638;
    public static final int ic_dialog_voice_3 = 2130837639;
    /**
     * Notify's only icon: both notification and notificationBroadcast pass this value to the
     * Notification constructor.
     */
    public static final int ic_launcher = 2130837663;
    public static final int indicator_arrow = 2130837687;
    public static final int indicator_bg_bottom = 2130837688;
    public static final int indicator_bg_top = 2130837689;
    public static final int video_recorder_start_btn = 2130837740;
    public static final int video_recorder_stop_btn = 2130837741;
    public static final int common_btn_back = 2130837572;
    public static final int common_btn_back_press = 2130837573;
    public static final int common_checkicon = 2130837574;
    public static final int common_btn01_normal = 2130837570;
    public static final int common_btn01_press = 2130837571;
    public static final int z_selector_reply = 2130837754;
    public static final int settings_item_bg_pressed = 2130837731;
    public static final int z_pop_back = 2130837752;
    /**
     * Layout also declares z_widget_loading_progress with a different value, so the class name
     * decides which one is meant.
     */
    public static final int z_widget_loading_progress = 2130837770;
    public static final int z_widget_pop_bg = 2130837771;
}
