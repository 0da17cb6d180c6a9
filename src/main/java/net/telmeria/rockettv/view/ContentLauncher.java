/*
 * Routes a play request either to the live TV screen or to a dialog saying why it cannot play.
 * openProgram turns a home-screen section into a one-slot programme and passes it to
 * openContentAt. openContentAt picks a slot by index and passes a Broadcast to openContentItem.
 * Each public entry point first runs the UiUtils guest and playability checks and stops if either
 * returns true.
 */
package net.telmeria.rockettv.view;

import android.app.Activity;

import java.util.ArrayList;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ContentChecks;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model.LocalizedText;
import net.telmeria.rockettv.model.MediaInfo2;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.Programme;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.ProgramUtils;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;

public class ContentLauncher {

  public static void openContentAt(Activity activity, Programme epg, int index) {
    if (UiUtils.showGuestBlockedIfNeeded(activity) || UiUtils.ensurePlayable(activity)) {
      return;
    }

    // Both checks use the programme's title value. A pinned id wins. An id that is saved but not
    // pinned gets the rights dialog rather than the expired-subscription notice.
    boolean isUserChannel = ContentChecks.isPinnedId(epg.getTitle());
    boolean isKnownChannel = ContentChecks.isSavedId(epg.getTitle());

    if (!isUserChannel) {
      if (isKnownChannel) {
        UiUtils.showContentRightsDialog(activity, epg, index);
      } else {
        UiUtils.showSubscriptionExpired(activity);
      }

    } else if (epg.getSortOrder() > index) {
      ScheduleSlot segment = (ScheduleSlot) epg.getSchedule().get(index);
      // A broadcast cached under the slot's name is used first. The locally built item is only a
      // fallback when the cache returns null.
      Broadcast item = ChannelCache.getInstance().getCurrentProgram(segment.getName());
      if (item == null) {
        item = buildContentItem(epg, segment);
      }
      openContentItem(activity, item);
    }
  }

  /**
   * Copies the programme's descriptive fields and takes only the id and time window from the slot,
   * so the result describes that one slot.
   */
  private static Broadcast buildContentItem(final Programme epg, final ScheduleSlot segment) {
    Broadcast item = new Broadcast();
    item.setId(segment.getName());
    item.setUrl(epg.getUrl());
    item.setTitle(epg.getTitle());
    item.setRating(epg.getRating());
    item.setName(epg.getName());
    item.setDescription(epg.getDescription());
    item.setPosterImage(epg.getPosterImage());
    item.setStartTime(segment.getStartTime());
    item.setEndTime(segment.getEndTime());
    return item;
  }

  public static void openContentItem(Activity activity, Broadcast program) {
    if (UiUtils.showGuestBlockedIfNeeded(activity) || UiUtils.ensurePlayable(activity)) {
      return;
    }

    if (program != null) {
      // The checks run in order. A start time still ahead of now gives the future-content notice,
      // expiry gives the not-available dialog, and only a program that passes both starts
      // LiveTVActivity. A null program does nothing.
      if (program.getMediaStartTime() > System.currentTimeMillis()) {
        UiUtils.showContentInFuture(activity);

      } else if (ProgramUtils.isExpired(program)) {
        Localization translator = Localization.getInstance();
        UiUtils.showSimpleDialog(
            translator.getString(R.string.content_not_available_dialog_title),
            translator.getString(R.string.content_not_available_dialog_message),
            translator.getString(R.string.content_not_available_dialog_dismiss),
            activity
        );

      } else {
        activity.startActivity(LiveTVActivity.createProgramIntent(activity, program));
      }
    }
  }

  /**
   * Launch program from Home data
   */
  public static void openProgram(Activity activity, HomeSection section) {
    if (UiUtils.showGuestBlockedIfNeeded(activity) || UiUtils.ensurePlayable(activity)) {
      return;
    }

    if (section == null || section.getMediaInfo() == null) {
      return;
    }

    MediaInfo2 mediaInfo = section.getMediaInfo();
    String channelId = mediaInfo.getSubtitleLanguage();
    String programUrl = mediaInfo.getAudioLanguage();
    long startTime = mediaInfo.getCreatedAt();
    long endTime = mediaInfo.getExpiresAt();
    // Halving the span before adding keeps start plus end from overflowing. For start 1000 and end
    // 5000 this gives 1000 + 4000 / 2 = 3000, the instant used to look up the airing broadcast.
    long middleTime = startTime + (endTime - startTime) / 2;
    String eventId = "";
    Broadcast program = ChannelCache.getInstance().getProgramAt(channelId, middleTime);
    LocalizedText eventName = null;
    Picture poster = null;

    // The cached broadcast is used only when its URL equals the section's, and then its id, name
    // and poster are taken. Otherwise the section's own name and a width-chosen thumbnail are
    // used, and eventId keeps its initial value.
    if (program != null && program.getUrl().equals(programUrl)) {
      eventId = program.getId();
      eventName = program.getName();
      poster = program.getPosterImage();
    } else {
      eventName = section.getDisplayName();
      poster = UiUtils.pickThumbnailByWidth(section);
    }

    EpgEntry epg = new EpgEntry();
    epg.setStart(eventName);
    epg.setTitle(mediaInfo.getAudioLanguage());
    epg.setSubtitle(mediaInfo.getSubtitleLanguage());
    epg.setMedia(poster);
    epg.setCount(1);
    // The title is the audio-language value (the media id), set again here.
    epg.setTitle(mediaInfo.getAudioLanguage());

    ScheduleSlot segment = new ScheduleSlot();
    segment.setName(eventId);
    segment.setStartTime(startTime);
    segment.setEndTime(endTime);

    ArrayList<ScheduleSlot> segs = new ArrayList<>(1);
    segs.add(segment);
    epg.setSegments(segs);

    openContentAt(activity, epg, 0);

  }

}
