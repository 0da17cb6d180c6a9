/*
 * Builds an alert dialog that lets the viewer pick an audio option and a subtitle option for the
 * player fragment it is given. The constructor inflates the layout and localizes the shown labels.
 * It then presets the radio buttons from the player's current lists and selections, and each
 * enabled language radio carries its matching option object as a view tag. Pressing apply reads
 * the checked radios' tags back and hands them to the player, while cancel only closes the dialog.
 */
package net.telmeria.rockettv.view.vod;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.filter.FilterOption;
import net.telmeria.rockettv.filter.SortOption;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.player.AbstractPlayerFragment;

public class AudioSubtitleDialog extends AlertDialog.Builder {
  /**
   * Two audio and three subtitle radios; selectAudioTracks and selectSubtitleTracks set the tags
   * on the language ones, and the apply listener casts those tags back.
   */
  private RadioButton audioArabicRadio;
  private RadioButton audioEnglishRadio;
  private RadioButton subtitleArabicRadio;
  private RadioButton subtitleEnglishRadio;
  private RadioButton subtitleOffRadio;

  public AudioSubtitleDialog(final Context context, AbstractPlayerFragment player) {
    super(context);
    // All building happens in the constructor, so the builder is ready to create or show as soon
    // as it is constructed.
    buildDialog(context, player);
  }

  private void buildDialog(Context context, final AbstractPlayerFragment player) {

    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View view = layoutInflater.inflate(R.layout.audio_subtitle_layout, null);
    setView(view);
    final Localization localization = Localization.getInstance();
    setTitle(localization.getString(R.string.audio_subtitle_dialog_title));

    audioArabicRadio = (RadioButton) view.findViewById(R.id.audio_radio_ar);
    audioEnglishRadio = (RadioButton) view.findViewById(R.id.audio_radio_en);
    subtitleArabicRadio = (RadioButton) view.findViewById(R.id.subtitle_radio_ar);
    subtitleEnglishRadio = (RadioButton) view.findViewById(R.id.subtitle_radio_en);
    subtitleOffRadio = (RadioButton) view.findViewById(R.id.subtitle_radio_off);

    audioArabicRadio.setText(localization.getString(R.string.audio_subtitle_dialog_audio_ar));
    audioEnglishRadio.setText(localization.getString(R.string.audio_subtitle_dialog_audio_en));

    subtitleArabicRadio.setText(localization.getString(R.string.audio_subtitle_dialog_subtitle_ar));
    subtitleEnglishRadio.setText(localization.getString(R.string.audio_subtitle_dialog_subtitle_en));
    subtitleOffRadio.setText(localization.getString(R.string.audio_subtitle_dialog_subtitle_off));

    TextView titleView = (TextView) view.findViewById(R.id.audio_section_title);
    titleView.setText(localization.getString(R.string.audio_subtitle_dialog_audio));

    titleView = (TextView) view.findViewById(R.id.subtitle_section_title);
    titleView.setText(localization.getString(R.string.audio_subtitle_dialog_subtitle));

    setPositiveButton(localization.getString(R.string.audio_subtitle_dialog_button_apply), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        FilterOption audioOption;
        SortOption subtitleOption;

        // Subtitle choice: Off, or no checked radio at all, gives null; otherwise the checked
        // language radio's tag is used.
        if (subtitleOffRadio.isChecked()) {
          subtitleOption = null;
        } else if (subtitleArabicRadio.isChecked()) {
          subtitleOption = (SortOption) subtitleArabicRadio.getTag();
        } else if (subtitleEnglishRadio.isChecked()) {
          subtitleOption = (SortOption) subtitleEnglishRadio.getTag();
        } else {
          subtitleOption = null;
        }

        // setAd is called even with null, so applying with Off checked passes null to the player.
        player.setAd(subtitleOption);

        if (audioArabicRadio.isChecked()) {
          audioOption = (FilterOption) audioArabicRadio.getTag();
        } else if (audioEnglishRadio.isChecked()) {
          audioOption = (FilterOption) audioEnglishRadio.getTag();
        } else {
          audioOption = null;
        }

        // Audio differs from subtitles: a null choice leaves the stream alone, so setStream runs
        // only when the checked audio radio carries a tag.
        if (audioOption != null) {
          player.setStream(audioOption);
        }
      }
    });

    setNegativeButton(localization.getString(R.string.audio_subtitle_dialog_button_cancel), null);

    // These presets need the radios found above; running them last makes the dialog open showing
    // the player's current choices.
    selectAudioTracks(player);
    selectSubtitleTracks(player);
  }

  private void selectAudioTracks(AbstractPlayerFragment player) {
    List<FilterOption> audioTracks = player.getEpisodes();

    // With no audio list, English is shown checked but both audio radios are disabled, and this
    // method sets no tag on either.
    if (audioTracks == null) {
      audioEnglishRadio.setChecked(true);
      UiUtils.setViewEnabled(audioArabicRadio, false);
      UiUtils.setViewEnabled(audioEnglishRadio, false);
      return;
    }

    FilterOption current = player.getCurrentStream();
    boolean arFound = false;
    boolean enFound = false;

    for (FilterOption audio : audioTracks) {
      // Audio tracks are matched to the current stream by value but sorted into languages by label
      // prefix, e.g. a track labelled "en-stereo" goes to the English radio. If several tracks
      // share a prefix the tag keeps the last one in list order, and labels with neither prefix
      // are ignored.
      boolean isCurrent = current != null && current.getValue().equals(audio.getValue());
      if (audio.getLabel().startsWith("ar")) {
        audioArabicRadio.setTag(audio);
        if (isCurrent) audioArabicRadio.setChecked(true);
        arFound = true;
      }

      if (audio.getLabel().startsWith("en")) {
        audioEnglishRadio.setTag(audio);
        if (isCurrent) audioEnglishRadio.setChecked(true);
        enFound = true;
      }
    }

    // A language radio stays enabled only if at least one track had its prefix.
    UiUtils.setViewEnabled(audioArabicRadio, arFound);
    UiUtils.setViewEnabled(audioEnglishRadio, enFound);
  }


  private void selectSubtitleTracks(AbstractPlayerFragment player) {
    List<SortOption> subtitleTracks = player.getChannels();

    // Off is the default; a matching track below may check a language radio instead.
    subtitleOffRadio.setChecked(true);

    // With no subtitle tracks every subtitle radio, Off included, is disabled, and Off stays
    // checked.
    if (AppUtils.isCollectionEmpty(subtitleTracks)) {
      UiUtils.setViewEnabled(subtitleArabicRadio, false);
      UiUtils.setViewEnabled(subtitleEnglishRadio, false);
      UiUtils.setViewEnabled(subtitleOffRadio, false);

      return;
    }

    SortOption current = player.getCurrentAd();
    boolean arFound = false;
    boolean enFound = false;

    for (SortOption subtitle : subtitleTracks) {
      // This reverses the audio rule: subtitles are matched to the current one by label and pick
      // their radio by value prefix.
      boolean isCurrent = current != null && current.getLabel().equals(subtitle.getLabel());
      if (subtitle.getValue().startsWith("ar")) {
        subtitleArabicRadio.setTag(subtitle);
        if (isCurrent) subtitleArabicRadio.setChecked(true);
        arFound = true;
      }

      if (subtitle.getValue().startsWith("en")) {
        subtitleEnglishRadio.setTag(subtitle);
        if (isCurrent) subtitleEnglishRadio.setChecked(true);
        enFound = true;
      }
    }

    UiUtils.setViewEnabled(subtitleArabicRadio, arFound);
    UiUtils.setViewEnabled(subtitleEnglishRadio, enFound);

    // Tracks exist but none has either prefix: as in the empty case, Off stays checked and is
    // disabled, and the language radios were already disabled just above.
    if (!arFound && !enFound) {
      subtitleOffRadio.setChecked(true);
      UiUtils.setViewEnabled(subtitleOffRadio, false);
    }
  }
}
