/*
 * Loads a table of packed per-lunar-year ints from the classpath resource lunar.dat into a single
 * shared instance and converts between lunar dates and Gregorian calendars. Each conversion
 * anchors on the Gregorian day of year of the Spring Festival (lunar 1/1) and then adds or walks
 * month lengths decoded by the private bit helpers. Dates or years outside the loaded range
 * produce null.
 */
package net.evsavan.commons.lunar;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 负责管理lunar.dat文件中的数据
 */
class Lunardat {

    /**
     * 单例
     */
    static Lunardat INSTANCE = new Lunardat();

    //每一个int对应一个农历年的数据:
    //    [17位及以上]表示该年春节在公历年中是第几天(从1月1日起算)
    //    [16位]到[5位]依次表示1月到12月的大小(1为大月30天,0为小月29天)
    //    [4位]表示闰月的大小(1为大月,0为小月)
    //    [0~3位]表示闰的是第几个月(0为无闰月)
    private int[] LUNAR_ARR;

    /**
     * First lunar year in the table; it maps to index 0 of LUNAR_ARR.
     */
    private int START_LUNAR_YEAR;

    private int END_LUNAR_YEAR;

    private GregorianCalendar START_CALENDAR;

    private GregorianCalendar END_CALENDAR;

    /**
     * The resource holds a start year, an int count, then that many ints. Any read failure becomes
     * an IllegalStateException, and the stream is closed whatever happens.
     */
    private Lunardat() {
        InputStream is = getClass().getResourceAsStream("lunar.dat");
        DataInputStream dis = new DataInputStream(is);
        try {
            START_LUNAR_YEAR = dis.readInt();
            int len = dis.readInt();
            LUNAR_ARR = new int[len];
            for (int i = 0; i < len; ++i) {
                LUNAR_ARR[i] = dis.readInt();
            }
            END_LUNAR_YEAR = START_LUNAR_YEAR + LUNAR_ARR.length - 1;
        } catch (Exception e) {
            throw new IllegalStateException("Loading lunar.dat error.");
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        // Runs only after LUNAR_ARR is filled, because getSpringFestivalCalendar decodes the
        // loaded data.
        START_CALENDAR = getSpringFestivalCalendar(START_LUNAR_YEAR);
        END_CALENDAR = getSpringFestivalCalendar(END_LUNAR_YEAR);
        END_CALENDAR.add(Calendar.DATE, daysOfYear(lunarData(END_LUNAR_YEAR)) - 1); // 最后一个农历年的最后一天
    }

    int getStartLunarYear() {
        // Reads through INSTANCE rather than this, so any instance reports the singleton's bounds.
        return INSTANCE.START_LUNAR_YEAR;
    }

    int getEndLunarYear() {
        return INSTANCE.END_LUNAR_YEAR;
    }

    Date getStratDate() {
        return INSTANCE.START_CALENDAR.getTime();
    }

    Date getEndDate() {
        return INSTANCE.END_CALENDAR.getTime();
    }

    /**
     * Counts the days from the Spring Festival to the date, then adds them to the festival's
     * calendar. A leap month follows the ordinary month of the same number, so a leap date counts
     * all months up to and including its number. An ordinary month after the leap month also adds
     * the leap month's length. Example: with leap month 4, month 6 day 10 counts months 1 to 5,
     * plus the leap month, plus 10.
     */
    Calendar convertToCalendar(LunarDate date) {
        int year = date.getYear();
        if (year < START_LUNAR_YEAR || year > END_LUNAR_YEAR) {
            return null;
        }

        int yearData = LUNAR_ARR[year - START_LUNAR_YEAR];
        int month = date.getMonth();
        int days = 0;
        if (date.isLeapMonth()) {
            for (int i = 1; i <= month; ++i) {
                days += valueOfM(yearData, i) ? 30 : 29;
            }
        } else if (month <= valueOfL(yearData)) {
            for (int i = 1; i < month; ++i) {
                days += valueOfM(yearData, i) ? 30 : 29;
            }
        } else {
            for (int i = 1; i < month; ++i) {
                days += valueOfM(yearData, i) ? 30 : 29;
            }
            days += valueOfD(yearData);
        }
        days += date.getDay();

        GregorianCalendar calendar = getSpringFestivalCalendar(year);
        // Subtracts 1 because lunar 1/1 is the festival day itself.
        calendar.add(Calendar.DATE, days - 1);
        return calendar;
    }

    LunarDate convertToLunarDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // 这里一定要去掉小时分秒
        Calendar tempCalendar = Calendar.getInstance();
        // Removes the time of day so the range check and day-of-year arithmetic compare whole
        // days.
        tempCalendar.set(year, month, day, 0, 0, 0);
        tempCalendar.clear(Calendar.MILLISECOND);

        if (tempCalendar.before(START_CALENDAR) || tempCalendar.after(END_CALENDAR)) {
            return null;
        }

        // A negative difference means the date comes before this Gregorian year's festival, so it
        // belongs to the previous lunar year. For example, a diff of -10 plus a 354-day year gives
        // offset 344.
        int diff = compareToSpringFestival(tempCalendar);
        if (diff == 0) {
            return new LunarDate(year, 1, 1, false);
        }

        int yearData;
        if (diff < 0) {
            yearData = LUNAR_ARR[--year - START_LUNAR_YEAR];
            diff += daysOfYear(yearData);
        } else {
            yearData = LUNAR_ARR[year - START_LUNAR_YEAR];
        }

        int leapMonth = valueOfL(yearData);
        // tmp is the running day count to the end of month i. The leap month's days are added
        // right after its ordinary month. Example: diff 30 with a 30-day first month gives tmp 30
        // (not past), then 59 in month 2, which steps back to 30, so the result is day 1 of month
        // 2.
        for (int i = 1, tmp = 0; i <= 12; ++i) {
            boolean isLeap = false;
            int days = valueOfM(yearData, i) ? 30 : 29;
            tmp += days;
            if (tmp <= diff && i == leapMonth) {
                isLeap = true;
                days = valueOfD(yearData);
                tmp += days;
            }
            if (tmp > diff) {
                tmp -= days;
                int lunarDay = diff - tmp + 1;
                return new LunarDate(year, i, lunarDay, isLeap);
            }
        }

        // Reached only when diff runs past the year's total length.
        return null;
    }

    /**
     * A stored day of year above 31 falls in February: 40 becomes month index 1, day 9.
     */
    private GregorianCalendar getSpringFestivalCalendar(int year) {
        GregorianCalendar calendar = new GregorianCalendar();
        int month = 0;
        int day = valueOfF(lunarData(year));
        if (day > 31) {
            month = 1;
            day -= 31;
        }
        calendar.set(year, month, day, 0, 0, 0);
        calendar.clear(Calendar.MILLISECOND);
        return calendar;
    }

    private int compareToSpringFestival(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int sfDays = 0;
        if (year > END_LUNAR_YEAR) {
            sfDays = END_CALENDAR.get(Calendar.DAY_OF_YEAR) + 1; // END_CALENDAR+1 是下一个农历年第一天了
        } else {
            sfDays = valueOfF(lunarData(year));
        }
        return dayOfYear - sfDays;
    }

    private int lunarData(int year) {
        return LUNAR_ARR[year - START_LUNAR_YEAR];
    }

    private int valueOfF(int yearData) {
        return yearData >> 17; // 第17位及以上存放春节在公历年中的日序
    }

    private boolean valueOfM(int yearData, int month) {
        // Month 1 sits at bit 16 and month 12 at bit 5, matching the layout of the LUNAR_ARR
        // field.
        return ((yearData >> (17 - month)) & 1) != 0; // 月大的时候为1,否则为0
    }

    private int valueOfL(int yearData) {
        return yearData & 0b1111; // 低4位存放闰月月份,0为无闰月
    }

    private int valueOfD(int yearData) {
        if (valueOfL(yearData) != 0) {
            return ((yearData >> 4) & 1) != 0 ? 30 : 29; // 第4位存放闰月的大小,1为大月,0为小月
        }
        // Returning 0 when there is no leap month lets callers add the result unconditionally.
        return 0;
    }

    private int daysOfYear(int yearData) {
        int days = 0;
        for (int i = 1; i <= 12; ++i) {
            days += valueOfM(yearData, i) ? 30 : 29;
        }
        days += valueOfD(yearData);
        return days;
    }
}
