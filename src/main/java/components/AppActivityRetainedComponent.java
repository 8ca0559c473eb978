/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The graph that outlives configuration changes of one activity: it builds
 * the activity graphs and holds the retained lifecycle.
 */
package components;

public abstract class AppActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
}
