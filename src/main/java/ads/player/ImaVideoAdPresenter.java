/*
 * Presents a full-screen video ad by playing the ad markup through an ExoPlayer wired to an IMA
 * ads loader and a placeholder content source, building and releasing the player as the host
 * lifecycle moves. Above API 23 the player lives between START and STOP; on API 23 and below it
 * lives between RESUME and PAUSE. DESTROY frees the loader and drops the view and activity. IMA ad
 * events become results through handleEvent: a displayed result, numbered progress results and a
 * closed result, while LoadErrorListener turns load errors into PlayerError results.
 */
package ads.player;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.FullScreenAdPresenter;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.Util;

import app.ads.result.DisplayedResult;
import app.ads.result.ClosedResult;
import app.ads.result.ErrorResult;
import app.ads.result.IntResult;
import app.ads.result.ResultStream;
import app.ads.response.AdResponseInfo;

import host.AdsHost;
import click.ClickHandler;
import logging.Logger;

public final class ImaVideoAdPresenter extends FullScreenAdPresenter
    implements AdEvent.AdEventListener {

  /**
   * initializePlayer dereferences this without a check; it is reached only while playerActivity is
   * set, and DESTROY clears both in the same pass.
   */
  @Nullable
  public StyledPlayerView playerView;

  public PlayerViewFactory playerViewFactory;

  /**
   * Used to build the player and ads loader, separate from the inherited activity field checked
   * first in initializePlayer; null after DESTROY, so later initializePlayer calls report
   * NonActivityContext.
   */
  @Nullable
  public Activity playerActivity;

  @Nullable
  public Handler handler;

  /**
   * Built once and kept across player rebuilds; only DESTROY releases it.
   */
  @Nullable
  public ImaAdsLoader adsLoader;

  @Nullable
  public ExoPlayer player;

  @Nullable
  public AdsMediaSource adsMediaSource;

  /**
   * Created on the first initializePlayer and reused, so releasePlayer removes the same object
   * that was added.
   */
  @Nullable
  public LoadErrorListener loadErrorListener;

  public ImaVideoAdPresenter(
      final AdsHost adHost,
      final ResultStream adEventChannel,
      final ClickHandler clickHandler,
      final Activity activity,
      final AdResponseInfo adData,
      final PlayerViewFactory playerViewFactory,
      final Handler handler,
      final Logger logger
  ) {
    super(adHost, adEventChannel, clickHandler, adData, logger);
    this.playerViewFactory = playerViewFactory;
    this.playerActivity = activity;
    this.handler = handler;
    // The view is built eagerly so getView has something to return before any player exists. After
    // DESTROY it returns null.
    this.playerView = this.playerViewFactory.createPlayerView(
        activity
    );
  }

  @Override
  public View getView() {
    return this.playerView;
  }

  @Override
  public void onLifecycleEvent(final LifecycleEvent event) {
    switch (event) {
      case START:
        // Example: on API 30, START builds the player and RESUME then sees a non-null player and
        // skips; on API 23, START does nothing and RESUME builds it.
        if (Util.SDK_INT > 23) {
          this.logger.log("FullScreenVideoAdPresenter onStart", 1);
          initializePlayer();
          if (this.playerView != null) {
            this.playerView.onResume();
          }
        }

        break;
      case RESUME:
        // On newer APIs RESUME still builds the player if START left it null, for instance when
        // initializePlayer returned before creating one.
        if (Util.SDK_INT <= 23 || this.player == null) {
          this.logger.log("FullScreenVideoAdPresenter onResume", 1);
          initializePlayer();
          if (this.playerView != null) {
            this.playerView.onResume();
          }
        }
        break;
      case PAUSE:
        if (Util.SDK_INT <= 23) {
          this.logger.log("FullScreenVideoAdPresenter onPause", 1);

          if (this.playerView != null) {
            this.playerView.onPause();
          }

          releasePlayer();
        }
        break;
      case STOP:
        if (Util.SDK_INT > 23) {
          if (this.playerView != null) {
            this.playerView.onPause();
          }

          releasePlayer();
        }
        break;
      case DESTROY:
        // Base class release runs first, then the IMA loader is freed and nulled so a later
        // initializePlayer would have to build a new one.
        super.release();

        this.logger.log("FullScreenVideoAdPresenter onDestroy", 1);

        if (this.adsLoader != null) {
          this.adsLoader.release();
          this.adsLoader = null;
        }

        this.playerActivity = null;

        if (this.playerView != null) {
          // Removes any views placed in the ad overlay before the view reference is dropped.
          if (this.playerView.getAdViewGroup() != null) {
            this.playerView.getAdViewGroup().removeAllViews();
          }
        }

        this.playerView = null;

        break;
      default:
        break;
    }
  }

  @Override
  public void onAdEvent(final AdEvent event) {
    switch (event.getType()) {
      // A DisplayedResult is sent as the ad starts. With videoCloseButton set, a countdown appears
      // at the top-start corner. Otherwise back press is allowed at once.
      case STARTED:
        handleEvent(new DisplayedResult());
        if (this.adData != null && this.adData.videoCloseButton) {
          // The cast requires the host activity to be an AdsActivity; any other type throws
          // ClassCastException here.
          if (this.activity != null) {
            ((AdsActivity) this.activity).showCountdown(Gravity.START | Gravity.TOP);
          }
        } else {
          this.backPressEnabled = true;
        }


        break;
      case ALL_ADS_COMPLETED:
        // Completion sends progress code 6, then ClosedResult.
        sendProgressEvent(6);
        handleEvent(new ClosedResult());
        break;
      // Progress codes sent: first quartile 2, click 3, midpoint 4, third quartile 5, all ads
      // completed 6; other event types are ignored.
      case CLICKED:
        sendProgressEvent(3);
        break;
      case FIRST_QUARTILE:
        sendProgressEvent(2);
        break;
      case MIDPOINT:
        sendProgressEvent(4);
        break;
      case THIRD_QUARTILE:
        sendProgressEvent(5);
        break;
      default:
        break;
    }
  }

  /**
   * Builds a fresh player on each call and wires it to the view, ads loader and ad source. A
   * missing host activity returns silently. Missing playerActivity or adData ends with an
   * ErrorResult. Any thrown exception becomes a PlayerError result.
   */
  public void initializePlayer() {
    try {
      if (this.activity == null) {
        return;
      }
      if (this.playerActivity == null) {
        handleEvent(new ErrorResult(new AdsError(ErrorCodes.NonActivityContext)));
        return;
      }

      if (this.adData == null) {
        handleEvent(new ErrorResult(new AdsError(ErrorCodes.NoAdData)));
        return;
      }

      // Each call builds a new ExoPlayer and overwrites the field; only releasePlayer frees one.
      this.player = new ExoPlayer.Builder(this.playerActivity).build();

      this.playerView.setPlayer(this.player);
      // Hides the playback controls on the view.
      this.playerView.setUseController(false);

      if (this.adsLoader == null) {
        final ImaAdsLoader.Builder adsLoaderBuilder = new ImaAdsLoader.Builder(this.playerActivity);
        adsLoaderBuilder.setAdEventListener(this);
        this.adsLoader = adsLoaderBuilder.build();
      }

      // The loader is pointed at the new player before the media source is built and the player
      // prepared, so ad playback runs on this player.
      this.adsLoader.setPlayer(this.player);

      // The ad markup in adm becomes the ad tag of this source, as built by PlayerViewFactory.
      this.adsMediaSource = this.playerViewFactory.createAdsMediaSource(
          this.playerActivity,
          this.adData.adm,
          this.adsLoader,
          this.playerView
      );

      // Load events are delivered on the handler's thread.
      this.adsMediaSource.addEventListener(
          this.handler,
          this.loadErrorListener == null
              ? (this.loadErrorListener = new LoadErrorListener(this))
              : this.loadErrorListener
      );
      this.player.setMediaSource(adsMediaSource);
      // Playback starts on its own once preparation finishes.
      this.player.setPlayWhenReady(true);
      this.player.prepare();
    } catch (Exception e) {
      e.printStackTrace();
      handleEvent(new ErrorResult(new AdsError(ErrorCodes.PlayerError, e.getMessage())));
    }
  }

  /**
   * Undoes initializePlayer but keeps the ads loader so the next build reuses it: the listener is
   * detached, the player released and nulled, and both view and loader unlinked from it.
   */
  public void releasePlayer() {
    if (this.adsMediaSource != null) {
      this.adsMediaSource.removeEventListener(this.loadErrorListener);
    }

    if (this.player != null) {
      this.player.release();
      this.player = null;
    }

    if (this.playerView != null) {
      this.playerView.setPlayer(null);
    }

    if (this.adsLoader != null) {
      this.adsLoader.setPlayer(null);
    } else {
      if (this.playerView != null) {
        if (this.playerView.getAdViewGroup() != null) {
          this.playerView.getAdViewGroup().removeAllViews();
        }
      }
    }
  }

  /**
   * Wraps the code in an IntResult and sends it through the same handleEvent path as the other
   * results.
   */
  public void sendProgressEvent(final int eventCode) {
    handleEvent(new IntResult(eventCode));
  }
}
