package unnamed;

import java.io.InputStream;

/**
 * A stream with its length, content type and headers, as WrappedStream offers it.
 */
interface StreamSource {

    InputStream openStream();

    /** The length in bytes, or -1 when unknown. */
    long getContentLength();

    String getContentType();

    String[] getHeaders();
}
