/*
 * Runs one offline-download session end to end under Robolectric. It writes an HLS playlist under
 * a downloads folder, serves that folder with NanoHTTPD, and points the gateway at both the folder
 * and the server's port. It then checks five things: preparing without listeners throws; a prepare
 * with listeners reports an error through the error listener once the main looper runs, and start
 * is refused afterwards; the server answers files by their path under the root; nothing counts as
 * downloaded; and deleteData empties the root.
 */
package com.drataza.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The offline download gateway over the native core stand-in, and its local file server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HTTPStreamingGatewayTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Reading the status code makes the request happen at once, so the caller can check the
        // code or read the body from the returned connection.
        connection.getResponseCode();
        return connection;
    }

    @Test
    public void downloadIsRefusedForTheLicenceAndTheLocalServerServesTheDownloads() throws Exception {
        File root = new File(context.getFilesDir(), "downloads");
        File playlist = new File(root, "movie/index.m3u8");
        playlist.getParentFile().mkdirs();
        // A minimal playlist that names one segment; the segment file itself is never written,
        // which the 404 check below relies on.
        Files.write(playlist.toPath(), "#EXTM3U\n#EXTINF:10,\nseg0.ts\n".getBytes(StandardCharsets.UTF_8));
        NanoHTTPD server = new NanoHTTPD(0, root);

        HTTPStreamingGateway gateway = new HTTPStreamingGateway(context);
        gateway.setDownloadRootPath(root.getPath());
        gateway.setLocalServerPort(server.d.getLocalPort());
        String local = gateway.getLocalServerUrl();
        // The local URL ends in a slash, so paths relative to the download root are added straight
        // onto it.
        assertEquals("http://127.0.0.1:" + server.d.getLocalPort() + "/", local);

        // A download prepared without its listeners is refused before the native side.
        assertThrows(IllegalStateException.class, gateway::asyncPrepare);
        int[] error = new int[2];
        // The prepared listener writes -1 into the same slot as the error code, so a prepare that
        // completed after the error would fail the code check below.
        gateway.setOnPreparedListener(gw -> error[0] = -1);
        gateway.setOnInfoListener((gw, what, extra) -> true);
        gateway.setOnErrorListener((gw, what, extra) -> {
            error[0] = what;
            error[1] = extra;
            return true;
        });
        gateway.setUri("https://stream.example/vod/movie/index.m3u8");
        gateway.asyncPrepare();
        // The listener values are checked only after the paused main looper has run, which is how
        // the gateway's callbacks get delivered here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HTTPStreamingGateway.DOWNLOADER_ERROR_UNKNOWN, error[0]);
        assertEquals(8006, error[1]);
        // Even after the failed prepare, the gateway still refuses to start.
        assertThrows(IllegalStateException.class, gateway::start);

        // The local server hands out what lies under the download root, by its local URL.
        HttpURLConnection served = get(local + "movie/index.m3u8");
        assertEquals(200, served.getResponseCode());
        // An .m3u8 file is served with the HLS playlist media type, and its body must match the
        // bytes written above.
        assertEquals("application/vnd.apple.mpegurl", served.getContentType());
        try (InputStream in = served.getInputStream()) {
            assertEquals("#EXTM3U\n#EXTINF:10,\nseg0.ts\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // seg0.ts is only named inside the playlist, so the server reports it as missing.
        assertEquals(404, get(local + "movie/seg0.ts").getResponseCode());

        // Nothing was downloaded: no URLs, tracks or qualities, while the settings are taken.
        gateway.setDRMLicenseAcquisitionUrl(local + "licence");
        gateway.selectQuality(800000);
        assertEquals(0, HTTPStreamingGateway.getDownloadedURLs(root.getPath()).length);
        assertNull(gateway.getAudioTracks());
        assertNull(gateway.getSubtitleTracks());
        // With no qualities known, index 0 is out of range.
        assertThrows(IllegalArgumentException.class, () -> gateway.getBitrateByIndex(0));
        // Deleting the data empties the download root.
        gateway.deleteData();
        // root.list() would be null if the folder itself were gone, so this also shows the root is
        // kept while its contents are deleted.
        assertEquals(0, root.list().length);
        assertEquals(404, get(local + "movie/index.m3u8").getResponseCode());
        server.stop();
    }
}
