package com.telterio.destagon_staff.contants;

public class AppConstants {
    public  static int value = 1;
}
