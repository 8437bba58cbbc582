/*
 * Stand-in for appcompat's AppCompatImageView: the served appcompat's resources need its
 * dependencies' resources, which Debian's aapt cannot compile. Here it is a plain ImageView.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    /**
     * Only the Context constructor exists here, unlike appcompat's AppCompatImageView, which also
     * takes an AttributeSet and applies tinting.
     */
    public AppCompatImageView(Context context) {
        super(context);
    }
}
