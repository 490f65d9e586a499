/*
 * Report event for a quickchat red dot being shown; it writes the event name and fromFunction.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class QuickchatRebdotShowEvent extends ReportEvent {

    /**
     * Defaults to "voiceball" and has no setter; callers may still reassign the public field.
     */
    public String fromFunction = "voiceball";

    @Override
    public String getName() {
        return "quickchat_rebdot_show";
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("fromFunction", fromFunction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
