/*
 * The listener is read when Picasso delivers its result, not when loading starts.
 */
package adview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class AdImageView extends AppCompatImageView implements AdView {

    public AdViewListener listener;

    public AdImageView(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(null);
            }
        });
    }

    @Override
    public final void loadAd(String adm) {
        // Shows an image ad. loadAd treats the ad content as an image URL and has Picasso download
        // it into this full-size view, reporting success as onLoaded and failure as an
        // AssetDownload error carrying the exception message. A tap on the view is reported as
        // onClick with a null URL. destroy cancels a pending download and clears the listener, so
        // a late result reaches no one.
        Picasso.get()
                .load(Uri.parse(adm))
                .into(this, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (listener != null) {
                            listener.onError(new AdsError(ErrorCodes.AssetDownload, e.getMessage()));
                        }
                    }
                });
    }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public void setAdViewListener(AdViewListener adViewListener) {
        this.listener = adViewListener;
    }

    @Override
    public final void destroy() {
        Picasso.get().cancelRequest(this);
        this.listener = null;
    }
}
