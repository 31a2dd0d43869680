package net.evsavan.commons.lunar;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历日期
 * 
 * The static methods convert between Gregorian and lunar dates with the table in lunar.dat. Each
 * gives null for a date outside that table.
 */
public class LunarDate {

    private final int year;
    private final int month;
    private final int day;
    private final boolean leapMonth;

    /**
     * @param leapMonth true for the leap month that follows the regular month of the same number
     */
    public LunarDate(int year, int month, int day, boolean leapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
    }

    public static LunarDate convertToLunarDate(Calendar calendar) {
        return Lunardat.INSTANCE.convertToLunarDate(calendar);
    }

    public static Calendar convertToCalendar(LunarDate date) {
        return Lunardat.INSTANCE.convertToCalendar(date);
    }

    public static int getStartLunarYear() {
        return Lunardat.INSTANCE.getStartLunarYear();
    }

    public static int getEndLunarYear() {
        return Lunardat.INSTANCE.getEndLunarYear();
    }

    /** The Gregorian date of the first lunar year's first day. */
    public static Date getStratDate() {
        return Lunardat.INSTANCE.getStratDate();
    }

    /** The Gregorian date of the last lunar year's last day. */
    public static Date getEndDate() {
        return Lunardat.INSTANCE.getEndDate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }
}
