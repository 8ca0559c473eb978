/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). The per-view-model graph: HiltViewModelFactory takes the @HiltViewModel
 * view models from its map.
 */
package components;

public abstract class AppViewModelComponent implements dagger.hilt.android.components.ViewModelComponent,
        dagger.hilt.internal.GeneratedComponent,
        dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint {
}
