/*
 * Copy-click report event: toJson writes the fixed event name with the type and fromFunction
 * fields that callers fill through chained setters.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 复制点击
 */
public class BallCopyClickEvent extends ReportEvent {

    public String type;

    public String fromFunction;

    @Override
    public String getName() {
        return "float_voiceball_copy_click";
    }

    /**
     * Builds the payload from the current field values; a JSONException is printed and the keys
     * added before it are still returned.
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
     * Returns this so setters can be chained before toJson.
     */
    public BallCopyClickEvent setType(String type) {
        this.type = type;
        return this;
    }

    public BallCopyClickEvent setFromFunction(String fromFunction) {
        this.fromFunction = fromFunction;
        return this;
    }
}
