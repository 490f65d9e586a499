/*
 * Report event for a quickchat class click; it carries one type string next to the event name.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatClassClickEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_quickchat_class_click";
    }

    /**
     * The output reflects the field values at call time; a JSONException is printed, not rethrown.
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

    public BallQuickchatClassClickEvent setType(String type) {
        this.type = type;
        return this;
    }
}
