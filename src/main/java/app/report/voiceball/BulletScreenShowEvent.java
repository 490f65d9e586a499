/*
 * Report event for the bullet screen being shown; it carries a type string set via setType.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

/**
 * 弹幕的显示
 */
public class BulletScreenShowEvent extends ReportEvent {

    public String type;

    @Override
    public String getName() {
        return "bullet_screen_show";
    }

    /**
     * A JSONException is caught and printed, so a string is always returned.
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

    public BulletScreenShowEvent setType(String type) {
        this.type = type;
        return this;
    }
}
