/*
 * Report event for showing the quickchat class page; it carries one type string, set via setType.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatClasspageShowEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_quickchat_classpage_show";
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

    public BallQuickchatClasspageShowEvent setType(String type) {
        this.type = type;
        return this;
    }
}
