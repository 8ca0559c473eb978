/*
 * Base for Compose-hosted fragments. onCreate registers a lifecycle-logging observer and calls
 * onInit. onCreateView builds a ComposeView that renders RenderContent, then calls setupViews and
 * starts collecting app events for the lifecycle of that view. Every resume after the first, and
 * every un-hide, calls refreshData. The firstResume flag is shared with event handling, which can
 * reset it.
 */
package com.fensaren.module_common.ui.base

import eventbus.AppEventHub
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.utils.ToastHelper
import com.fensaren.module_common.ext.logLifecycle
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {
    /**
     * Logs each lifecycle event name; it is added in onCreate and removed in onDestroy.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        logLifecycle(event.name)
    }
    /**
     * Public so CollectEventEmitter can set it back to true, which makes the next resume skip
     * refreshData.
     */
    var firstResume = true

    @Composable
    abstract fun RenderContent()

    open fun setupViews() {}

    open fun onInit() {}

    open fun refreshData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(lifecycleObserver)
        onInit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                RenderContent()
            }
        }
        // Subclasses get setupViews after the ComposeView is built but before it is returned.
        setupViews()
        // Collection is tied to the view lifecycle, so it stops with each destroyed view and
        // starts again with the next one.
        collectEvent()
        return composeView
    }

    override fun onDestroy() {
        lifecycle.removeObserver(lifecycleObserver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        ToastHelper.cancel()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again is handled like a resume
        if (hidden == false) {
            // Goes through onResume, so the firstResume check applies here too.
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped; later ones refresh the data
        if (firstResume) {
            firstResume = false
            return
        }
        refreshData()
    }

    open fun collectEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collection gets a new CollectEventEmitter bound to the launched coroutine and
            // to this fragment.
            AppEventHub.events_().collect(CollectEventEmitter(this, this@BaseFragment))
        }
    }

    override fun setArguments(args: Bundle?) {
        // Failures to set the arguments are ignored
        try {
            super.setArguments(args)
        } catch (e: java.lang.Exception) {

        }
    }
}
