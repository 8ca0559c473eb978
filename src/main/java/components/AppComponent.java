/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The application-wide graph that DaggerCalriLioComponent.CalriLioComponentImpl
 * builds: it injects the Application and hands out the builders of the retained-activity and
 * service graphs, which hilt-android's component managers reach through these entry points.
 */
package components;

public abstract class AppComponent implements dagger.hilt.components.SingletonComponent,
        dagger.hilt.internal.GeneratedComponent,
        app.ui.test.CalriLioApplicationComponent,
        dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint {
}
