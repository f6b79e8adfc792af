/*
 * Holds one mutable public static int and two constant integer codes.
 */
package com.telterio.destagon_staff.contants;

public class AppConstants {
    public  static int value = 1;
    public static final int APK_UPDATE = 1001;
    public static final int FILE_DOWNLOAD_DIALOG = 1002;
}
