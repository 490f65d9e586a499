/*
 * Receives a failed upload's code, response headers, error text and request headers.
 */
package app.events.upload;

import java.util.List;
import java.util.Map;

public abstract class UploadListener {
    public abstract void onResponse(int responseCode, Map<String, List<String>> responseHeaders, String exception, Map<String, String> requestHeaders);
}
