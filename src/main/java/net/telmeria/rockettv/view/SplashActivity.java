/*
 * Startup screen. init runs component setup on a background thread, posts autoLogin to the main
 * thread, then warms up the player. autoLogin either opens login, or loads the saved tenant's
 * config and logs in with the saved profile, passing this activity as the response listener.
 * onSuccess then routes to login, to the main screen, or to an error dialog that finishes the
 * activity.
 */
package net.telmeria.rockettv.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;

import java.util.Arrays;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.BaseRequest;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.util.SyncScheduler;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.player.PlayerFactory;

public class SplashActivity extends BaseActivity implements ResponseListener {

    @Bind(R.id.splash_loading)
    ProgressBar splashLoadingView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Components are initialised before autoLogin is posted, so autoLogin runs after setup
        // finishes; player warm-up follows on this thread and can overlap the login.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initialize required components
                RocketTVApplication.initComponents();

                runOnUiThread(new Runnable() {
                    public void run() {
                        autoLogin();
                    }
                });

                // initialize player
                PlayerFactory.warmUp(RocketTVApplication.getAppContext());
            }
        }).start();
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object result, final ApiError apiError) {
        if (apiError == null) {
            // Even a successful login goes to the login screen when the tenant option is enabled.
            if (ConfigManager.getInstance().isOptionEnabledForTenant()) {
                openLogin();
            } else {
                // success + option disabled => go to app (main activity)
                splashLoadingView.setVisibility(View.GONE);
                continueToApp();
            }
        } else {
            // Unknown, session and fatal error codes all fall back to the login screen. Any other
            // error shows a dialog, and closing it finishes this activity.
            boolean isSessionError = Arrays.asList(BaseRequest.SESSION_ERROR_CODES).contains(apiError.getCode());
            boolean isFatalError = Arrays.asList(BaseRequest.FATAL_ERROR_CODES).contains(apiError.getCode());
            if (apiError.getCode().equalsIgnoreCase("UNKNOWN_ERROR_CODE") || isSessionError || isFatalError) {
                openLogin();
            } else {
                splashLoadingView.setVisibility(View.GONE);
                UiUtils.showError(apiError, SplashActivity.this, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {
    }

    private void continueToApp() {
        // Navigation to the main screen happens before the sync scheduler starts.
        showStartupDialog();
        SyncScheduler.getInstance().start();
    }

    private void showStartupDialog() {
        UiUtils.navigateToMain(SplashActivity.this);
    }

    private void openLogin() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }

    private void autoLogin() {
        Account profile = SessionManager.getInstance().getUserProfile();
        Promo tenant = ConfigManager.getInstance().getSelectedTenant();
        // Auto login needs a selected tenant and a saved profile that is both valid and verified;
        // otherwise the login screen opens.
        if (tenant != null && profile.isValid() && profile.isVerified()) {
            // automatic login
            ConfigManager.getInstance().loadAppConfig(tenant, null);
            SessionManager.getInstance().login(profile.getToken(), profile.getDeviceId(), this);
        } else {
            openLogin();
        }
    }

}
