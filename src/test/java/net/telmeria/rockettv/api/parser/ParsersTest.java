package net.telmeria.rockettv.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.telmeria.rockettv.model.PlaybackResponse;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parsers that turn the backend's replies into the app's models. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParsersTest {

    @Test
    public void tuningReplyGivesTheStreamOrTheErrorCode() throws Exception {
        PlaybackResponse ok = ResponseParser2.parseResponse("{\"success\":true,\"url\":\"http://127.0.0.1/live.m3u8\"}");
        assertTrue(ok.isSuccess());
        assertEquals("http://127.0.0.1/live.m3u8", ok.getUrl());

        PlaybackResponse refused = ResponseParser2.parseResponse("{\"success\":false,\"exception\":\"BR_1001\"}");
        assertFalse(refused.isSuccess());
        assertEquals("BR_1001", refused.getException());
    }

    @Test(expected = JSONException.class)
    public void tuningReplyThatIsNotJsonFailsTheParse() throws Exception {
        ResponseParser2.parseResponse("<html>502</html>");
    }
}
