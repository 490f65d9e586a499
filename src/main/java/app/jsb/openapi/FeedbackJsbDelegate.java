/*
 * Answers two bridge calls. runFunction returns the combined list of supported function names as a
 * JSON array string. handleFeedback logs the feedback and forwards its payload to Flutter.
 */
package app.jsb.openapi;

import bridge.jsb.RunClientResult;
import bridge.jsb.SuccessResult;
import game.flutter.AndroidToFlutter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;

public final class FeedbackJsbDelegate extends JsbModuleBase {
    @Override
    public RunClientResult runFunction(String param, int callbackId, String jsbDelegateParam) {
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(jsbDelegateParam, "jsbDelegateParam");
        List<String> functionList = JsbFunctionRegistry.INSTANCE.getFunctionList();
        // The registry list is built only once, so this JSON string is the same on every call
        // after the first.
        String jsArr = new JSONArray(functionList).toString();
        Intrinsics.checkNotNullExpressionValue(jsArr, "jsArr.toString()");
        return new SuccessResult(jsArr);
    }

    @Override
    public RunClientResult handleFeedback(String param, int callbackId, String jsbDelegateParam) throws JSONException {
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(jsbDelegateParam, "jsbDelegateParam");
        log("TTChatGameSDKModule feedback:" + param + "," + callbackId + "," + jsbDelegateParam);
        // Only param reaches Flutter. callbackId and jsbDelegateParam appear only in the log line.
        AndroidToFlutter.INSTANCE.sendFeedback(param);
        return new SuccessResult(null, 1, null);
    }
}
