/*
 * Forwards app events into the page. Each event with non-null data is serialized with Gson, placed
 * under "data" in a packResponseData object, and passed to the page's __onNativeWSMessage function
 * on the UI thread; null events and events with null data are dropped.
 */
package com.fensaren.module_webview.ui

import android.webkit.WebView

import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.module_common.model.EventModel

import kotlinx.coroutines.flow.FlowCollector

import org.json.JSONObject

import app.web.bridge.packResponseData

internal class NativeEventCollector(
    private val activity: FragmentActivity,
    private val view: WebView
)  : FlowCollector<EventModel?> {
    override suspend fun emit(value: EventModel?) {
        emitEvent(value)
    }
    // Helper function to handle event emission
    private suspend fun emitEvent(value: EventModel?) {
        if (value?.data == null) return

        activity.runOnUiThread {
            dispatchEventToWeb(view, value)
        }
    }

    companion object {
        /**
         * Dispatch event to web
         */
        private fun dispatchEventToWeb(view: WebView, value: EventModel?) {
            val wsData = packResponseData()
            // The !! holds because emitEvent returns early when the event or its data is null.
            wsData.put("data", JSONObject(GsonUtils.toJson(value!!.data)))
            view.evaluateJavascript(
                "__onNativeWSMessage(${wsData})", ::onEvalResult
            )
        }

        private fun onEvalResult(s: String?) {
        }
    }
}
