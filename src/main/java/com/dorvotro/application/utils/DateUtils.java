package com.dorvotro.application.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates to text and back.
 */
public class DateUtils {

    /**
     * The date in the style's pattern; null for a null date.
     */
    public static String DateToString(Date date, DateStyle dateStyle) {
        if (date == null || dateStyle == null) {
            return null;
        }
        return new SimpleDateFormat(dateStyle.getValue(), Locale.CHINA).format(date);
    }

    /**
     * The calendar of a date written in one of the DateStyle patterns (e.g. "2019-05-01"); the
     * current time when the text matches none.
     */
    public static Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        if (StringUtils.isNullOrEmpty(date)) {
            return calendar;
        }
        for (DateStyle style : DateStyle.values()) {
            try {
                calendar.setTime(new SimpleDateFormat(style.getValue(), Locale.CHINA).parse(date.trim()));
                return calendar;
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return calendar;
    }
}
