/*
 * Gives the ViewModelStore of a lazily resolved owner.
 */
package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Store provider for lazy ViewModelStore access.
 */
class NewHomeFragmentStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    /**
     * The owner is resolved on the first call and reused on later calls.
     */
    override fun invoke() = ownerDelegate.value.viewModelStore
}
