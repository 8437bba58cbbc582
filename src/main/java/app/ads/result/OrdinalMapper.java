package app.ads.result;

public final class OrdinalMapper {

    public static final int[] values = {1, 2, 3, 4, 5, 6};

    /** Turns a one-based value into a zero-based index; 0 is not a valid value. */
    public static int toIndex(int value) {
        // Example: 2 maps to 1 and 3 maps to 2. A value of 0 reaches throw null, which raises
        // NullPointerException.
        if (value != 0) {
            return value - 1;
        }
        throw null;
    }

}
