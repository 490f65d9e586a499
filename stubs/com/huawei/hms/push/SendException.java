// Stand-in for Huawei HMS Push Kit: SendException, the error of an upstream message.
package com.huawei.hms.push;

public class SendException extends BaseException {
    public SendException(int errorCode, String message) {
        super(errorCode, message);
    }
}
