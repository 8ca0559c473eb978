package com.fensaren.module_home.new_ui

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Owner producer delegate for ViewModelStoreOwner resolution.
 */
class NewHomeFragmentOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * Calls ownerProducer each time, so nothing is cached here.
     */
    override fun invoke() = ownerProducer()
}
