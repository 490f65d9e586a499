/*
 * Report event for a screenshot button click; it carries a type string and an int state, both set
 * via chained setters.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 截图按钮点击
 */
public class BallScreenshotClickEvent extends ReportEvent {

    public String type;

    public int state;

    @Override
    public String getName() {
        return "float_voiceball_screenshot_click";
    }

    /**
     * state is always written, as 0 if never set; a JSONException is printed, not rethrown.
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

    public BallScreenshotClickEvent setType(String type) {
        this.type = type;
        return this;
    }

    public BallScreenshotClickEvent setState(int state) {
        this.state = state;
        return this;
    }
}
