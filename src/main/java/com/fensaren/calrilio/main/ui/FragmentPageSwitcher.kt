/*
 * Keeps one root fragment per page kind inside the fl_frag container and switches which one is
 * visible and resumed. showPage gathers the page fragments and keeps one root per page, preferring
 * the root-tagged one. In the same transaction it removes the extras, creates the target if
 * absent, and hides the other roots. Each call commits synchronously with commitNow and does
 * nothing once the manager's state is saved.
 */
package com.fensaren.calrilio.main.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.fensaren.module_home.cash_box.CashBoxFragment
import com.fensaren.module_home.new_ui.NewHomeFragment as HomeFragment
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.store_manage.fragment.WebPageFragment
import app.diagnostics.RuntimeRecoveryDiagnostics

class FragmentPageSwitcher(manager: FragmentManager) {

    val fragmentManager: FragmentManager = manager

    /**
     * Caps every page fragment at CREATED, including the one currently shown, so none stays
     * started or resumed.
     */
    fun limitInactivePagesToCreated() {
        if (fragmentManager.isStateSaved) return
        val pageFragments = getPageFragments()
        if (pageFragments.isEmpty()) return

        fragmentManager.beginTransaction().apply {
            pageFragments.forEach { fragment ->
                setMaxLifecycle(fragment, Lifecycle.State.CREATED)
            }
        }.commitNow()
    }

    fun showPage(selectedPage: String, webUrl: String): Boolean {
        if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return false

        // Any unrecognised name falls back to home: "settings" becomes "home".
        val normalizedPage = selectedPage.takeIf { it == "home" || it == "cash drawer" || it == "web_page" } ?: "home"
        val pageFragments = getPageFragments()
        // The !! cannot fail, because getPageFragments keeps only fragments whose page name is
        // non-null.
        val sortedByPage = pageFragments.groupBy { getPageName(it)!! }
        // Keep one root per page, preferring the fragment that carries the page's root tag.
        val rootsByTag = sortedByPage.mapValues { (page, fragments) ->
            fragments.firstOrNull { it.tag == getRootTag(page) } ?: fragments.first()
        }

        val transaction = fragmentManager.beginTransaction().setReorderingAllowed(true)
        // Example: two HomeFragments, one tagged "main-root:home". The untagged one is not a root
        // and is removed.
        val duplicateFragments = pageFragments.filter { it !in rootsByTag.values }
        if (duplicateFragments.isNotEmpty()) {
            RuntimeRecoveryDiagnostics.sendEvent(
                "duplicate_root_fragments",
                mapOf(
                    "before_count" to pageFragments.size,
                    "removed_count" to duplicateFragments.size,
                    "home_count" to pageFragments.count { getPageName(it) == "home" },
                ),
            )
        }
        duplicateFragments.forEach(transaction::remove)

        // webUrl is only loaded when a web page is newly created; an existing web root keeps its
        // current page.
        val targetRoot = rootsByTag[normalizedPage] ?: when (normalizedPage) {
            "cash drawer" -> CashBoxFragment()
            "web_page" -> WebPageFragment().apply {
                putPageArguments(webUrl, true)
            }
            else -> HomeFragment()
        }.also { root ->
            transaction.add(R.id.fl_frag, root, getRootTag(normalizedPage))
        }

        // Non-target roots stay added but hidden and capped at STARTED, so they keep their state
        // without being resumed.
        rootsByTag.values.forEach { root ->
            if (root != targetRoot) {
                transaction.hide(root)
                transaction.setMaxLifecycle(root, Lifecycle.State.STARTED)
            }
        }
        transaction.show(targetRoot)
            .setMaxLifecycle(targetRoot, Lifecycle.State.RESUMED)
            .commitNow()
        return true
    }

    /**
     * Counts only fragments in fl_frag that are one of the three page types.
     */
    fun getPageFragments(): List<Fragment> {
        return fragmentManager.fragments.filter { fragment ->
            fragment.id == R.id.fl_frag && getPageName(fragment) != null
        }
    }

    fun getPageName(fragment: Fragment): String? {
        return when (fragment) {
            is HomeFragment -> "home"
            is CashBoxFragment -> "cash drawer"
            is WebPageFragment -> "web_page"
            else -> null
        }
    }

    /**
     * For example, "home" gives "main-root:home", the tag showPage uses to pick a page's root.
     */
    fun getRootTag(page: String): String = "main-root:$page"
}
