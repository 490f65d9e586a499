/*
 * Tracks one gRPC call for logging. Its identity (channel, call id, path, method type), start time
 * and timeout are fixed at creation, while byte counters, response headers, final status, trailers
 * and timing fill in as the call progresses. Callers add byte sizes as messages pass, set headers
 * when they arrive, then call complete with the status and trailers, which also stamps the end
 * time and duration. describe and its cancel and close variants render the current state as one
 * log line, printing null for parts not yet filled.
 */
package app.grpc;

import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RequestRecord {
    public final int channelId;
    public final String path;
    public final int callId;
    public final Date requestTime;
    public final MethodDescriptor.MethodType type;
    public int timeout;
    public int sendByteSize;
    public int receiveByteSize;
    public Metadata headers;
    public Status status;
    public Metadata trailers;
    public Date endTime;
    public Long duration;

    /**
     * Applies defaults by mask bit: 0x40 sendByteSize, 0x80 receiveByteSize, 0x100 headers, 0x200
     * status, 0x400 trailers, 0x800 endTime, 0x1000 duration. A set bit replaces the passed value
     * with 0 or null. Bits below 0x40 are not checked, so the first six arguments always pass
     * through unchanged.
     */
    public RequestRecord(int channelId, String path, int callId, Date requestTime, MethodDescriptor.MethodType type,
            int timeout, int sendByteSize, int receiveByteSize, Metadata headers, Status status, Metadata trailers,
            Date endTime, Long duration, int mask, DefaultConstructorMarker marker) {
        this(channelId, path, callId, requestTime, type, timeout, (mask & 0x40) != 0 ? 0 : sendByteSize,
                (mask & 0x80) != 0 ? 0 : receiveByteSize, (mask & 0x100) != 0 ? null : headers,
                (mask & 0x200) != 0 ? null : status, (mask & 0x400) != 0 ? null : trailers,
                (mask & 0x800) != 0 ? null : endTime, (mask & 0x1000) != 0 ? null : duration);
    }

    public RequestRecord(int channelId, String path, int callId, Date requestTime, MethodDescriptor.MethodType type,
            int timeout) {
        // 0x1FC0 sets every bit from 0x40 through 0x1000, so a new record starts with both byte
        // counters at 0 and all response fields null.
        this(channelId, path, callId, requestTime, type, timeout, 0, 0, null, null, null, null, null, 0x1FC0, null);
    }

    public RequestRecord(
            int channelId,
            String path,
            int callId,
            Date requestTime,
            MethodDescriptor.MethodType type,
            int timeout,
            int sendByteSize,
            int receiveByteSize,
            Metadata headers,
            Status status,
            Metadata trailers,
            Date endTime,
            Long duration) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(requestTime, "requestTime");
        Intrinsics.checkNotNullParameter(type, "type");
        this.channelId = channelId;
        this.path = path;
        this.callId = callId;
        this.requestTime = requestTime;
        this.type = type;
        this.timeout = timeout;
        this.sendByteSize = sendByteSize;
        this.receiveByteSize = receiveByteSize;
        this.headers = headers;
        this.status = status;
        this.trailers = trailers;
        this.endTime = endTime;
        this.duration = duration;
    }

    public final void addReceiveByteSize(int size) {
        this.receiveByteSize += size;
    }

    public final void addSendByteSize(int size) {
        this.sendByteSize += size;
    }

    public final String describeCancel() {
        return "cancel by client, " + describe();
    }

    public final String describeClose() {
        return "close by client, " + describe();
    }

    /**
     * Duration is end minus start in milliseconds. For example, a requestTime of 1000 ms and an
     * end of 2250 ms gives 1250.
     */
    public final void markEnd() {
        this.endTime = Calendar.getInstance().getTime();
        this.duration = Long.valueOf(this.endTime.getTime() - this.requestTime.getTime());
    }

    public final void setHeaders(Metadata metadata) {
        this.headers = metadata;
    }

    public final void complete(Status status, Metadata trailers) {
        this.status = status;
        this.trailers = trailers;
        markEnd();
    }

    public final String describe() {
        String serviceTime;
        // The service-time value is read from the response headers, not the trailers, so it stays
        // null until setHeaders has supplied headers that carry that key.
        Metadata.Key<String> serviceTimeKey = Metadata.Key.of("x-envoy-upstream-service-time", Metadata.ASCII_STRING_MARSHALLER);
        Metadata metadata = this.headers;
        if (metadata == null || (serviceTime = metadata.get(serviceTimeKey)) == null) {
                serviceTime = null;
        }
        // Only the request time is formatted, as hours, minutes, seconds and milliseconds in the
        // default locale. Status and duration print as null until complete has run.
        return "send request, callId: " + this.callId + ", channelId: " + this.channelId + ", path: " + this.path + ", timeout: " + this.timeout + ", status: " + this.status + ", requestTime: " + new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(this.requestTime) + ", sendByteSize: " + this.sendByteSize + ", receiveByteSize: " + this.receiveByteSize + ", duration: " + this.duration + ", x-envoy-upstream-service-time: " + serviceTime;
    }
}
