/*
 * Immutable value that pairs a success flag with a result string, and compares, hashes and prints
 * by those two fields.
 */
package bridge.jsb;

import kotlin.jvm.internal.Intrinsics;

public final class InvokeJsbResult {
    public final boolean isSuccess;

    public final String result;

    public InvokeJsbResult(boolean isSuccess, String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        this.isSuccess = isSuccess;
        this.result = result;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if ((other instanceof InvokeJsbResult) && this.isSuccess == ((InvokeJsbResult) other).isSuccess && Intrinsics.areEqual(this.result, ((InvokeJsbResult) other).result)) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The flag counts as 1 or 0, is times 31, and the result's hash is added, so two objects
        // that are equal under equals always hash alike.
        return ((this.isSuccess ? 1 : 0) * 31) + (this.result != null ? this.result.hashCode() : 0);
    }

    public String toString() {
        return "InvokeJsbFunctionResult(isSuccess=" + this.isSuccess + ", result=" + this.result + ')';
    }
}
