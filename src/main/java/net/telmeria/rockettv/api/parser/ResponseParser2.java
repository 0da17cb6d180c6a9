package net.telmeria.rockettv.api.parser;

import net.telmeria.rockettv.model.PlaybackResponse;

import org.json.JSONObject;

/**
 * Parses the tuning reply: {"success":true,"url":"<stream url>"} or
 * {"success":false,"exception":"<error code>"}.
 */
public class ResponseParser2 {

    public static PlaybackResponse parseResponse(String jsonString) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);

        PlaybackResponse response = new PlaybackResponse();
        response.setSuccess(jsonObject.getBoolean("success"));
        response.setUrl(jsonObject.optString("url"));
        response.setException(jsonObject.optString("exception"));
        return response;
    }
}
