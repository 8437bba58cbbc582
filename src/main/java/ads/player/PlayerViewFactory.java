/*
 * Builds the player view and the media source that plays an ad. The content source points at a
 * bundled placeholder asset. The ad markup string is embedded as a data URI and used as the IMA ad
 * tag, so the ad tag itself is not fetched over the network. The same progressive factory serves
 * both content and ad media.
 */
package ads.player;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Util;

public final class PlayerViewFactory {

  public StyledPlayerView createPlayerView(Activity activity) {
    return new StyledPlayerView(activity);
  }

  public AdsMediaSource createAdsMediaSource(
      Activity activity,
      String adm,
      ImaAdsLoader adsLoader,
      StyledPlayerView playerView
  ) {
    final DefaultDataSource.Factory mediaDataSourceFactory =
        new DefaultDataSource.Factory(activity);
    final ProgressiveMediaSource.Factory mediaSourceFactory =
        new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
    final ProgressiveMediaSource contentMediaSource = mediaSourceFactory
        .createMediaSource(
            new MediaItem.Builder().setUri(Uri.parse("asset:///placeholder.mp4")).build()
        );
    // Util.getDataUriForString encodes adm into a data URI with the given MIME type, so the loader
    // reads the markup inline.
    final DataSpec adTagDataSpec = new DataSpec.Builder()
        .setUri(Util.getDataUriForString("video/mp4", adm))
        .build();

    // The ads id string is the same on every call; playerView is given as the view provider for
    // the ad overlay.
    return new AdsMediaSource(
        contentMediaSource,
        adTagDataSpec,
        "ImproveDigitalAdsId",
        mediaSourceFactory,
        adsLoader,
        playerView
    );
  }
}
