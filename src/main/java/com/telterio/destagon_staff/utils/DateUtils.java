/*
 * Date helpers working on epoch milliseconds in the device's default time zone, using Calendar and
 * SimpleDateFormat. The week helpers treat Monday as the first day of the week. getWeekStartMillis
 * truncates to midnight with getDayStartMillis and then steps back by whole days. getWeekRangeText
 * formats that Monday through the following Sunday, taking weekday names from a string array.
 */
package com.telterio.destagon_staff.utils;

import android.content.Context;

import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * 每天毫秒
     */
    public static int getOneDayMillis(){
        // The result, 86,400,000, fits in an int.
        return 24*60*60*1000;
    }

    public static int getDayOfWeek(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Shifts Calendar's 1..7 range to 0 for Sunday through 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static String getWeekRangeText(long date, Context context){
        long day = getWeekStartMillis(date);
        // The last millisecond of the seventh day, which is Sunday 23:59:59.999 when day is Monday
        // midnight.
        long sunday = day + getOneDayMillis() * 7 - 1;

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
        String[] weeks = context.getResources().getStringArray(R.array.week);

        StringBuilder range = new StringBuilder();
        range.append(sdf.format(day))
                .append("(")
                .append(weeks[getDayOfWeek(day)])
                .append(") - ")
                .append(sdf.format(sunday))
                .append("(")
                .append(weeks[getDayOfWeek(sunday) == 0 ? 7: getDayOfWeek(sunday)])
                .append(")");
        return range.toString();
    }

    public static boolean isGapOverOneDay(long time, long other) {
        // True only for a gap strictly greater than one day, and always false when other comes
        // before time.
        return (other - time) > getOneDayMillis();
    }

    public static int getYear(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.YEAR);
    }


    public static int getMonth(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Zero-based, so January is 0.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取这周的开始时间戳
     */
    public static long getWeekStartMillis(long date) {
        long temp;

        try {
            // Counts the days back to Monday: Wednesday (3) steps back 2 days, and Sunday (0)
            // steps back 6.
            temp =  getDayStartMillis(date) - (getDayOfWeek(date) - 1 < 0 ? 6: getDayOfWeek(date) - 1) * getOneDayMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            temp = 0;
        }
        return temp;
    }

    public static String formatDate(long date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    public static long getDayStartMillis(long date) throws ParseException {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);
        // Formatting without the time and parsing the result back gives local midnight of that
        // day.
        Date dayStart = sdf.parse(dateString);
        return dayStart.getTime();
    }

    public static boolean isSameDay(long time, long other) {
        return getYear(time) == getYear(other) && getMonth(time) == getMonth(other)
                && getDayOfMonth(time) == getDayOfMonth(other);
    }

    public static boolean isDifferentDay(long time, long other) {
        return !isSameDay(time, other);
    }
}
