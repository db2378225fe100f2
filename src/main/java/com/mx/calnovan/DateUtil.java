/*
 * Date helpers: a day-level comparison of two instants, parsing with a pattern the caller supplies
 * that falls back to the current time, and shifting a date by whole days.
 */
package com.mx.calnovan;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtil {
   
    /**
     * Default pattern; the datePattern parameter of parseDate shadows it.
     */
    public static String datePattern = "yyyy-MM-dd";

    /**
     * 比较两个Date的日期，相同返回0，小于返回-1，大于返回1
     * 
     * @param date1 日期1
     * @param date2 日期2
     * @return 同上
     */
    public static final int compareDate(Date date1, Date date2) {
        long time1 = date1.getTime();
        long time2 = date2.getTime();
        // One Time object is set to each instant in turn in the local time zone, so only the
        // calendar day counts: 09:00 and 23:00 on the same day compare as 0.
        Time t1 = new Time();
        t1.set(time1);
        
        int year1 = t1.year;
        int month1 = t1.month;
        int day1 = t1.monthDay;
        
        t1.set(time2);
        int year2 = t1.year;
        int month2 = t1.month;
        int day2 = t1.monthDay;
        
        if (year1 < year2) {
            return -1;
        } else if (year1 == year2) {
            if (month1<month2) {
                return -1;
            } else if (month1==month2) {
                if (day1<day2) {
                    return -1;
                } else if (day1==day2) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }
    
    /**
     * 将String依datePattern变换为Date
     * 
     * @param strDate 被变换日期
     * @return 变换后日期
     */
    public static Date parseDate(String strDate, String datePattern) {
        // Starts as now, so a null string or a failed parse quietly returns the current time
        // rather than null.
        Date date = new Date();
        SimpleDateFormat sdf;
        if (strDate != null) {
            try {
                sdf = new SimpleDateFormat(datePattern);
                date = sdf.parse(strDate);
            } catch (Exception e) {
            }
        }
        return date;
    }
    
    /**
     * 计算日期
     * param dt 起始日期
     * param days 相加天数
     * return 指定日期的前后日期
     */
    public static Date addDays(Date dt, int days) {
        Calendar cal = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        
        temp.setTime(dt);
        long l = temp.getTimeInMillis();
        
        // 24L forces long arithmetic, so large day counts do not overflow int; days = -1 subtracts
        // 86,400,000 ms. Fixed 24-hour steps can shift the clock hour across a daylight-saving
        // change.
        cal.setTimeInMillis(l + days * 24L * 3600L * 1000L);
        return cal.getTime();
    }
}
