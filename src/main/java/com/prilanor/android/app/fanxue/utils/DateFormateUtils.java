/*
 * Converts between date strings, Date objects, millisecond timestamps and second counts using
 * fixed SimpleDateFormat patterns in the China locale and the default time zone. Each method picks
 * one pattern for parsing and another for formatting. For example, ymdformat2MD reads "yyyy-MM-dd"
 * and writes "MM.dd". On input that does not parse, the methods print the stack trace and return 0
 * or "" instead of throwing, so callers must treat those values as "no date".
 */
package com.prilanor.android.app.fanxue.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//对时间格式化
public class DateFormateUtils {

    /**
     * Used only by getEndDateTimeMillions, which appends a fixed time of day to a "yyyy-MM-dd"
     * date.
     */
    private static final SimpleDateFormat YMD_HmS = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy.MM.dd",
            Locale.CHINA);
    private static final SimpleDateFormat MD = new SimpleDateFormat("MM.dd",
            Locale.CHINA);
    /**
     * Public so callers can format or parse the dash-separated patterns directly with the same
     * shared instance.
     */
    public static final SimpleDateFormat YMD_ = new SimpleDateFormat("yyyy-MM-dd",
            Locale.CHINA);
    public static final SimpleDateFormat MD_ = new SimpleDateFormat("MM-dd",
            Locale.CHINA);
    private static final SimpleDateFormat HM = new SimpleDateFormat("HH:mm",
            Locale.CHINA);
    private static final SimpleDateFormat HMS = new SimpleDateFormat(
            "HH:mm:ss", Locale.CHINA);

    public static String time2YMD(Date date) {
        return date != null ? YMD.format(date) : "";
    }

    public static String time2YMD_(Date date) {
        return date != null ? YMD_.format(date) : "";
    }

    /*
     * 参数：2017-08-01 转换成时间戳
     */
    public static long Date2timestamp_(String string) {
        // Stays 0 when parsing fails, so a dotted input such as "2017.08.01" returns 0, the same
        // value as the epoch.
        long timestamp = 0;
        try {
            Date date = YMD_.parse(string);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return timestamp;
    }

    /*
     * 参数：2017.08.01 转换成时间戳
     */
    public static long Date2timestamp(String string) {
        long timestamp = 0;
        try {
            Date date = YMD.parse(string);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return timestamp;
    }


    /*
    * 参数有 ‘－’的将‘－’转换成 ‘.’
    * */
    public static String ymdformat2YMD(String dateForward) {
        // Example: "2017-08-01" is parsed with the dashed pattern and written back as
        // "2017.08.01"; empty or unparsable input gives "".
        if (!TextUtils.isEmpty(dateForward)) {
            try {
                Date date = YMD_.parse(dateForward);
                return YMD.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /*
        * 参数 yyyy-MM-dd 转换成 MM.dd
        * */
    public static String ymdformat2MD(String dateForward) {
        if (!TextUtils.isEmpty(dateForward)) {
            try {
                // Example: "2017-08-01" becomes "08.01", dropping the year.
                Date date = YMD_.parse(dateForward);
                return MD.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
     /*
    * 参数：时间戳(毫秒为单位的)转换成Date后格式化
    * */
    public static String format2YMD_(final long time) {
        // The value is read as milliseconds, not seconds; passing seconds yields a date near 1970.
        Date date = new Date(time);
        return YMD_.format(date);
    }

    
    /*
* 标准的时间去除秒
* */
    public  static String HMSformat2HM(String timeForward){
        // Example: "12:30:45" becomes "12:30"; "12:30" has no seconds field, fails the HH:mm:ss
        // parse and returns "".
        if(!TextUtils.isEmpty(timeForward)&&timeForward.length()>3){
            try {
                Date date = HMS.parse(timeForward);
                return HM.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 把年月日转换为秒数
     */
    public static long format2TimeSeconds(int year, int month, int day) {
        // Example: 2017, 8, 1 builds "2017.8.1", which the dotted pattern accepts without zero
        // padding; month is read as written, so 8 means August.
        String time = year + "." + month + "." + day;
        long seconds = 0;
        Date date = null;
        try {
            date = YMD.parse(time);
            // Dividing by 1000 truncates the milliseconds to whole seconds.
            seconds = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * 把 yyyy-MM-dd 格式的字符串转换为秒数
     */
    public static long format2TimeSeconds(String time) {

        long seconds = 0;
        Date date = null;
        try {
            date = YMD_.parse(time);
            seconds = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }


    /**
     * 根据时间字符串获取的结束时间
     */
    public static final long getEndDateTimeMillions(final String end_time) {
        // Example: "2017-08-01" becomes "2017-08-01 23:59:00", giving that day's 23:59 in the
        // default time zone as milliseconds; bad input gives 0.
        String endTime = end_time + " 23:59:00";
        long endLong = 0L;
        try {
            Date date = YMD_HmS.parse(endTime);
            endLong = date.getTime();
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return endLong;
    }

    public static final String timeSecondsToStr(final String timeSeconds) {
        String result = "";
        try {
            // A non-numeric string throws NumberFormatException, which the catch turns into "".
            long seconds = Long.parseLong(timeSeconds);
            // Multiplying by 1000 converts the seconds into the milliseconds that Date expects.
            Date date = new Date(seconds * 1000);
            result = YMD_.format(date);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final String timeSecondsToStr(final long seconds) {
        String result = "";
        try {
            // Same conversion as the String overload, with parsing skipped.
            Date date = new Date(seconds * 1000);
            result = YMD_.format(date);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
