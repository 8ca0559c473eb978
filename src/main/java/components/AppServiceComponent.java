/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-service graph.
 * The services' inject methods wait for their areas in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java.
 */
package components;

public abstract class AppServiceComponent implements dagger.hilt.android.components.ServiceComponent,
        dagger.hilt.internal.GeneratedComponent {
}
