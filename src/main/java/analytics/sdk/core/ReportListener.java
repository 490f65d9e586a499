package analytics.sdk.core;

import org.json.JSONObject;

/**
 * Told of every report the SDK makes: {"data": the event as JSON text, "reportType", "trackId"}.
 */
public interface ReportListener {
    void onReport(JSONObject reportInfo);
}
