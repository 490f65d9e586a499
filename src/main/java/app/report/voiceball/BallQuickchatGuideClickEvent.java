/*
 * Report event for a click in the quickchat guide; it records which button was pressed.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatGuideClickEvent extends ReportEvent {

    public String button;

    @Override
    public String getName() {
        return "float_voiceball_quickchat_guide_click";
    }

    /**
     * Writes name and button; a JSONException is printed and the partial JSON is returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("button", button);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public BallQuickchatGuideClickEvent setButton(String button) {
        this.button = button;
        return this;
    }
}
