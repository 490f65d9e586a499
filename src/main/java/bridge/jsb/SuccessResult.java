package bridge.jsb;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Success result with code 0 and an empty errMsg; result carries the payload.
 */
public final class SuccessResult extends RunClientResult {
    public SuccessResult(String result) {
        super(0, "", result);
        Intrinsics.checkNotNullParameter(result, "result");
    }

    // Default-argument constructor: result falls back to "" when bit 0 of the mask is set.
    public SuccessResult(String result, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : result);
    }
}
