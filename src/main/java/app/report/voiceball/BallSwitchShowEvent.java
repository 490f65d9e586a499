/*
 * Report event for showing the bullet switch; it records an int state next to the event name.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallSwitchShowEvent extends ReportEvent {

    public int state;

    @Override
    public String getName() {
        return "float_voiceball_bullet_switch_show";
    }

    /**
     * state is a primitive, so 0 is written when setState never ran.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public BallSwitchShowEvent setState(int state) {
        this.state = state;
        return this;
    }
}
