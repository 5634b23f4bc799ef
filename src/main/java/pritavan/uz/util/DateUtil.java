package pritavan.uz.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String FORMAT_AS_DATE = "dd.MM.yyyy";

    /**
     * Reads FORMAT_AS_DATE. Null when the text is null or in another form.
     */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat(FORMAT_AS_DATE, Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * The month's stand-alone name in the app's language.
     */
    public static String getMonthName(Date date) {
        return format(date, "LLLL");
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
}
