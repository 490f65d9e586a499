/*
 * Lists the error codes and Chinese reason texts used when an upload fails before or around the
 * HTTP exchange; every code is negative, so none matches an HTTP status.
 */
package app.events.upload;

public enum UploadError {
    RESPONSE_ERROR_UNDEFINED(-99999999, "未定义错误"),
    RESPONSE_IS_NULL(-100000, "http url connection 为空"),
    SERVER_URL_IS_NULL(-100001, "请求 URL 为空"),
    EVENT_LIST_IS_EMPTY(-100002, "事件列表为空"),
    RESPONSE_BUFF_READ_EXCEPTION(-100003, "读取返回数据异常"),
    HTTP_REQUEST_EXCEPTION(-100004, "网络请求发生异常");

    private final int code;
    private final String reason;

    UploadError(int code, String errMsg) {
        this.code = code;
        this.reason = errMsg;
    }

    public int getCode() {
        return this.code;
    }

    public String getReason() {
        return this.reason;
    }
}
