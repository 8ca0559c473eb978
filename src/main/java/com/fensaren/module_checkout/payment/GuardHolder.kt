/*
 * Builds the process-wide guard once, on first access, and persists each attempt as a JSON string
 * under its own key in one SharedPreferences file. Reads go through WanPaymentAttemptJson and
 * writes go through GsonUtils.
 */
package com.fensaren.module_checkout.payment

import android.content.SharedPreferences
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils

/**
 * Lazy holder for the process-wide [WanPaymentAttemptGuard] backed by
 * SharedPreferences ("adyen_unresolved_payments").
 */
internal object GuardHolder {
    val guard: WanPaymentAttemptGuard by lazy { createGuard() }

    private fun createGuard(): WanPaymentAttemptGuard {
        val prefs = Utils.getApp().getSharedPreferences(
            "adyen_unresolved_payments",
            0
        )
        return WanPaymentAttemptGuard(SharedPrefsStore(prefs))
    }

    private class SharedPrefsStore(
        private val preferences: SharedPreferences
    ) : WanPaymentAttemptGuard.AttemptStore {
        /**
         * A missing key gives null, but a present malformed value gives the unreadable placeholder
         * instead of null.
         */
        override fun load(key: String) =
            preferences.getString(key, null)?.let { WanPaymentAttemptJson.parseAttempt(key, it) }

        override fun compareAndSwap(
            key: String,
            attempt: WanPaymentAttemptGuard.Attempt?
        ): Boolean {
            val editor = preferences.edit()
            // Passing null deletes the entry; otherwise the whole attempt is serialized over the
            // stored value.
            if (attempt == null) editor.remove(key) else editor.putString(key, GsonUtils.toJson(attempt))
            // commit writes synchronously, and its Boolean result is what the guard receives.
            return editor.commit()
        }
    }
}
