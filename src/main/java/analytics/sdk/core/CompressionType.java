/*
 * Names three compression choices: no compression, zlib or gzip.
 */
package analytics.sdk.core;

public enum CompressionType {
    NONE,
    ZLIB,
    GZIP
}
