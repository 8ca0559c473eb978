/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-service graph: it injects each @AndroidEntryPoint service through the entry
 * point that its Hilt_Xxx base calls.
 */
package components;

public abstract class AppServiceComponent implements dagger.hilt.android.components.ServiceComponent,
        dagger.hilt.internal.GeneratedComponent,
        com.fensaren.data.delivery.common.service.PollService_GeneratedInjector,
        com.fensaren.calrilio.print.service.PrinterStatusService_GeneratedInjector {
    public abstract void inject(com.fensaren.data.delivery.common.service.PollService service);

    public abstract void inject(com.fensaren.calrilio.print.service.PrinterStatusService service);
}
