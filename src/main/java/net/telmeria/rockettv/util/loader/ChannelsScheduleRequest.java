/*
 * Queued request that asks ChannelCache to load the schedule for the given Calendar and reports
 * through the callback set by execute. On success it builds a schedule-completed intent carrying
 * the response and the error. When programs arrived, it also adds a tag Calendar set to the first
 * program's end time. The intent reaches the callback only when that tag falls on today's day of
 * the year; otherwise null is passed, so the queue still advances but nothing is broadcast.
 */
package net.telmeria.rockettv.util.loader;

import android.content.Intent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;

public class ChannelsScheduleRequest extends AsyncRequest implements ResponseListener {

    private Calendar calendar;

    public ChannelsScheduleRequest(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onExecute() {
        ChannelCache.getInstance().loadSchedule(calendar, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        final Intent intent = new Intent("INTENT_ACTION_CHANNELS_SCHEDULE_COMPLETED");
        // The response must be null or Serializable, or this cast throws ClassCastException.
        intent.putExtra("INTENT_EXTRA_RESPONSE", (Serializable) response);
        intent.putExtra("INTENT_EXTRA_ERROR", error);

        Calendar tag = null;
        List<Broadcast> programs = (List<Broadcast>) response;
        if (programs != null && !programs.isEmpty()) {
            tag = Calendar.getInstance();
            // The end time is taken as epoch milliseconds, since setTimeInMillis reads it that
            // way.
            tag.setTimeInMillis(programs.get(0).getMediaEndTime());
            intent.putExtra("INTENT_EXTRA_TAG", tag);
        }

        if (response != null) {
            Logger.logDebug("BackgroundDataLoader",
                    "[" + ((List<Broadcast>) response).size() + "] programs loaded in background");
        } else {
            Logger.logWarning("BackgroundDataLoader", "refresh programs in background failed");
        }

        if (callback != null) {
            // Only DAY_OF_YEAR is compared: a first program ending on day 45 matches whenever
            // today is day 45.
            if (tag != null && tag.get(Calendar.DAY_OF_YEAR)
                    == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                callback.onResult(intent, false);
            } else {
                callback.onResult(null, false);
            }
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {

    }
}
