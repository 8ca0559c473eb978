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

        // The first load, and the reloads on bar tab and shop events, start with the fragment.
        viewModel.initPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setContent {
            BarTabListPage()
        }
    }

    override fun onRefresh() {
        // Runs on every return to the foreground: the list and the setting reload.
        viewModel.asyncRefreshBarTabList()
    }
}
