/*
 * Report event for a tab click; toJson writes the event name and the type stored by setType.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * tab被点击
 */
public class BallTabClickEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_tab_click";
    }

    /**
     * The output reflects fields at call time; a JSONException is printed, not rethrown.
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

    public BallTabClickEvent setType(String type) {
        this.type = type;
        return this;
    }
}
