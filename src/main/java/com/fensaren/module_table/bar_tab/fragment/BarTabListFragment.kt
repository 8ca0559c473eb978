/*
 * Shows the bar-tab list as a Compose page inside a Hilt fragment, sending lifecycle events,
 * resumes and order reloads to a BarTabListViewModel scoped to this fragment.
 */
package com.fensaren.module_table.bar_tab.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.fensaren.module_table.bar_tab.BarTabListViewModel
import com.fensaren.module_table.bar_tab.ui.page.BarTabListPage
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
internal class BarTabListFragment : Hilt_BarTabListFragment() {

    private val viewModel by viewModels<BarTabListViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering in onCreate ties the view model to this fragment's lifecycle events.
        lifecycle.addObserver(viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setContent {
            BarTabListPage()
        }
    }

    override fun loadOrders()  {
        // Order reloads requested here go straight to the view model.
        viewModel.refreshOrders()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground.
        viewModel.onResumed()
    }
}
