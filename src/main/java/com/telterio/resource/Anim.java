/*
 * Holds eight named int constants whose values are not consecutive (slide_out_to_top is
 * 2130968579, v_popup_enter 2130968582), so each must be referred to by name.
 */
package com.telterio.resource;

public final class Anim {
    public static final int slide_in_from_bottom  = 2130968576;
    public static final int slide_in_from_top  = 2130968577;
    public static final int slide_out_to_bottom  = 2130968578;
    public static final int slide_out_to_top = 2130968579;
    public static final int v_popup_enter = 2130968582;
    public static final int v_popup_exit = 2130968583;
    public static final int z_progress_voice_others  = 2130968586;
    public static final int z_progress_voice_user  = 2130968587;
}
