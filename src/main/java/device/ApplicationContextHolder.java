/*
 * Wraps a context for permission checks.
 */
package device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ApplicationContextHolder {
    public final Context context;

    public ApplicationContextHolder(Context context) {
        this.context = context;
    }

    /** Whether the app holds READ_PHONE_STATE, which the mobile network type needs. */
    public boolean canReadPhoneState() {
        // checkCallingOrSelfPermission passes when either the calling process or this app holds
        // the permission, so it is true whenever the app declares the permission and was granted
        // it.
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
