// Stand-in for Huawei HMS Push Kit: BaseException, an error with an HMS error code.
package com.huawei.hms.push;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
