/*
 * A fragment reached through a router path that shows the shared language setting Compose content.
 * Its page data is loaded by a fragment-scoped view model, started from the base class hook.
 */
package com.fensaren.calrilio.main.store_manage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel
import app.compose.singletons.LanguageSettingComposables
import dagger.hilt.android.AndroidEntryPoint
import com.fensaren.module_common.ui.base.BaseComposeFragment

@AndroidEntryPoint
@Route(
    path = "/module_app/language_setting"
)
/**
 * Extends the Hilt-generated base class so injection is done before the view model is first read.
 */
class LanguageSettingFragment : Hilt_LanguageSettingFragment() {
    private val viewModel: LanguageSettingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // The view is built in code, with no layout inflation.
        val view = ComposeView(context)
        view.setContent(LanguageSettingComposables.content)
        return view
    }

    /**
     * Page data loads from this hook, not from a lifecycle callback in this class.
     */
    override fun loadLanguageOptions() {
        viewModel.initPage()
    }
}
