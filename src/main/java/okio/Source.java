/*
 * Contract for a closeable byte source that reads into a Buffer sink, given a byte count, and
 * exposes a Timeout.
 */
package okio;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    @Override
    void close() throws IOException;

    long read(Buffer sink, long byteCount);

    Timeout timeout();
}
