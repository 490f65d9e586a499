/*
 * A failed RunClientResult with a given code and message and empty result.
 */
package bridge.jsb;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult extends RunClientResult {
    public ErrorResult(int errCode, String errMsg) {
        super(errCode, errMsg, "");
        Intrinsics.checkNotNullParameter(errMsg, "errMsg");
    }
}
