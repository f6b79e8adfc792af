/*
 * Named int constants; together the 67 values fill 2131165184 through 2131165250 with no gap or
 * repeat, but line order does not follow value order, so each must be used by name and never
 * computed from a neighbour. Being static final literals, they are inlined into callers at compile
 * time.
 */
package com.telterio.resource;

public final class Strings {
    /**
     * pull_to_refresh_pull_label + 1 is 2131165185, which is pull_to_refresh_release_label, not
     * from_bottom_pull_label declared next (2131165187).
     */
    public static final int pull_to_refresh_pull_label = 2131165184;
    public static final int pull_to_refresh_from_bottom_pull_label = 2131165187;
    public static final int pull_to_refresh_refreshing_label = 2131165186;
    public static final int pull_to_refresh_release_label = 2131165185;
    public static final int pull_to_refresh_from_bottom_release_label = 2131165188;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131165189;
    public static final int pull_to_refresh_load_over = 2131165190;
    public static final int pull_to_refresh_load_over_all = 2131165191;
    public static final int z_progress_loading = 2131165192;
    /**
     * z_format_time_1 + 1 gives 2131165194, which is z_format_time_5; _2 to _4 follow at
     * 2131165195 to 2131165197.
     */
    public static final int z_format_time_1 = 2131165193;
    public static final int z_format_time_2 = 2131165195;
    public static final int z_format_time_3 = 2131165196;
    public static final int z_format_time_4 = 2131165197;
    public static final int z_format_time_5 = 2131165194;
    public static final int z_format_time = 2131165198;
    public static final int z_format_time_full = 2131165199;
    public static final int z_format_time_half = 2131165200;
    public static final int z_content_group_words = 2131165201;
    public static final int z_content_in_school = 2131165202;
    public static final int z_content_out_school = 2131165203;
    public static final int z_warm_remind = 2131165204;
    public static final int z_content_msg_pic = 2131165205;
    public static final int z_content_msg_audio = 2131165206;
    public static final int z_content_msg_video = 2131165207;
    public static final int me_class_group = 2131165208;
    public static final int me_activity_group = 2131165209;
    public static final int share_title = 2131165210;
    public static final int share_pic_description = 2131165211;
    public static final int share_video_description = 2131165212;
    public static final int share_get_link_fail = 2131165213;
    /**
     * The four errcode values are consecutive, 2131165219 to 2131165222, yet sit above the z_toast
     * block declared after them (2131165214 to 2131165218).
     */
    public static final int errcode_success = 2131165219;
    public static final int errcode_cancel = 2131165220;
    public static final int errcode_deny = 2131165221;
    public static final int errcode_unknown = 2131165222;
    public static final int z_toast_wechat_version_low = 2131165214;
    public static final int z_toast_wechat_not_install = 2131165215;
    public static final int z_toast_file_save_success = 2131165216;
    public static final int z_toast_file_save_fail = 2131165217;
    public static final int z_toast_no_sd_card = 2131165218;
    /**
     * z_toast_exit through z_notify_new_home_contact run consecutively from 2131165233 to
     * 2131165241.
     */
    public static final int z_toast_exit = 2131165233;
    public static final int z_toast_login_other_place = 2131165234;
    public static final int z_toast_identity_changed = 2131165235;
    public static final int z_notify_title_system_warning = 2131165236;
    public static final int z_notify_title_homecontact = 2131165237;
    public static final int z_notify_title_notification = 2131165238;
    public static final int z_notify_title_msg = 2131165239;
    public static final int z_notify_new_msg = 2131165240;
    public static final int z_notify_new_home_contact = 2131165241;
    /**
     * The five z_toast_error values take 2131165228 to 2131165232, below z_toast_exit though
     * declared after it.
     */
    public static final int z_toast_error_no_net = 2131165228;
    public static final int z_toast_error_timeout = 2131165229;
    public static final int z_toast_error_ununited = 2131165230;
    public static final int z_toast_error_dataError = 2131165231;
    public static final int z_toast_error_server_error = 2131165232;
    public static final int z_toast_attendance_come = 2131165242;
    /**
     * These five take 2131165223 to 2131165227 in mixed order, e.g. z_content_dialog_title_delete
     * is 2131165225 and the line after it 2131165226.
     */
    public static final int z_content_textsize_hint = 2131165227;
    public static final int z_content_dialog_title_delete = 2131165225;
    public static final int z_content_dialog_content_del_latelychat = 2131165226;
    public static final int offline_work_send_hint = 2131165224;
    public static final int share_wait_download = 2131165223;
    /**
     * The last eight values run consecutively from 2131165243 to 2131165250 and close the range.
     */
    public static final int z_toast_voice_record_error = 2131165243;
    public static final int z_toast_voice_record_short = 2131165244;
    public static final int z_toast_voice_play_error = 2131165245;
    public static final int z_toast_error_network = 2131165246;
    public static final int z_toast_error_request = 2131165247;
    public static final int z_toast_error_result = 2131165248;
    public static final int z_toast_error = 2131165249;
    public static final int z_toast_fail = 2131165250;
}
