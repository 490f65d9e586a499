/*
 * Outcome of a bridge call: a numeric code, an error message and a result string, none of them
 * null. toJson turns them into a JSON object for the caller.
 */
package bridge.jsb;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public class RunClientResult {
    public final int code;

    public final String errMsg;

    public final String result;

    /**
     * SuccessResult builds code 0 with an empty errMsg; ErrorResult builds a caller-given code
     * with an empty result.
     */
    public RunClientResult(int code, String errMsg, String result) {
        Intrinsics.checkNotNullParameter(errMsg, "errMsg");
        Intrinsics.checkNotNullParameter(result, "result");
        this.code = code;
        this.errMsg = errMsg;
        this.result = result;
    }

    public final String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", this.code);
        jsonObject.put("errMsg", this.errMsg);
        // result goes in as a JSON string, so a JSON payload held in it ends up nested as escaped
        // text, not as an object.
        jsonObject.put("result", this.result);
        String json = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(json, "jsonObject.toString()");
        return json;
    }

    public String toString() {
        return "RunClientFunctionResult(code=" + this.code + ", errMsg='" + this.errMsg + "', result='" + this.result + "')";
    }
}
