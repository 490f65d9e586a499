/*
 * Builds IDs from current epoch milliseconds plus eight random digits, e.g. 1.23456789 × 1e8 gives
 * "23456789".
 */
package app.support;

public class IdGenerator {
    public static byte[] lock = new byte[0];

    public static String generateId() {
        long random;
        synchronized (lock) {
            random = (long) ((Math.random() + 1.0d) * 100000000.0d);
        }
        return System.currentTimeMillis() + String.valueOf(random).substring(1);
    }
}
