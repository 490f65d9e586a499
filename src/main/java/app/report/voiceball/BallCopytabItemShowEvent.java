/*
 * Report event for a copytab item being shown; it records a peer id and an int state next to the
 * event name.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallCopytabItemShowEvent extends ReportEvent {

    public String peerId;

    public int state;

    @Override
    public String getName() {
        return "float_voiceball_copytab_item_show";
    }

    /**
     * On a JSONException the trace is printed and the partly built JSON is still returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("peerId", peerId);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public BallCopytabItemShowEvent setPeerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    /**
     * state is a primitive, so 0 is written when it is never set.
     */
    public BallCopytabItemShowEvent setState(int state) {
        this.state = state;
        return this;
    }
}
