/*
 * Wraps a FileInputStream so that available() reports a length fixed at construction rather than
 * asking the open file.
 */
package com.drataza.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// File stream that reports a fixed length as available.
final class SizedFileInputStream extends FileInputStream {

    SizedFileInputStream(NanoHTTPD server, File file, long length)
            throws FileNotFoundException {
        super(file);
        this.server = server;
        this.length = length;
    }

    @Override
    public final int available() throws IOException {
        // The stored length is returned no matter how much has been read, so a stream built with
        // 500 still reports 500 after 200 bytes are consumed.
        return (int) length;
    }

    final NanoHTTPD server;
    final long length;

}
