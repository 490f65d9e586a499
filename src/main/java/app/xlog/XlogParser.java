package app.xlog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the day out of an xlog file name (prefix_yyyyMMdd[_n].xlog) and compares days. */
public final class XlogParser {
    private static final Pattern DAY = Pattern.compile("_(\\d{8})");

    private XlogParser() {
    }

    /** The yyyyMMdd in the name, or null when it has none. */
    public static String extractTime(String name) {
        Matcher matcher = DAY.matcher(name);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Both bounds count as inside; an empty bound is open. yyyyMMdd strings compare as dates. */
    public static boolean isInRange(String time, String start, String end) {
        return (start.isEmpty() || time.compareTo(start) >= 0) && (end.isEmpty() || time.compareTo(end) <= 0);
    }
}
