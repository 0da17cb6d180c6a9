package com.drataza.downloader;

import java.io.IOException;

// Accepts incoming connections and hands each one to a new session.
final class ConnectionAcceptor implements Runnable {

    /**
     * Runs the accept loop for the given server's socket.
     */
    ConnectionAcceptor(NanoHTTPD server) {
        this.server = server;
    }

    @Override
    public final void run() {
        // Loops until accept throws, for example when the socket is closed, then exits quietly.
        try {
            while (true) {
                // Each accepted socket is handed to a new a_2 instance bound to the server.
                server.new a_2(server.d.accept());
            }
        } catch (IOException ignored) {
        }
    }

    final NanoHTTPD server;
}
