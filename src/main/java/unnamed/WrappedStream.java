/*
 * Exposes a StreamContent as a StreamSource, passing the stream, content type and headers straight
 * through while always reporting a content length of -1.
 */
package unnamed;

import java.io.InputStream;

class WrappedStream implements StreamSource {

    private final StreamContent source;

    public WrappedStream(StreamContent source) {
        super();
        this.source = source;
    }

    @Override
    public InputStream openStream() {
        return source.openStream();
    }

    @Override
    public long getContentLength() {
        return -1;
    }

    @Override
    public String getContentType() {
        return source.getContentType();
    }

    @Override
    public String[] getHeaders() {
        return source.getHeaders();
    }
}
