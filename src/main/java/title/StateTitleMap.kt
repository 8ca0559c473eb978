package title

import com.fensaren.calrilio.R

/**
 * The main screen's header title for each root page (MainViewModel.pageState): the string
 * resource shown next to the home icon. The web page has no header, so it has no entry.
 */
object StateTitleMap {
    fun titles(): Map<String, Int> = mapOf(
        "home" to R.string.drawer_home,
        "cash drawer" to R.string.workbench_cash_drawer,
    )
}
