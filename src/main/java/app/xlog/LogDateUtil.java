package app.xlog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates in the yyyyMMdd form that xlog file names carry. */
public final class LogDateUtil {
    private LogDateUtil() {
    }

    /** The date the given number of days before today, e.g. daysAgo(1) is yesterday. */
    public static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }
}
