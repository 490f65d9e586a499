/*
 * Report event for a quickchat item being shown; it records the item's extStr, commentId and type
 * next to the event name, all set through chained setters.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatItemShowEvent extends ReportEvent {

    public String extStr;

    public String commentId;

    public String type;

    @Override
    public String getName() {
        return "float_voiceball_quickchat_item_show";
    }

    /**
     * Reads the fields at call time; a JSONException is printed and the partly built JSON is
     * returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("extStr", extStr);
            json.put("commentId", commentId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns this for chaining.
     */
    public BallQuickchatItemShowEvent setExtStr(String extStr) {
        this.extStr = extStr;
        return this;
    }

    public BallQuickchatItemShowEvent setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public BallQuickchatItemShowEvent setType(String type) {
        this.type = type;
        return this;
    }
}
