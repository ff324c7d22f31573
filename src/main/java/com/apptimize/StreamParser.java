package com.apptimize;

import java.io.InputStream;

/*
 * Parses an input stream into a value of type T.
 */
abstract class StreamParser<T> {
    final ResourceLoader owner;

    StreamParser(ResourceLoader owner) {
        super();

        this.owner = owner;
        this.cacheKey = null;
        this.etag = null;
        this.localPath = null;
        this.remoteUrl = null;
    }

    /* Parses the input stream and returns the parsed type. */
    public abstract T parse(InputStream body);

    public String cacheKey;

    public String etag;

    public String localPath;

    public String remoteUrl;
}
