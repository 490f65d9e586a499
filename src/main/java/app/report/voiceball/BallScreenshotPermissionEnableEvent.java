/*
 * Report event for setting the screenshot permission; toJson writes the event name and the type
 * that setType stores.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 设置截图权限
 */
public class BallScreenshotPermissionEnableEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_screenshot_permission_enable";
    }

    /**
     * A JSONException is caught and printed, so a string is always returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public BallScreenshotPermissionEnableEvent setType(String type) {
        this.type = type;
        return this;
    }
}
