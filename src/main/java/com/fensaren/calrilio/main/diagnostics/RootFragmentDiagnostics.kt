/*
 * Logs lifecycle callbacks of home, cash drawer and web page fragments as activity events in
 * RuntimeRecoveryDiagnostics, and ignores every other fragment. Each tracked fragment instance
 * gets a random ID in fragmentIds, created on its first logged event and dropped when it is
 * destroyed. On save, its ID and the current boot ID are written to the out bundle, so the
 * recreated instance's created and view-created events report the earlier fragment and boot IDs
 * next to its own new ID.
 */
package com.fensaren.calrilio.main.diagnostics

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fensaren.module_home.cash_box.CashBoxFragment
import com.fensaren.module_home.new_ui.NewHomeFragment as HomeFragment
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment
import app.diagnostics.RuntimeRecoveryDiagnostics
import java.util.UUID
import java.util.WeakHashMap

/** Logs lifecycle events of root fragments and carries their IDs across FragmentManager save/restore. */
internal class RootFragmentDiagnostics(
    private val activity: FragmentActivity,
) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Weak keys stop this map from keeping a fragment alive if onFragmentDestroyed is never called
     * for it.
     */
    private val fragmentIds = WeakHashMap<Fragment, String>()

    private fun kindOf(f: Fragment): String? =
        when (f) {
            is HomeFragment -> "home"
            is CashBoxFragment -> "cash_drawer"
            is WebPageFragment -> "web_page"
            else -> null
        }

    private fun logEvent(
        f: Fragment,
        name: String,
        state: Bundle? = null,
    ) {
        // Untracked kinds return here, so they never get an ID or a map entry.
        val kind = kindOf(f) ?: return
        // Both previous IDs are empty strings when there is no saved state or the keys are
        // missing, as on a first launch.
        RuntimeRecoveryDiagnostics.recordActivityEvent(
            activity = activity,
            name = name,
            fields =
                mapOf(
                    "fragment_id" to fragmentIds.getOrPut(f) { UUID.randomUUID().toString() },
                    "fragment_kind" to kind,
                    "has_saved_state" to (state != null),
                    "previous_fragment_id" to (state?.getString(KEY_FRAGMENT) ?: ""),
                    "previous_boot_id" to (state?.getString(KEY_BOOT) ?: ""),
                ),
        )
    }

    override fun onFragmentCreated(
        fm: FragmentManager,
        f: Fragment,
        savedInstanceState: Bundle?,
    ) = logEvent(f, "fragment_created", savedInstanceState)

    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?,
    ) = logEvent(f, "fragment_view_created", savedInstanceState)

    override fun onFragmentResumed(
        fm: FragmentManager,
        f: Fragment,
    ) = logEvent(f, "fragment_resumed")

    override fun onFragmentPaused(
        fm: FragmentManager,
        f: Fragment,
    ) = logEvent(f, "fragment_paused")

    override fun onFragmentSaveInstanceState(
        fm: FragmentManager,
        f: Fragment,
        outState: Bundle,
    ) {
        if (kindOf(f) == null) return
        // getOrPut reuses the ID this instance already logged under, which links the saved record
        // to the restored one; a new ID is made only if nothing was logged yet.
        outState.putString(KEY_FRAGMENT, fragmentIds.getOrPut(f) { UUID.randomUUID().toString() })
        outState.putString(KEY_BOOT, RuntimeRecoveryDiagnostics.bootId)
        logEvent(f, "fragment_saved")
    }

    override fun onFragmentStopped(
        fm: FragmentManager,
        f: Fragment,
    ) = logEvent(f, "fragment_stopped")

    override fun onFragmentViewDestroyed(
        fm: FragmentManager,
        f: Fragment,
    ) = logEvent(f, "fragment_view_destroyed")

    override fun onFragmentDestroyed(
        fm: FragmentManager,
        f: Fragment,
    ) {
        logEvent(f, "fragment_destroyed")
        // The ID is removed only after the last log, so the destroyed event still carries it.
        fragmentIds.remove(f)
    }

    companion object {
        private const val KEY_FRAGMENT = "op_diag_fragment"
        private const val KEY_BOOT = "op_diag_fragment_boot"
    }
}
