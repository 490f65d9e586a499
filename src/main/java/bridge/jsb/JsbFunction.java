/*
 * Handler for one named method of a JsbModule, returning a RunClientResult.
 */
package bridge.jsb;

import org.json.JSONException;

public interface JsbFunction {
    RunClientResult invoke(String param, int callbackId, String jsbDelegateParam) throws JSONException;
}
