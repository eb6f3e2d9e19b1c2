// Stand-in for the accounting system's date helpers.
package com.vlee.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Calendar;

public class TimeFormat
{
    public static Timestamp getCurrentDate()
    {
        return Timestamp.valueOf(LocalDate.now().atStartOfDay());
    }

    public static Timestamp set(Timestamp date, int calendarField, int value)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendarField, value);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public static Timestamp add(Timestamp date, int years, int months, int days)
    {
        return Timestamp.valueOf(date.toLocalDateTime().plusYears(years).plusMonths(months).plusDays(days));
    }

    public static String strDisplayDate()
    {
        return LocalDate.now().toString();
    }
}
