/*
 * Bullet-screen report event carrying a type string; toJson writes the name and the type.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BulletScreenEvent extends ReportEvent {

    public String type;

    /**
     * Returns null, so the name field filled at construction is null for this event.
     */
    @Override
    public String getName() {
        return null;
    }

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

    public BulletScreenEvent setType(String type) {
        this.type = type;
        return this;
    }
}
