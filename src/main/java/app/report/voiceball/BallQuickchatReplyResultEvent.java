/*
 * Report event for the result of a quickchat reply. It carries the item's extStr and commentId,
 * the pressed button, the peer and the sender id. Setters return this for chaining, and toJson
 * writes the fields as they stand when it is called.
 */
package app.report.voiceball;

import org.json.JSONException;
import org.json.JSONObject;

import app.report.param.ReportEvent;

public class BallQuickchatReplyResultEvent extends ReportEvent {

    public String extStr;

    public String commentId;

    public String button;

    public String type;

    public String peerId;

    public String sendUid;


    @Override
    public String getName() {
        return "float_voiceball_quickchat_reply_result";
    }

    /**
     * Builds the JSON from the current fields; on a JSONException the trace is printed and the
     * keys written so far are returned.
     */
    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("extStr", extStr);
            json.put("commentId", commentId);
            json.put("button", button);
            json.put("type", type);
            // The peer id goes under the snake_case key peer_id, while its setter and field use
            // camelCase.
            json.put("peer_id", peerId);
            json.put("name", name);
            json.put("sendUid", sendUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public BallQuickchatReplyResultEvent setExtStr(String extStr) {
        this.extStr = extStr;
        return this;
    }

    public BallQuickchatReplyResultEvent setCommentId(String commentId) {
        this.commentId = commentId;
        return this;
    }

    public BallQuickchatReplyResultEvent setButton(String button) {
        this.button = button;
        return this;
    }

    /**
     * Returns this, like every setter here, so values can be chained.
     */
    public BallQuickchatReplyResultEvent setPeerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    public BallQuickchatReplyResultEvent setSendUid(String sendUid) {
        this.sendUid = sendUid;
        return this;
    }
}
