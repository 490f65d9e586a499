/*
 * Report event for showing the quickchat guide; its JSON holds only the event name.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatGuideShowEvent extends ReportEvent {

    @Override
    public String getName() {
        return "float_voiceball_quickchat_guide_show";
    }

    /**
     * The payload has a single key, the name fixed at construction.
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
