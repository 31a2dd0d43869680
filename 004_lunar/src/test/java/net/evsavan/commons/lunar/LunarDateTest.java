/*
 * Checks lunar and Gregorian conversions against known dates, including a leap month and the first
 * and last days of the table, and checks that dates outside the table give null.
 */
package net.evsavan.commons.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class LunarDateTest {

    private static void assertLunar(int year, int month, int day, String expected) {
        // Calendar months count from zero, hence month - 1; the 13:30 time of day must not change
        // the lunar date.
        LunarDate date = LunarDate.convertToLunarDate(new GregorianCalendar(year, month - 1, day, 13, 30));
        assertEquals(expected, date.getYear() + "-" + (date.isLeapMonth() ? "leap " : "") + date.getMonth() + "-"
                + date.getDay());
    }

    private static void assertGregorian(int year, int month, int day, boolean leap, String expected) {
        Calendar calendar = LunarDate.convertToCalendar(new LunarDate(year, month, day, leap));
        // %tF formats the calendar as year-month-day with zero padding.
        assertEquals(expected, String.format("%tF", calendar));
    }

    @Test
    void gregorianToLunar() {
        assertLunar(2024, 2, 10, "2024-1-1");
        assertLunar(2023, 3, 21, "2023-2-30");
        // 2023 has a leap second month: the day after the 30th of month 2 is the 1st of the leap
        // month, written leap 2.
        assertLunar(2023, 3, 22, "2023-leap 2-1");
        assertLunar(2025, 10, 6, "2025-8-15");
        assertNull(LunarDate.convertToLunarDate(new GregorianCalendar(1900, 0, 30)));
    }

    @Test
    void lunarToGregorian() {
        assertGregorian(2024, 1, 1, false, "2024-02-10");
        assertGregorian(2023, 2, 30, false, "2023-03-21");
        assertGregorian(2023, 2, 1, true, "2023-03-22");
        assertGregorian(2023, 3, 1, false, "2023-04-20");
        assertGregorian(2025, 8, 15, false, "2025-10-06");
        assertNull(LunarDate.convertToCalendar(new LunarDate(1899, 1, 1, false)));
        assertNull(LunarDate.convertToCalendar(new LunarDate(2101, 1, 1, false)));
    }

    @Test
    void range() {
        assertEquals(1900, LunarDate.getStartLunarYear());
        assertEquals(2100, LunarDate.getEndLunarYear());
        assertEquals("1900-01-31", String.format("%tF", LunarDate.getStratDate()));
        assertEquals("2101-01-28", String.format("%tF", LunarDate.getEndDate()));
    }

    @Test
    void datesBeforeTheSpringFestivalAndAtTheTableEnds() {
        // The day before the 2024 Spring Festival still belongs to lunar 2023, month 12, day 30.
        assertLunar(2024, 2, 9, "2023-12-30");
        assertLunar(1900, 1, 31, "1900-1-1");
        assertLunar(2101, 1, 28, "2100-12-29");
        // One day past getEndDate is outside the table.
        assertNull(LunarDate.convertToLunarDate(new GregorianCalendar(2101, 0, 29)));
    }
}
