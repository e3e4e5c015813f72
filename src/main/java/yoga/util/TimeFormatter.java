/*
 * String formatting for time values: the locale's time of day, UTC and local timestamps, and
 * clock-style durations. The duration helpers split a count with division and modulo. Hours wrap
 * at 24 in formatHms and formatDuration, and minutes wrap at 60 in formatMinSec.
 */
package yoga.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    private static final Calendar calendar = Calendar.getInstance();

    private static final Calendar spareCalendar = Calendar.getInstance();

    public static String formatTimeOfDay(Context context, long millis) {
        // Android's DateFormat follows the device's 12- or 24-hour setting.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return timeFormat.format(millis);
    }

    public static String formatUtcFromNow(long offsetMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An offset of 3,600,000 formats the time one hour from now, in UTC, as "yyyy-MM-dd
        // HH:mm:ss".
        long newTime = (Calendar.getInstance().getTimeInMillis() + offsetMillis);

        return sdf.format(new Date(newTime));
    }

    public static String formatLocalDateTime(long millis) {
        // No time zone is set, so the result uses the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    // always formats as hours, minutes and seconds
    public static String formatHms(long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        // 90,061,000 ms, which is 25 h 1 min 1 s, gives "01:01:01" because hours wrap at 24.
        return String.format("%02d:%02d:%02d", (millis / (1000 * 60 * 60)) % 24, minute, second);
    }

    public static String formatDuration(long millis) {
        long second = (millis / 1000) % 60;
        long minute = (millis / (1000 * 60)) % 60;
        long hour = (millis / (1000 * 60 * 60)) % 24;

        String time;

        // The hours field is dropped when zero: 90,000 ms gives "01:30", and 3,661,000 ms gives
        // "01:01:01".
        if (hour > 0) {
            time = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            time = String.format("%02d:%02d", minute, second);
        }

        return time;
    }

    public static String formatMinSec(long seconds) {
        long second = seconds % 60;
        // The input is in seconds: 3,725 gives 62 minutes, wrapped to 2, and 5 seconds, so
        // "02:05".
        return String.format("%02d:%02d", (seconds / 60) % 60, second);
    }

    /**
     * Formats milliseconds as hours, minutes and seconds through formatHms, so 90,000 gives
     * "00:01:30". Despite the method name, the argument is not in seconds.
     */
    public static String formatSeconds(int millis) {
        return formatHms(millis);
    }


}
