/*
 * Lets the user pick a parental-control rating on a tick seek bar behind a PIN. init reads the
 * session's ContentRating and lays out one tick per Rating value. Moving a tick updates the
 * description text, and releasing it writes the rating into that ContentRating. onPause saves the
 * ContentRating back to SessionManager. Every onStart opens PinEntryDialog, and cancelling the
 * dialog finishes the activity.
 */
package net.telmeria.rockettv.view.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.ContentRating;
import net.telmeria.rockettv.model.Rating;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.custom.TickChangeListener;
import net.telmeria.rockettv.view.custom.TickSeekView;

public class SettingsParentalControlsActivity extends BaseActivity implements TickChangeListener {

    @Bind(R.id.parental_control_level)
    TextView parentalControlLevelTV;
    @Bind(R.id.parental_control_selected_level_desc)
    TextView parentalControlSelectedLevelTV;
    @Bind(R.id.parental_control_levels_seekbar)
    TickSeekView levelsSeekBar;
    @Bind(R.id.parental_control_levels_labels)
    LinearLayout levelsLabelsHolder;

    /**
     * The session's rating object; onTickSelected edits it in place and onPause stores it again.
     */
    private ContentRating contentRating;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_parental_controls;
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
        // Re-applies the app's locale once the finishing transition has been started.
        Localization.getInstance().applyLocale();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.settings_app_settings_parental_control));
        contentRating = SessionManager.getInstance().getParentalControl();

        parentalControlLevelTV.setText(translateRes(R.string.parental_control_level));

        Rating[] rows = Rating.values();

        // One tick per Rating value; onTickChanged and onTickSelected index Rating.values() with
        // the tick index, so tick order follows the enum's declaration order.
        levelsSeekBar.setTicksCount(rows.length);

        // The label row gets the seek bar's left and right padding, so the labels line up under
        // the ticks.
        levelsLabelsHolder.setPadding(levelsSeekBar.getPaddingLeft(), 0, levelsSeekBar.getPaddingRight(), 0);
        levelsSeekBar.setTickChangedListener(this);
        levelsSeekBar.setTickTitles(rows);

        // The initial tick is taken from the stored rating's age code.
        levelsSeekBar.setCurrentTick(contentRating.getRating().getAgeCode());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the activity asks for the PIN again.
        PinEntryDialog.show(this, new PinEntryDialog.PinResultListener() {
            @Override
            public void onResult(boolean correctPinEntered) {
                // The dialog reports false only on cancel; a wrong PIN keeps the dialog open, so
                // the activity finishes only when the user cancels.
                if (!correctPinEntered) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, whether or not the level was changed.
        SessionManager.getInstance().setParentalControl(contentRating);
    }

    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    public void onTickChanged(int index) {
        // Updates only the description while the tick moves; nothing is stored until
        // onTickSelected.
        Rating rating = Rating.values()[index];
        // Remains empty, and so clears the description, for any rating that has no case below.
        String level = "";

        switch (rating) {
            case RATING_F:
                level = translateRes(R.string.parental_control_level_f_desc);
                break;
            case RATING_PG:
                level = translateRes(R.string.parental_control_level_pg_desc);
                break;
            case RATING_15:
                level = translateRes(R.string.parental_control_level_15_desc);
                break;
            case RATING_18:
                level = translateRes(R.string.parental_control_level_18_desc);
                break;
            case RATING_R18:
                level = translateRes(R.string.parental_control_level_r18_desc);
                break;
        }

        parentalControlSelectedLevelTV.setText(level);
    }

    @Override
    public void onTickSelected(int index) {
        // The chosen rating goes into the shared ContentRating and reaches SessionManager on the
        // next onPause.
        Rating rating = Rating.values()[index];
        contentRating.setRating(rating);
        // The control is on for any level below the most permissive one, which allows everything.
        contentRating.setFamilyFriendly(rating != Rating.RATING_R18);
    }
}
