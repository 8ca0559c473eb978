/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-service graph.
 */
package components;

public abstract class AppServiceComponent implements dagger.hilt.android.components.ServiceComponent,
        dagger.hilt.internal.GeneratedComponent {
    public abstract void inject(com.fensaren.calrilio.print.service.PrinterStatusService service);

    public abstract void inject(com.fensaren.data.delivery.common.service.PollService service);
}
