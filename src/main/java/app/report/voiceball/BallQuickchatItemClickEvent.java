/*
 * Report event for a click on a quickchat item. It carries up to nine values: the item's strings,
 * an int state and who sent it. Callers set these through setters that each return this, then call
 * toJson, which writes every field under its own key.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatItemClickEvent extends ReportEvent {

    public String extStr;

    public String commentId;

    public int state;

    public String type;

    public String extState;

    public String sendUid;

    public String roleType;

    public String location;

    public String mineType;

    @Override
    public String getName() {
        return "float_voiceball_quickchat_item_click";
    }

    /**
     * Reads every field at call time; a JSONException is printed and the keys added before it
     * remain in the returned string.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("extStr", extStr);
            json.put("commentId", commentId);
            // state is a primitive, so 0 is written when no setter ran.
            json.put("state", state);
            json.put("type", type);
            // Written under the snake_case key ext_state, unlike the camelCase keys used for the
            // other fields.
            json.put("ext_state", extState);
            json.put("sendUid", sendUid);
            json.put("roleType", roleType);
            json.put("location", location);
            json.put("mineType", mineType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Each setter returns this, so a whole event can be built in one chained expression.
     */
    public BallQuickchatItemClickEvent setExtStr(String extStr) {
        this.extStr = extStr;
        return this;
    }

    public BallQuickchatItemClickEvent setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public BallQuickchatItemClickEvent setState(int state) {
        this.state = state;
        return this;
    }

    public BallQuickchatItemClickEvent setType(String type) {
        this.type = type;
        return this;
    }

    public BallQuickchatItemClickEvent setExtState(String extState) {
        this.extState = extState;
        return this;
    }

    public BallQuickchatItemClickEvent setSendUid(String sendUid) {
        this.sendUid = sendUid;
        return this;
    }

    public BallQuickchatItemClickEvent setRoleType(String roleType) {
        this.roleType = roleType;
        return this;
    }

    public BallQuickchatItemClickEvent setLocation(String location) {
        this.location = location;
        return this;
    }

    public BallQuickchatItemClickEvent setMineType(String mineType) {
        this.mineType = mineType;
        return this;
    }
}
