/*
 * Offers a static entry point that receives a camera scan result callback.
 */
package app.scan3;

import com.imin.scan.CameraScan;

public final class CameraScanUtils {
    public static void attachScanListener(CameraScan.OnScanResultCallback callback) {}
}
