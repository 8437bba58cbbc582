/*
 * Reads banner settings from a layout's XML attributes in the res-auto namespace. It returns the
 * placement id as a raw string and maps the adSize attribute to a preset through BannerAdSize's
 * name lookup.
 */
package attrs;

import android.util.AttributeSet;

import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;

public final class BannerAttributes {

    public AttributeSet attributes;

    public BannerAttributes(AttributeSet attrs) {
        attributes = attrs;
    }

    public String getPlacementId() {
        return attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementId");
    }

    public BannerAdSize getAdSize() {
        String size = attributes.getAttributeValue("http://schemas.android.com/apk/res-auto", "adSize");
        return BannerAdSize.getBannerAdSizeByName(size);
    }
}
