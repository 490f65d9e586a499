/*
 * Decides, per event, whether it is the first occurrence today and whether it should be reported,
 * using two persisted sources: a JSON map of key to first-seen date kept in the daily-event
 * preferences and mirrored in a static string, and the event time map from EventTimeStore.
 * checkFirstDay calls isFirstToday first, then compares the calendar date of the last recorded
 * time with today's, and packages both answers into a DailyResult.
 */
package app.network.stats;

import android.text.TextUtils;

import analytics.sdk.core.AppStore;
import analytics.sdk.core.EventTimeStore;
import app.log.Logger;
import analytics.sdk.core.store.events.EventRecorder;
import sdk.persistence.PersistentValue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class DailyEventChecker {
    /**
     * Static copy of the JSON string held in the daily-event store; it is loaded on the first call
     * that finds a store and replaced after each write, so later calls skip reading the store.
     */
    public static String cachedData = null;

/**
 * Records today's date for a key that has not been seen before.
 * @param key  key
 * @return whether the date recorded for the key is today
 */
    public static boolean isFirstToday(String key) {
        PersistentValue<String> store = AppStore.getInstance().getDailyEventPrefs();
        if(store != null) {
            if(null == cachedData) {
                cachedData = store.getValue();
            }
            long unixtimestamp = System.currentTimeMillis();
            // Dates are compared as yyyy-MM-dd strings in the device's default time zone, so a
            // record made at 23:59 and a check at 00:01 count as different days.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = formatter.format(unixtimestamp);
            try {

                if(!TextUtils.isEmpty(cachedData)) {
                    JSONObject dates = new JSONObject(cachedData);
                    // optString yields an empty string for a missing key; an existing entry is
                    // never overwritten, so a key stored on one day returns false on every later
                    // day.
                    if(!dates.optString(key).isEmpty()) {
                        return dates.getString(key).equals(dateString);
                    } else {
                        dates.put(key, dateString);
                        store.setValue(dates.toString());
                        cachedData = dates.toString();
                        return true;
                    }
                } else {
                    JSONObject dates = new JSONObject();
                    dates.put(key, dateString);
                    store.setValue(dates.toString());
                    cachedData = dates.toString();
                    return true;
                }

            } catch(Exception ex) {
                Logger.logException(ex);
            }
        }

        return true;
    }

    /**
     *
     * @param prefix  key prefix
     * @param eventName event name
     * @return the daily result
     */
   public static DailyResult checkFirstDay(String prefix, String eventName) {
       EventRecorder eventRecorder=EventRecorder.getInstance();
        // With prefix "daily" and event "login" the key is "daily_login", while isFirstToday is
        // keyed by the event name alone.
        String key = String.format("%s_%s", prefix, eventName);
        boolean isTodaysFirstEvent = DailyEventChecker.isFirstToday(eventName);
        String lastTime = EventTimeStore.getEventTimes().get(key);

        if(lastTime == null) {
            eventRecorder.track("first_day_events", key);
        }

        // not set before
        if(lastTime == null) {
            eventRecorder.record(key);
            return new DailyResult(isTodaysFirstEvent, true, true);
        }

        long unixtimestamp = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = formatter.format(unixtimestamp);
        // The stored time is read as epoch milliseconds; a non-numeric value throws
        // NumberFormatException out of this method.
        long lastRecordTimestamp = Long.parseLong(lastTime);
        String lastDateString = formatter.format(lastRecordTimestamp);

        // shouldReport stays true only when the last recorded time falls on today's date.
        if(dateString.equals(lastDateString)) {
            return new DailyResult(isTodaysFirstEvent, false, true);
        } else {
            return new DailyResult(isTodaysFirstEvent, false, false);
        }
    }

    public static class DailyResult {
        /**
         * Static, so each constructor call overwrites the value read through every instance and
         * through getIsFirstDay.
         */
        public static boolean isFirstDay = true;
        public boolean isNewRecord = true;
        public boolean shouldReport = true;

        public DailyResult(boolean isFirstDay, boolean isNewRecord, boolean shouldReport) {
            DailyResult.isFirstDay = isFirstDay;
            this.isNewRecord = isNewRecord;
            this.shouldReport = shouldReport;
        }

        public static boolean getIsFirstDay() {
            return isFirstDay;
        }

        public boolean getShouldReport() {
            return shouldReport;
        }

        public boolean getIsNewRecord() {
            return isNewRecord;
        }
    }
}
