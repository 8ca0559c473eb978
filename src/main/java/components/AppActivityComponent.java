/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-activity graph: it injects each @AndroidEntryPoint activity and hands
 * out the view-model factory and the fragment builder. The injectXxx methods are the entry points
 * that the Hilt_Xxx bases call.
 * The other activities' inject methods wait for their areas in
 * src/main/pending/com/fensaren/calrilio/DaggerCalriLioComponent.waiting.java.
 */
package components;

public abstract class AppActivityComponent implements dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        com.fensaren.calrilio.splash.SplashActivity_GeneratedInjector,
        com.fensaren.module_login.ui.LoginActivity_GeneratedInjector,
        com.fensaren.module_login.token_invalid.TokenInValidActivity_GeneratedInjector {
    public abstract void inject(com.fensaren.module_login.ui.LoginActivity activity);

    public abstract void inject(com.fensaren.calrilio.splash.SplashActivity activity);

    public abstract void inject(com.fensaren.module_login.token_invalid.TokenInValidActivity activity);

    @Override
    public final void injectLoginActivity(com.fensaren.module_login.ui.LoginActivity activity) {
        inject(activity);
    }

    @Override
    public final void injectTokenInValidActivity(com.fensaren.module_login.token_invalid.TokenInValidActivity activity) {
        inject(activity);
    }
}
