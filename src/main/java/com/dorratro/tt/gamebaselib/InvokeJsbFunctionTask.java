/*
 * Holds the names and param of one engine call together with the LiveData that will receive its
 * result, so that GameJsbHelper can pass it as a zero-argument function to the run environment or
 * invoke it inline. Running it reads the engine delegate at that moment, logs before and after the
 * call, and turns the reply text into an InvokeJsbResult. The caller creates the LiveData and
 * keeps the reference to it; this task only writes to it.
 */
package com.dorratro.tt.gamebaselib;

import androidx.lifecycle.MutableLiveData;

import bridge.jsb.RoomCallbacks;
import bridge.jsb.InvokeJsbResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/* Runs one JS bridge call on the engine delegate and posts the parsed outcome to the result holder. */
public final class InvokeJsbFunctionTask extends Lambda<Unit> implements Function0<Unit> {
    public final MutableLiveData result;
    public final String methodName;
    public final String moduleName;
    public final String param;
    public final String secondModuleName;

    public InvokeJsbFunctionTask(String moduleName, String secondModuleName, String methodName, String param, MutableLiveData result) {
        // Arity 0 for the Kotlin Lambda base, matching Function0.
        super(0);
        this.moduleName = moduleName;
        this.secondModuleName = secondModuleName;
        this.methodName = methodName;
        this.param = param;
        this.result = result;
    }

    @Override
    public Unit invoke() {
        invokeJsb();
        return Unit.INSTANCE;
    }

    public final void invokeJsb() {
        String reply;
        Function1<String, Unit> log = GameJsbHelper.INSTANCE.getLog();
        if (log != null) {
            log.invoke("invokeJsbFunction moduleName:" + this.moduleName + ", secondModuleName:" + this.secondModuleName + ", methodName:" + this.methodName + ", param:" + this.param);
        }
        // The delegate is read when the task runs, not when it was built, so a delegate removed in
        // between gives a null reply and a failed result.
        RoomCallbacks roomCallbacks = GameJsbHelper.gameEngineJsbDelegate;
        if (roomCallbacks != null) {
            reply = roomCallbacks.invokeJsbFunction(this.moduleName, this.secondModuleName, this.methodName, this.param);
        } else {
            reply = null;
        }
        Function1<String, Unit> resultLog = GameJsbHelper.INSTANCE.getLog();
        if (resultLog != null) {
            resultLog.invoke("runResult: " + reply);
        }
        // A missing delegate or a null reply posts a failure with an empty message.
        if (reply == null) {
            this.result.postValue(new InvokeJsbResult(false, ""));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(reply);
            // Success requires "code" equal to 0; a missing code defaults to -100 and counts as
            // failure. For example, code 0 with result "abc" posts (true, "abc"); code 2 with
            // errMsg "x" posts (false, "x"); no code at all posts (false, "").
            if (jsonObject.optInt("code", -100) == 0) {
                MutableLiveData resultData = this.result;
                String resultText = jsonObject.optString("result");
                Intrinsics.checkNotNullExpressionValue(resultText, "jsonObject.optString(\"result\")");
                resultData.postValue(new InvokeJsbResult(true, resultText));
            } else {
                MutableLiveData resultData = this.result;
                String errMsg = jsonObject.optString("errMsg");
                Intrinsics.checkNotNullExpressionValue(errMsg, "jsonObject.optString(\"errMsg\")");
                resultData.postValue(new InvokeJsbResult(false, errMsg));
            }
        } catch (Exception e) {
            this.result.postValue(new InvokeJsbResult(false, ""));
        }
    }
}
