/*
 * Report event for the hide confirmation dialog; toJson writes the event name and the type that
 * setType stores.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 二次确认弹窗
 */
public class BallHideConfirmEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_hide_confirm";
    }

    /**
     * JSONException is caught and printed, so the caller always gets a string.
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

    public BallHideConfirmEvent setType(String type) {
        this.type = type;
        return this;
    }
}
