/*
 * Parses and formats dates. UTC-style timestamp strings are read into Date objects, and dates are
 * written as day/month/year text or as relative Portuguese phrases such as "há 2 horas".
 * formattedPeriod tries years, months, days, hours and minutes in that order and returns the first
 * unit with a positive count.
 */
package com.dorrono.naoentreaki.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

    private final static SimpleDateFormat BR_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * The quoted 'Z' is matched as literal text, so parsed strings are read in the device's
     * default time zone. increaseTimeZone and decreaseTimeZone shift a Date by whole hours.
     */
    private final static SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    private final static SimpleDateFormat UTC_DATE_FORMAT_SS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.getDefault());

    private final static int MILLIS_IN_SECOND = 1000;
    private final static int SECONDS_IN_MINUTE = 60;
    private final static int MINUTES_IN_HOUR = 60;
    private final static int HOURS_IN_DAY = 24;
    private final static int DAYS_IN_YEAR = 365;

    /**
     * These work out to 60,000 ms per minute, 3,600,000 per hour, 86,400,000 per day, and a
     * 365-day year of 31,536,000,000 ms.
     */
    private final static long MINUTES_IN_MILLIS = MILLIS_IN_SECOND * SECONDS_IN_MINUTE;
    private final static long HOURS_IN_MILLIS = MINUTES_IN_MILLIS * MINUTES_IN_HOUR;
    private final static long DAYS_IN_MILLIS = HOURS_IN_MILLIS * HOURS_IN_DAY;
    private final static long YEARS_IN_MILLIS = DAYS_IN_MILLIS * DAYS_IN_YEAR;

    /**
     * Tries the pattern with fractional seconds first, then the plain one, and returns null when
     * neither matches.
     */
    public static Date dateFromUTC(final String date) {
        Date parsedDate = null;

        try {
            parsedDate = UTC_DATE_FORMAT_SS.parse(date);
        } catch (ParseException e) {

            try {
                parsedDate = UTC_DATE_FORMAT.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        return parsedDate;
    }

    public static String dateToBRFormat(final Date date) {
        return BR_DATE_FORMAT.format(date);
    }

    public static String utcDateToBRFormat(final String date) {
        return dateToBRFormat(dateFromUTC(date));
    }

    public static String dateToUTC(final Date date) {
        return UTC_DATE_FORMAT.format(date);
    }

    public static String formattedPeriod(final Date initDate, final Date endDate) {
        return formattedPeriod("há ", initDate, endDate);
    }

    public static String formattedPeriod(final String prefix, final Date initDate, final Date endDate) {
        // Example: dates 150 minutes apart give 0 years, 0 months and 0 days, then countHours
        // gives 2, so the result is "há 2 horas".
        int difference = countYears(initDate, endDate);
        if (difference > 0) {
            return differenceToString(difference, prefix, "ano", "anos");
        }

        difference = countMonths(initDate, endDate);
        if (difference > 0) {
            return differenceToString(difference, prefix, "mês", "meses");
        }

        difference = countDays(initDate, endDate);
        if (difference > 0) {
            return differenceToString(difference, prefix, "dia", "dias");
        }

        difference = countHours(initDate, endDate);
        if (difference > 0) {
            return differenceToString(difference, prefix, "hora", "horas");
        }

        // Only the minute count is made absolute. When endDate lies before initDate, the negative
        // larger units are skipped and the gap is given in minutes.
        difference = Math.abs(countMinutes(initDate, endDate));
        if (difference > 0) {
            return differenceToString(difference, prefix, "minuto", "minutos");
        }

        return prefix + "menos de um minuto";
    }

    public static Date increaseTimeZone(Date date, int hours) {
        return new Date(date.getTime() + DateUtils.HOURS_IN_MILLIS * hours);
    }

    public static Date decreaseTimeZone(Date date, int hours) {
        return new Date(date.getTime() - DateUtils.HOURS_IN_MILLIS * hours);
    }

    private static String differenceToString(int difference, final String prefix, final String singular, final String plural) {

        StringBuilder builder = new StringBuilder();

        builder.append(prefix);
        // A count of exactly 1 is written as "um" plus the singular word; a count of 3 gives e.g.
        // "há 3 dias".
        if (difference == 1) {
            builder.append("um ").append(singular);
        } else {
            builder.append(difference).append(" ").append(plural);
        }

        return builder.toString();
    }

    public static int countDays(Date initDate, Date endDate) {
        // The cast truncates toward zero, so 47 hours counts as 1 day.
        return (int) ((endDate.getTime() - initDate.getTime())/DAYS_IN_MILLIS);
    }

    public static int countHours(Date initDate, Date endDate) {
        return (int) ((endDate.getTime() - initDate.getTime())/HOURS_IN_MILLIS);
    }

    public static int countMinutes(Date initDate, Date endDate) {
        return (int) ((endDate.getTime() - initDate.getTime())/MINUTES_IN_MILLIS);
    }

    public static int countMonths(Date initDate, Date endDate) {
        GregorianCalendar cl1 = new GregorianCalendar();
        cl1.setTime(initDate);

        GregorianCalendar cl2 = new GregorianCalendar();
        cl2.setTime(endDate);

        // Example: from 31 January 10:00 to 15 March gives months 2. Adding 2 months to the start
        // lands on 31 March, which is after the end, so 1 is returned.
        int diffYear = cl2.get(Calendar.YEAR) - cl1.get(Calendar.YEAR);

        int months = diffYear * 12 + cl2.get(Calendar.MONTH) - cl1.get(Calendar.MONTH);
        // A month counts only once its day and hour have come round again.
        cl1.add(Calendar.MONTH, months);
        return cl1.after(cl2) ? months - 1 : months;
    }

    public static int countYears(Date initDate, Date endDate) {
        // Counts whole 365-day spans.
        return (int) ((endDate.getTime() - initDate.getTime())/YEARS_IN_MILLIS);
    }
}
