/*
 * Hand-written in place of Hilt's generated entry point: Hilt_PlatformServiceStatusActivity has the
 * activity graph inject a PlatformServiceStatusActivity through it.
 */
package platformstatusinjection;

import com.fensaren.module_delivery.platform_status.PlatformServiceStatusActivity;

public interface PlatformServiceStatusComponent {
    void injectPlatformServiceStatusActivity(PlatformServiceStatusActivity target);
}
