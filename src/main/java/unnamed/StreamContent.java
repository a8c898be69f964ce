package unnamed;

import java.io.InputStream;

/**
 * The content WrappedStream wraps: its stream, content type and headers.
 */
interface StreamContent {

    InputStream openStream();

    String getContentType();

    String[] getHeaders();
}
