/*
 * Copy-success report event carrying a type and a fromFunction value, which are set by chained
 * setters and written out with the event name by toJson.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 复制成功
 */
public class BallCopySuccessEvent extends ReportEvent {

    public String type;

    public String fromFunction;

    @Override
    public String getName() {
        return "float_voiceball_copy_success";
    }

    /**
     * Reads the fields at call time; on a JSONException the trace is printed and the partly built
     * JSON is returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
            json.put("fromFunction", fromFunction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns this so calls can be chained.
     */
    public BallCopySuccessEvent setType(String type) {
        this.type = type;
        return this;
    }

    public BallCopySuccessEvent setFromFunction(String fromFunction) {
        this.fromFunction = fromFunction;
        return this;
    }
}
