/*
 * Wraps the ViewModelProvider lookup so callers can optionally pass a factory and a key.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A non-null factory replaces the default one. A non-null key lets one owner hold several
 * instances of the same class, one per key.
 */
fun <VM : ViewModel> ViewModelStoreOwner.provideViewModel(
    modelClass: Class<VM>,
    key: String?,
    factory: ViewModelProvider.Factory?
): VM =
    (if (factory != null) ViewModelProvider(this, factory) else ViewModelProvider(this)).let { provider ->
        if (key != null) provider.get(
            key,
            modelClass
        ) else provider.get(modelClass)
    }

fun <VM : ViewModel> getViewModel(
    modelClass: Class<VM>,
    viewModelStoreOwner: ViewModelStoreOwner,
    key: String?,
    factory: ViewModelProvider.Factory?
): VM =
    viewModelStoreOwner.provideViewModel(modelClass, key, factory)
