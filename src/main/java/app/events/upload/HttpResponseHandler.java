package app.events.upload;

import android.os.Build;

import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Handles HTTP responses and dispatches them to the success, redirect and failure callbacks.
 *
 */

public abstract class HttpResponseHandler<R, T> {
    /**
     * The map of the response headers.
     */
    public Map<String, List<String>> responseHeaders;

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        return readStreamFully(inputStream);
    }

    /**
     * Reads until end of stream in 8 KB chunks and holds the whole body in memory; the stream is
     * left open for the caller to close.
     */
    public static byte[] readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBufferStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024 * 8];
        int count;

        while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
            byteBufferStream.write(buffer, 0, count);
        }

        byteBufferStream.flush();

        return byteBufferStream.toByteArray();
    }

    /**
     * Invoked when the connection has been established.
     *
     * @param response          the response received.
     * @param isRedirect        whether the request is already the retry after a redirect.
     */
    public void onConnected(R response, boolean isRedirect) {
        /*default do nothing*/
    }

    /**
     * Invoked when the request succeeded.
     *
     * @param httpCode the http response code.
     * @param data     the response data.
     */
    public abstract void onSuccess(int httpCode, T data);

    /**
     * Invoked when the connection has been redirect. This method will handle a connection for data
     * sending.
     *
     * @param httpCode   the http response code.
     * @param url        the new url for redirection.
     * @param isRedirect whether the request is already the retry after a redirect.
     */
    public abstract void onRedirect(int httpCode, String url, boolean isRedirect);

    /**
     * Invoked when the connection failed. This method will handle a connection return.
     *
     * @param httpCode         the http returned code.
     * @param failResponseData the response data.
     */
    public abstract void onFailure(int httpCode, String failResponseData);

    /**
     * The {@link HttpResponseHandler} implementation for
     * {@link HttpURLConnection} based http clients.
     */
    public static abstract class HttpUrlConnectionHandler extends
            HttpResponseHandler<HttpURLConnection, String> {

        /**
         * Reads the response of the given connection and dispatches it to the callbacks.
         *
         * @param response          the connection.
         * @param isRedirect        whether the request is already the retry after a redirect.
         */
        public void handleConnection(HttpURLConnection response, boolean isRedirect) {
            // check whether connection is null
            if (response == null) {
                // A null connection is reported through onFailure as RESPONSE_IS_NULL rather than
                // thrown.
                final UploadError error = UploadError.RESPONSE_IS_NULL;
                onFailure(error.getCode(), error.getReason());
                return;
            }

            // Starts as the undefined code so failures before the status is read still report a
            // code.
            int responseCode = UploadError.RESPONSE_ERROR_UNDEFINED.getCode();
            try {

                onConnected(response, isRedirect);
                responseCode = response.getResponseCode();

                responseHeaders = response.getHeaderFields();

                // For redirects the body is not read, and the URL passed on is null when no
                // Location header is present.
                if (NetworkUtils.isRedirectCode(responseCode)) {
                    onRedirect(responseCode,
                            NetworkUtils.resolveRedirectUrl(response, response.getURL().toString()),
                            isRedirect);
                } else {
                    InputStream inputStream = null;
                    try {
                        //generate input stream
                        inputStream = response.getInputStream();
                    } catch (FileNotFoundException ffeNotFoundException) {
                        // HttpURLConnection throws FileNotFoundException for error statuses such
                        // as 404, so the body comes from the error stream; if that is null too,
                        // reading fails and is reported below as RESPONSE_ERROR_UNDEFINED.
                        inputStream = response.getErrorStream();
                        Logger.logException(ffeNotFoundException);
                    }

                    String responseData;
                    byte[] responseBytes;
                    try {
                        responseBytes = readBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    // StandardCharsets exists only from API 19, so older releases decode by
                    // charset name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        responseData = new String(responseBytes, "UTF-8");
                    } else {
                        responseData = new String(responseBytes, StandardCharsets.UTF_8);
                    }

                    // Only 2xx counts as success; every other status goes to onFailure together
                    // with its body.
                    if (responseCode >= 200 && responseCode < 300) {
                        onSuccess(responseCode, responseData);
                    } else {
                        onFailure(responseCode, responseData);
                    }
                }
            } catch (IOException ioException) {
                // Reports the status already read, or the undefined code if reading failed before
                // it.
                onFailure(responseCode, UploadError.RESPONSE_BUFF_READ_EXCEPTION.getReason());
                Logger.logException(ioException);
            } catch (Exception e) {
                // Runtime exceptions thrown by onSuccess or onFailure also land here, so a handler
                // may receive a second onFailure call.
                onFailure(responseCode, UploadError.RESPONSE_ERROR_UNDEFINED.getReason());
                Logger.logException(e);
            }
        }
    }
}
