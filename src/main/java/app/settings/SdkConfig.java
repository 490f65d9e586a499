/*
 * Holds upload settings: batch size, flush interval, page size, app key and server URL. Setters
 * clamp the numeric values into fixed ranges. Field defaults are assigned directly and do not pass
 * through those bounds.
 */
package app.settings;

public class SdkConfig {
    public int maxRecords = 50000;
    public int flushBulkSize = 50;
    public int intervalSeconds = 10;
    public int pageSize = 100;
    public String appKey;

    public String serverUrl;

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    /**
     * Converts seconds to milliseconds, so the default of 10 gives 10000.
     */
    public int getIntervalMillis() {
        return intervalSeconds * 1000;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Clamps to the range 10 to 200, so 5 becomes 10 and 500 becomes 200. setPageSize uses the
     * same bounds.
     */
    public void setFlushBulkSize(int flushBulkSize) {
        if (flushBulkSize > 200) {
            this.flushBulkSize = 200;
        } else {
            this.flushBulkSize = Math.max(flushBulkSize, 10);
        }
    }

    /**
     * Clamps to 5 to 60 seconds, which keeps getIntervalMillis between 5000 and 60000.
     */
    public void setIntervalSeconds(int intervalSeconds) {
        if (intervalSeconds > 60) {
            this.intervalSeconds = 60;
        } else {
            this.intervalSeconds = Math.max(intervalSeconds, 5);
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPageSize(int pageSize) {
        if (pageSize > 200) {
            this.pageSize = 200;
        } else {
            this.pageSize = Math.max(pageSize, 10);
        }
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
