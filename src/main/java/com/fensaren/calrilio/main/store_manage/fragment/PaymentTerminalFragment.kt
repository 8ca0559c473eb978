/*
 * A fragment reached through a router path that shows the shared payment terminal Compose content.
 * Its view model reloads the page each time the fragment resumes, so the data refreshes whenever
 * the user comes back to this screen.
 */
package com.fensaren.calrilio.main.store_manage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.calrilio.main.view_model.PaymentTerminalViewModel
import app.compose.singletons.PaymentTerminalComposables
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.module_common.ui.base.BaseComposeFragment

@AndroidEntryPoint
@Route(
    path = "/module_app/payment_terminal"
)
class PaymentTerminalFragment: Hilt_PaymentTerminalFragment() {

    /**
     * Scoped to this fragment, so the same instance lasts across configuration changes.
     */
    private val viewModel : PaymentTerminalViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val view = ComposeView(context)
        view.setContent(PaymentTerminalComposables.content)
        return view
    }

    /**
     * Runs on every resume, including the first, so coming back from another screen or from the
     * background reloads the data.
     */
    override fun onResume() {
        super.onResume()
        viewModel.initPage()

    }

    // Data is loaded in onResume.
    override fun loadLanguageOptions() {}

}
