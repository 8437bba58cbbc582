/*
 * Hosts one full-screen ad. onCreate reads two string keys from the launching Intent, looks up a
 * result stream and the ad data in ServiceLocator caches, and builds an HTML, image or VAST
 * presenter from the ad's type string. When a lookup or build fails after the stream is found, an
 * ErrorResult is sent on it, the failure is logged, and the activity finishes. After that, each
 * Activity lifecycle callback is forwarded to the presenter as a LifecycleEvent. The presenter
 * calls back through handleEvent and showCountdown to report results, start the five-second
 * countdown that reveals the close button, and finish. onDestroy drops the presenter, so later
 * clicks and back presses do nothing.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;

import adview.AdContainer;
import adview.AdImageView;
import adview.AdWebView;
import app.ads.result.ClosedResult;
import app.ads.result.ErrorResult;
import app.ads.result.ResultCache;
import app.ads.result.ResultStream;
import host.AdsHost;
import logging.Logger;
import ads.player.ImaVideoAdPresenter;
import ads.player.PlayerViewFactory;
import app.ads.response.AdResponseInfo;
import ads.init.ServiceLocator;

public class AdsActivity extends Activity implements AdsHost {

    /**
     * Assigned in onCreate only once a supported ad type is found. It stays null on every early
     * exit and again after onDestroy, which is why each callback checks it.
     */
    public FullScreenAdPresenter presenter;
    public ImageButton closeButton;
    public FrameLayout countdownContainer;
    public FrameLayout contentContainer;
    public TextView countdownText;
    /**
     * Built in onCreate but only started by showCountdown, and cancelled in onDestroy.
     */
    public CountDownTimer countDownTimer;
    public LinearLayout privacyPolicy;
    public ImageView privacyPolicyImage;
    public TextView privacyPolicyText;

    /**
     * Close sends a ClosedResult on the channel before finishing. A null presenter, as after
     * onDestroy, makes the click a no-op.
     */
    private void onCloseClicked(View view) {
        if (presenter != null) {
            presenter.handleEvent(new ClosedResult());
            if (presenter.activity != null) {
                ((AdsActivity) presenter.activity).finish();
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final Intent intent = getIntent();
        // This key selects the ResultStream that receives every event for this ad. A missing extra
        // is looked up as an empty key.
        final String adEventChannelKey = intent.getStringExtra("extra_ad_event_channel_key");
        final ResultCache resultCache = ServiceLocator.resultCache;
        final ResultStream adEventChannel;
        // The cache map is read while holding the cache's own monitor, so other code that locks
        // the same object cannot change it during the lookup.
        synchronized (resultCache) {
            adEventChannel = resultCache.entries
                    .get(adEventChannelKey != null ? adEventChannelKey : "");
        }

        // With no stream there is nowhere to report the failure, so the activity only logs it and
        // finishes.
        if (adEventChannel == null) {
            Logger.log(
                    "No AdEventChannel found for adEventKey: " + adEventChannelKey,
                    3
            );
            finish();
            return;
        }

        final String adCacheKey = intent.getStringExtra("extra_ad_cache_key");
        // The ad data is found by a second, separate key, with the same empty-key fallback when
        // the extra is absent.
        final AdResponseInfo adData = ServiceLocator.adDataCache
                .takeAd(adCacheKey != null ? adCacheKey : "");

        if (adData == null) {
            final String logText = "No AdData found for adCacheKey : " + adCacheKey;

            ErrorResult errorResult = new ErrorResult(
                    new AdsError(ErrorCodes.NoAdData, logText)
            );
            // From this point on, a stream exists, so each failure is also sent to it as an
            // ErrorResult before finishing.
            adEventChannel.events.onNext(errorResult);

            Logger.log(logText, 3);

            finish();
            return;
        }

        // Only the strings "html", "image" and "vast" produce a presenter. Any other value falls
        // through to the InvalidAdType error below.
        switch (adData.type) {
            case "html":
                presenter = new HtmlAdPresenter(
                        this,
                        adEventChannel,
                        ServiceLocator.clickHandler,
                        ServiceLocator.logger,
                        new AdContainer(this, new AdWebView(this)),
                        adData
                );
                break;
            case "image":
                presenter = new ImageAdPresenter(
                        this,
                        adEventChannel,
                        ServiceLocator.clickHandler,
                        ServiceLocator.logger,
                        adData,
                        new AdImageView(this)
                );
                break;
            case "vast":
                // The video presenter also gets a player view factory and a Handler bound to the
                // main looper, so the work it posts runs on the UI thread.
                presenter = new ImaVideoAdPresenter(
                        this,
                        adEventChannel,
                        ServiceLocator.clickHandler,
                        this,
                        adData,
                        new PlayerViewFactory(),
                        new Handler(Looper.getMainLooper()),
                        ServiceLocator.logger
                );
                break;
            default:
                presenter = null;
        }

        if (presenter == null) {
            final String logText = "Unable to create FullScreenAdPresenter for AdType: "
                    + adData.type;

            ErrorResult errorResult = new ErrorResult(
                    new AdsError(ErrorCodes.InvalidAdType, logText)
            );
            adEventChannel.events.onNext(errorResult);

            Logger.log(logText, 3);

            finish();
            return;
        }

        // The views are bound only after a presenter exists. showCountdown and the close click
        // depend on these fields being set.
        setContentView(R.layout.activity_zalnelia_ads);
        countdownContainer = findViewById(R.id.countdownContainerView);
        contentContainer = findViewById(R.id.contentContainerView);
        countdownText = findViewById(R.id.countdownTextView);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Runs for 5000 ms and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(5_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining whole seconds rounded up. With 4300 ms left, 4300 / 1000 = 4
                // and 4 + 1 = 5 is shown. With 300 ms left, 0 + 1 = 1 is shown.
                long elapsedTime = (millisUntilFinished / 1_000) + 1;
                countdownText.setText(String.valueOf(elapsedTime));
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.INVISIBLE);
                // This code makes the close button visible only here, when the countdown ends.
                closeButton.setVisibility(View.VISIBLE);
            }
        };

        // A presenter can exist and still have no view, for example an HTML presenter whose AdView
        // yields none. That case is reported as InvalidAdType, the same as an unknown type.
        final View adView = presenter.getView();
        if (adView == null) {
            final String logText = "Unable to create FullScreenAdView for AdType: "
                    + adData.type;
            Logger.log(logText, 3);

            ErrorResult errorResult = new ErrorResult(
                    new AdsError(ErrorCodes.InvalidAdType, logText)
            );
            adEventChannel.events.onNext(errorResult);

            finish();
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The view is added to the container before CREATE is sent, so the presenter loads into a
        // view that is already in the hierarchy.
        contentContainer.addView(adView);

        setupPrivacyPolicy();

        if (presenter != null) {
            // CREATE is the event on which the HTML and image presenters start loading the ad
            // markup.
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.CREATE);
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so back alone never closes the activity. Only when
        // the presenter enables it does a ClosedResult go out, and handleEvent finishes on that.
        if (presenter != null && presenter.backPressEnabled) {
            presenter.handleEvent(new ClosedResult());
        }
    }

    /**
     * Presenters call this after a successful load. It moves the countdown container to the given
     * gravity, for example TOP|END, shows the number and starts the timer. onCreate must have
     * bound the views and built the timer first.
     */
    public final void showCountdown(int gravity) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) countdownContainer.getLayoutParams();
        layoutParams.gravity = gravity;
        countdownContainer.setLayoutParams(layoutParams);
        countdownText.setVisibility(View.VISIBLE);
        countDownTimer.start();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.START);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The immersive flags are set on every resume, not only once, so returning to the activity
        // hides the system bars again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        try {
            // Keeps the orientation the device has at resume time while still allowing either way
            // up. Portrait maps to sensor portrait, and any other value maps to sensor landscape.
            // A failure here is printed and ignored.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (presenter != null) {
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.RESUME);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.PAUSE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.STOP);
        }
    }

    @Override
    public final void onDestroy() {

        if (presenter != null) {
            // The presenter receives DESTROY while it still exists, so it can release its views.
            // The timer is cancelled and the reference dropped only afterwards.
            presenter.onLifecycleEvent(FullScreenAdPresenter.LifecycleEvent.DESTROY);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        presenter = null;

        super.onDestroy();
    }

    /**
     * Binds the attribution row and sets its icon and label. A tap opens the policy page in
     * whatever app handles ACTION_VIEW. If no app can, the exception is printed and the tap does
     * nothing.
     */
    public final void setupPrivacyPolicy() {
        privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicyImage = findViewById(R.id.privacyPolicyImage);
        privacyPolicyText = findViewById(R.id.privacyPolicyText);

        Drawable privacyIcon = getDrawable(R.drawable.ic_improve_digital);
        privacyPolicyImage.setBackground(privacyIcon);

        String privacyLabel = "Ads by Sample Media";
        privacyPolicyText.setText(privacyLabel);

        privacyPolicy.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.samplemedia.example/privacy-policy/")));
            } catch (NullPointerException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

}
