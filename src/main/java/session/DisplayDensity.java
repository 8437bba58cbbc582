/*
 * Both directions round to the nearest whole number.
 */
package session;

/**
 * Converts between dp and pixels with the display's density factor.
 */
public final class DisplayDensity {
    public final float density;

    public DisplayDensity(float density) {
        this.density = density;
    }

    public int toPixels(float dp) {
        // At density 2.0, 50 dp gives 100 px, and toDp(101) gives round(50.5) = 51.
        return Math.round(dp * density);
    }

    public int toDp(int px) {
        return Math.round(px / density);
    }
}
