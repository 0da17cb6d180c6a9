// Stand-in for the small NanoHTTPD 1.x web server that the player SDK embeds (under obfuscated
// member names) to serve downloaded playlists and segments; it is not served in that form by any
// registry. A small working replacement with the members ConnectionAcceptor and
// SizedFileInputStream use: it answers GET and HEAD with the files under its root directory, on the
// loopback address only.
package com.drataza.downloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class NanoHTTPD {
    /** The listening socket; ConnectionAcceptor accepts on it until stop() closes it. */
    final ServerSocket d;
    private final File rootDir;

    public NanoHTTPD(int port, File rootDir) throws IOException {
        this.rootDir = rootDir.getCanonicalFile();
        // Binds the loopback address only, whereas NanoHTTPD 1.x opens its ServerSocket on all
        // interfaces.
        d = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new ConnectionAcceptor(this), "NanoHTTPD");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        d.close();
    }

    private static String mimeType(String name) {
        if (name.endsWith(".m3u8") || name.endsWith(".m3u")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** One HTTP session: reads the request on its own thread, answers it and closes the socket. */
    final class a_2 implements Runnable {
        private final Socket socket;

        a_2(Socket socket) {
            this.socket = socket;
            Thread session = new Thread(this, "NanoHTTPD session");
            session.setDaemon(true);
            session.start();
        }

        @Override
        public void run() {
            try (Socket s = socket) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = String.valueOf(in.readLine()).split(" ");
                // Headers are read and dropped, so a Range request still gets the whole file with
                // 200, unlike NanoHTTPD's file serving, which answers a range with 206 Partial
                // Content.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // headers are not needed to serve a file
                }
                OutputStream out = s.getOutputStream();
                // Methods other than GET and HEAD get 405 here, whereas NanoHTTPD hands every
                // method to serve().
                if (request.length < 2 || !(request[0].equals("GET") || request[0].equals("HEAD"))) {
                    reply(out, "405 Method Not Allowed");
                    return;
                }
                String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
                File file = new File(rootDir, path).getCanonicalFile();
                if (!file.toPath().startsWith(rootDir.toPath())) {
                    reply(out, "403 Forbidden");
                } else if (!file.isFile()) {
                    reply(out, "404 Not Found");
                } else {
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + mimeType(file.getName()) + "\r\nContent-Length: "
                            + file.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    if (request[0].equals("GET")) {
                        try (InputStream data = new SizedFileInputStream(NanoHTTPD.this, file, file.length())) {
                            byte[] buffer = new byte[16384];
                            for (int n = data.read(buffer); n > 0; n = data.read(buffer)) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    out.flush();
                }
            } catch (IOException ignored) {
                // the client went away
            }
        }

        private void reply(OutputStream out, String status) throws IOException {
            out.write(("HTTP/1.0 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }
}
