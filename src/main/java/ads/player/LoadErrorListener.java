/*
 * Listens to media-source load events for ImaVideoAdPresenter and reacts only to load errors. It
 * forwards each one to the presenter's handleEvent as an ErrorResult with code PlayerError and the
 * IOException's message. Every other callback is left empty.
 */
package ads.player;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import app.ads.result.ErrorResult;

import java.io.IOException;

public final class LoadErrorListener implements MediaSourceEventListener {

  /**
   * Receives the errors; the presenter creates one listener and reuses it across player rebuilds.
   */
  public final ImaVideoAdPresenter presenter;

  public LoadErrorListener(final ImaVideoAdPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onLoadCanceled(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                             LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

  }

  @Override
  public void onLoadStarted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

  }

  @Override
  public void onLoadCompleted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                              LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

  }

  /**
   * Reported the same way whether or not the load was canceled; the period id and event data are
   * not used, so errors from different loads look alike.
   */
  @Override
  public void onLoadError(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                          LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                          IOException error, boolean wasCanceled) {

    // Runs on the handler passed when the listener was added, and each error call produces its own
    // result.
    presenter.handleEvent(
        new ErrorResult(
            new AdsError(
                ErrorCodes.PlayerError,
                error.getMessage()
            )
        )
    );
  }

  @Override
  public void onUpstreamDiscarded(int i, MediaSource.MediaPeriodId mediaPeriodId,
                                  MediaLoadData mediaLoadData) {

  }

  @Override
  public void onDownstreamFormatChanged(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                        MediaLoadData mediaLoadData) {

  }
}
