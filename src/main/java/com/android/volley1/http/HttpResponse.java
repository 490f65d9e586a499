/*
 * Holds an HTTP response's status, headers, content metadata and body stream, and can cross
 * process or component boundaries as an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: headers, status code, status message, content type,
 * encoding, length. The body stream is never parceled, so an instance rebuilt through CREATOR has
 * null content.
 */
package com.android.volley1.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.HashMap;

public class HttpResponse implements Parcelable {
    /**
     * Not written to the parcel; only the instance that was given the stream holds it.
     */
    public InputStream content;
    public String contentType;
    public long contentLength;
    public String encoding;
    public HashMap<String, String> headers;
    public int statusCode;
    public String statusMessage;

    public HttpResponse() {
    }

    public HttpResponse(Parcel parcel) {
        // The headers map travels as a serialized object and is cast back without a type check; a
        // null map written on the other side reads back as null.
        headers = (HashMap) parcel.readSerializable();
        statusCode = parcel.readInt();
        statusMessage = parcel.readString();
        contentType = parcel.readString();
        encoding = parcel.readString();
        contentLength = parcel.readLong();
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public InputStream getContent() {
        return content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setContentLength(long length) {
        contentLength = length;
    }

    public void setEncoding(String value) {
        encoding = value;
    }

    public void setHeaders(HashMap<String, String> map) {
        headers = map;
    }

    public void setContent(InputStream stream) {
        content = stream;
    }

    public void setStatusMessage(String message) {
        statusMessage = message;
    }

    public void setStatusCode(int value) {
        statusCode = value;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no special content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<HttpResponse> CREATOR = new Parcelable.Creator<HttpResponse>() {
        @Override
        public HttpResponse createFromParcel(Parcel source) {
            return new HttpResponse(source);
        }

        @Override
        public HttpResponse[] newArray(int size) {
            return new HttpResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly; changing one side alone makes every
        // later field read the wrong value.
        dest.writeSerializable(headers);
        dest.writeInt(statusCode);
        dest.writeString(statusMessage);
        dest.writeString(contentType);
        dest.writeString(encoding);
        dest.writeLong(contentLength);
    }
}
