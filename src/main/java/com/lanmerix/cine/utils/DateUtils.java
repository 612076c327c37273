/*
 * Converts between the date strings the app reads or shows and Calendar or Date values, with
 * Spanish month and weekday names. Every public method goes through parse, which reads text with a
 * strict new formatter, or through toString and format, which print an instant by a pattern.
 * toCalendar wraps a parsed Date in a Calendar of the device's default zone. Nothing throws on bad
 * input: each method turns unreadable or blank text into null, "", the input itself or the epoch,
 * as its own comment says.
 */
package com.lanmerix.cine.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between Calendar, Date and the date strings of the API, the sales and the screens.
 * Parsing is strict and gives null for null or unreadable text unless a method says otherwise;
 * formatting a null Calendar gives "". Everything is in the device's time zone.
 */
public class DateUtils {

    /**
     * Supplies the month and weekday names of the display patterns, and is also the locale every
     * parse uses.
     */
    private static final Locale LOCALE_ES = new Locale("es", "AR");

    /** Dates of the API and of the local database, e.g. "2024-03-05". */
    private static final String FORMATO_API_SHORT = "yyyy-MM-dd";
    /** Date and time of the API (function start, sale date), e.g. "2024-03-05 21:30:00". */
    private static final String FORMATO_API = "yyyy-MM-dd HH:mm:ss";
    /** The app's default date (Constants.datePattern), as a function's fecha_string, e.g. "05/03/2024". */
    private static final String FORMATO_DEFAULT = "dd/MM/yyyy";
    /** Function date and time of a purchase, e.g. "05/03/2024 21:30". */
    private static final String FORMATO_FUNCION_COMPRA = "dd/MM/yyyy HH:mm";
    /** Tab of a function date, e.g. "mar. 5". */
    private static final String FORMATO_FUNCION = "EEE d";
    /** Date of the function on the ticket screen, e.g. "mar. 5 de marzo". */
    private static final String FORMATO_FECHA_FUNCION = "EEE d 'de' MMMM";
    /** Short date of the function, e.g. "05/03"; it holds no space, so "05/03 21:30hs" splits in two. */
    private static final String FORMATO_FECHA_CORTA_FUNCION = "dd/MM";
    /** Long date on screen, e.g. "martes 5 de marzo". */
    private static final String FORMATO_LARGO = "EEEE d 'de' MMMM";
    /** Date and time of a notification; the screen appends " hs". */
    private static final String FORMATO_NOTIFICACION = "dd/MM/yyyy HH:mm";
    /** Date of a payment result, e.g. "5 de marzo de 2024, 21:30 hs". */
    private static final String FORMATO_DESCRIPCION_PAGO = "d 'de' MMMM 'de' yyyy, HH:mm 'hs'";
    /** Day of the month of a delivery schedule date. */
    private static final String FORMATO_DIA = "d";

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable state and cannot
     * be shared between threads. Non-lenient parsing rejects out-of-range fields: "2024-02-30"
     * fails instead of rolling over to 1 March.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, LOCALE_ES);
        sdf.setLenient(false);
        return sdf;
    }

    /**
     * Blank or whitespace-only text gives null without parsing, and other text is trimmed first.
     * DateFormat.parse reads from the start and may leave trailing text unread, so "2024-03-05
     * 21:30:00" read with the short pattern gives midnight of 5 March, not null.
     */
    private static Date parse(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return format(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar.getInstance uses the default zone and locale, so the fields of the result are those
     * of the device's zone for the parsed instant.
     */
    private static Calendar toCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Only the calendar's instant is printed, and the formatter uses the default zone, so a
     * Calendar set to another zone still prints in the device's zone.
     */
    private static String toString(Calendar calendar, String pattern) {
        if (calendar == null) {
            return "";
        }
        return format(pattern).format(calendar.getTime());
    }

    // ---------------------------------- < String -> Calendar / Date >

    /** "2024-03-05" to a Calendar at midnight of that day. */
    public static Calendar stringApiShortToCalendar(String fecha) {
        return toCalendar(parse(fecha, FORMATO_API_SHORT));
    }

    /** "2024-03-05 21:30:00" to a Calendar. */
    public static Calendar stringApiToCalendar(String fecha) {
        return toCalendar(parse(fecha, FORMATO_API));
    }

    /** Function date of a purchase, "05/03/2024 21:30", to a Calendar. */
    public static Calendar stringFuncionCompraToCalendar(String fecha) {
        return toCalendar(parse(fecha, FORMATO_FUNCION_COMPRA));
    }

    /**
     * Sale date, "2024-03-05 21:30:00", to a Date. Never null, so sales can be sorted by it: an
     * unreadable date gives new Date(0) and sorts as the oldest.
     */
    public static Date stringToDateVenta(String fecha) {
        Date date = parse(fecha, FORMATO_API);
        // Date(0) is 1 January 1970 UTC, which is earlier than any real sale date.
        return date != null ? date : new Date(0);
    }

    // ---------------------------------- < Calendar -> Date / Calendar >

    public static Date calendarToDate(Calendar calendar) {
        // Returns the calendar's instant; a null calendar gives null.
        return calendar != null ? calendar.getTime() : null;
    }

    /** A copy of the calendar at 00:00:00.000 of the same day; null stays null. */
    public static Calendar calendarToZeroTime(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // The clone leaves the caller's Calendar untouched. Clearing the four time fields keeps
        // year, month and day, so 5 March 21:30 becomes 5 March 00:00.
        Calendar zero = (Calendar) calendar.clone();
        zero.set(Calendar.HOUR_OF_DAY, 0);
        zero.set(Calendar.MINUTE, 0);
        zero.set(Calendar.SECOND, 0);
        zero.set(Calendar.MILLISECOND, 0);
        return zero;
    }

    // ---------------------------------- < Calendar -> String >

    /** "2024-03-05". */
    public static String calendarToStringApiShort(Calendar calendar) {
        return toString(calendar, FORMATO_API_SHORT);
    }

    /** "05/03/2024". */
    public static String calendarToString(Calendar calendar) {
        return toString(calendar, FORMATO_DEFAULT);
    }

    /** "martes 5 de marzo". */
    public static String calendarToStringLargo(Calendar calendar) {
        return toString(calendar, FORMATO_LARGO);
    }

    /** "05/03/2024 21:30". */
    public static String calendarToStringNotificacion(Calendar calendar) {
        return toString(calendar, FORMATO_NOTIFICACION);
    }

    /** The current date and time, "5 de marzo de 2024, 21:30 hs". */
    public static String getDateStringDescriptionPayment() {
        // Reads the clock on every call, so two calls a minute apart can differ.
        return toString(Calendar.getInstance(), FORMATO_DESCRIPCION_PAGO);
    }

    // ---------------------------------- < String -> String >

    /** "2024-03-05" to "mar. 5"; null when the date cannot be read. */
    public static String formatoApiShortToFormatoFuncion(String fecha) {
        Date date = parse(fecha, FORMATO_API_SHORT);
        // Unlike the two methods below, an unreadable date gives null here, so callers must check
        // the result before showing it.
        return date != null ? format(FORMATO_FUNCION).format(date) : null;
    }

    /** "05/03/2024" to "mar. 5 de marzo"; text that cannot be read is returned as it is. */
    public static String stringDefaultToFormatoFechaFuncion(String fecha) {
        Date date = parse(fecha, FORMATO_DEFAULT);
        // Falling back to the input means that text already in display form, or any other text, is
        // shown as it was received.
        return date != null ? format(FORMATO_FECHA_FUNCION).format(date) : fecha;
    }

    /** "05/03/2024" to "05/03"; text that cannot be read is returned as it is. */
    public static String stringDefaultToFormatoFechaCortaFuncion(String fecha) {
        Date date = parse(fecha, FORMATO_DEFAULT);
        return date != null ? format(FORMATO_FECHA_CORTA_FUNCION).format(date) : fecha;
    }

    /** Day of the month of "2024-03-05", "5"; "" when the date cannot be read. */
    public static String getDay(String fecha) {
        Date date = parse(fecha, FORMATO_API_SHORT);
        // The "d" pattern prints no leading zero: "2024-03-05" gives "5" and "2024-03-15" gives
        // "15".
        return date != null ? format(FORMATO_DIA).format(date) : "";
    }
}
