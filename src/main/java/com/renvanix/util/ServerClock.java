package com.renvanix.util;

import android.text.TextUtils;

import com.renvanix.TransportSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class for parsing date/times from API server strings.
 */
public class ServerClock {

    private static final String TAG = ServerClock.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe; these shared instances are only used inside
     * synchronized methods. 'Z' marks UTC; the fraction is cut to milliseconds before parsing.
     */
    private static final SimpleDateFormat microsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    private static final SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    static {
        microsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private boolean correctionLoaded;
    private long correction;

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Parsing common date/time string format (yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'), for example "2012-11-01T17:58:00.123456Z"
     * @param serverDateTime A {@link String} representing date/time using format yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'
     * @return timeInMillis
     *
     */
    public synchronized long parseTime(String serverDateTime) {
        return parseTimeCorrected(serverDateTime, false, true);
    }

    /**
     * Parsing simple date/time string format (yyyy-MM-dd'T'HH:mm:ss), for example "2012-11-01T17:58:00".
     * @param serverDateTime A {@link String} representing date/time using format yyyy-MM-dd'T'HH:mm:ss
     * @return timeInMillis as long
     */
    public synchronized long parseSimpleTime(String serverDateTime) {
        // A new format per call, so it does not share the static instances.
        long timestamp;
        try {
            SimpleDateFormat localFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Date date = localFormat.parse(serverDateTime);
            timestamp = date.getTime();
        } catch (ParseException e) {
            if (TransportSdk.debugMode) {
                String message = "serverDateTime=" + serverDateTime + ", e=" + e.getMessage();
                LogHelper.error(TAG, message, e);
            }
            // An unparseable string yields the current device time rather than an error.
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    /**
     * Parsing common date/time string format (yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'),
     * for example "2012-11-01T17:58:00.123456Z".
     *
     * @param serverDate             A {@link String} representing date/time using
     *                               format yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'
     * @param returnSystemTimeIfDate an boolean indicates to return the system time if @prm serverDate is empty
     * @param applyCorrection an boolean indicates related to clock's correction
     * @return timeInMillis as long
     */
    public synchronized long parseTimeCorrected(String serverDate, boolean returnSystemTimeIfDate,
                                                boolean applyCorrection) {

        return parseTimeFormatted(serverDate, returnSystemTimeIfDate, applyCorrection, true);
    }

    /**
     * Parsing common date/time string format (yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'),
     * for example "2012-11-01T17:58:00.123456Z".
     *
     * @param serverDate             A {@link String} representing date/time using
     *                               format yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'
     * @param returnSystemTimeIfDate Indicates if the device's {@link System#currentTimeMillis()} should be returned if serverDateTime is empty
     * @param applyCorrection        an boolean indicates related to clock's correction
     * @param hasMicros              an boolean indicates whether the fractional-seconds format is used
     * @return timeInMillis as long
     */
    public synchronized long parseTimeFormatted(String serverDate, boolean returnSystemTimeIfDate,
                                                boolean applyCorrection, boolean hasMicros) {

        long timestamp = 0L;
        // The correction is computed once, on the first parse of any kind.
        if (!correctionLoaded) {
            correction = computeCorrection();
            correctionLoaded = true;
        }

        // An empty or null string gives 0 unless returnSystemTimeIfDate asks for the device time.
        if (TextUtils.isEmpty(serverDate)) {
            if (returnSystemTimeIfDate) {
                timestamp = System.currentTimeMillis();
            }
        } else {
            try {
                Date date = hasMicros ?
                        microsFormat.parse(serverDate.replaceFirst("(\\.\\d{3})\\d+", "$1")) :
                        secondsFormat.parse(serverDate);
                // With applyCorrection the stored offset is added to the parsed time; it is
                // currently always 0.
                timestamp = applyCorrection ? correction : 0;
                timestamp += date.getTime();
            } catch (ParseException e) {
                if (TransportSdk.debugMode) {
                    String message = "serverDateTime=" + serverDate + ", e=" + e.getMessage();
                    LogHelper.error(TAG, message, e);
                }
                // A string that does not match the format also yields the current device time,
                // without correction.
                timestamp = System.currentTimeMillis();
            }
        }
        return timestamp;
    }

    private synchronized long computeCorrection() {
        if (TransportSdk.debugMode) {
            LogHelper.info(TAG, "getCorrection");
        }
        return 0L;
    }

    /**
     * Holder class creates the instance lazily and thread-safely on first getInstance.
     */
    private static class SingletonHolder {
        private static final ServerClock INSTANCE = new ServerClock();
    }
}
