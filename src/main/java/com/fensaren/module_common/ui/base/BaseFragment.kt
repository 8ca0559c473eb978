/*
 * Base for Compose-hosted fragments. onCreate registers a lifecycle-logging observer, calls
 * initData and loadLanguageOptions and starts the fragment-wide collectors of collectGlobalEvent.
 * onCreateView builds a ComposeView that renders SetContent, then calls initViews and starts
 * collecting app events for the lifecycle of that view. Every resume after the first, and every
 * un-hide, calls refreshData, resumeData and onRefresh. The isFirstResume flag is shared with event
 * handling, which can reset it.
 */
package com.fensaren.module_common.ui.base

import event.AppEventHub
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import app.common.util.ToastUtil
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
    var isFirstResume = true

    /** The screen's content; by default the [Content] of screens that name it so. */
    @Composable
    open fun SetContent() {
        Content()
    }

    @Composable
    open fun Content() {}

    /** Runs once the view is built, before it is returned. */
    open fun initViews() {}

    /** Runs once in onCreate: the screen's first load. */
    open fun initData() {}

    /** Runs once in onCreate after initData: loads the options the page shows. */
    open fun loadLanguageOptions() {}

    /** Runs once in onCreate: collectors tied to the fragment's lifecycle, not the view's. */
    open fun collectGlobalEvent() {}

    /** The three hooks below run on every resume after the first and on every un-hide. */
    open fun refreshData() {}

    open fun resumeData() {}

    open fun onRefresh() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(lifecycleObserver)
        initData()
        loadLanguageOptions()
        collectGlobalEvent()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val composeView = ComposeView(requireContext()).apply {
            setContent {
                SetContent()
            }
        }
        // Subclasses get initViews after the ComposeView is built but before it is returned.
        initViews()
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
        ToastUtil.cancel()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again is handled like a resume
        if (hidden == false) {
            // Goes through onResume, so the isFirstResume check applies here too.
            onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped; later ones refresh the data
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        refreshData()
        resumeData()
        onRefresh()
    }

    open fun collectEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collection gets a new CollectEventEmitter bound to the launched coroutine and
            // to this fragment.
            AppEventHub.eventFlow.collect(CollectEventEmitter(this, this@BaseFragment))
        }
    }
}
