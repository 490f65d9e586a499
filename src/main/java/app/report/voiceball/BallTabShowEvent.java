/*
 * Report event for a tab being shown; it carries a type string and a state, which here is a
 * String, not an int.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallTabShowEvent extends ReportEvent {

    public String type;

    public String state;

    @Override
    public String getName() {
        return "float_voiceball_tab_show";
    }

    /**
     * Reads both fields at call time; a JSONException is printed and the partial JSON is returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns this so it can be chained with setType.
     */
    public BallTabShowEvent setState(String state) {
        this.state = state;
        return this;
    }

    public BallTabShowEvent setType(String type) {
        this.type = type;
        return this;
    }
}
