package com.fensaren.module_home.new_ui

import androidx.fragment.app.Fragment

/**
 * Self-reference producer for Fragment context in ViewModel creation.
 */
class NewHomeFragmentSelfProvider(
    private val fragment: Fragment
) : () -> Fragment {
    /**
     * Every call returns the same fragment instance given at construction.
     */
    override fun invoke() = fragment
}
