/*
 * Checked exception with no message, fields or constructors beyond the default.
 */
package com.example.image_compress.exception;

public final class CompressError extends Exception {
}
