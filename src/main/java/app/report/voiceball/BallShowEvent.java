/*
 * Report event for the ball being shown; its JSON holds only the event name.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallShowEvent extends ReportEvent {

    @Override
    public String getName() {
        return "float_voiceball_show";
    }

    /**
     * The payload has one key, the name fixed at construction.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
