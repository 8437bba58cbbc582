/*
 * Reads the network operator name from the telephony service and never returns null.
 */
package connection;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierInfo {
    /** The network operator's name, or "" where the device has no telephony. */
    public String getCarrier(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service and a null name both end up as the empty string.
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }
}
