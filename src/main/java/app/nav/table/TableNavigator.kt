package app.nav.table

import androidx.fragment.app.Fragment
import app.router.Router

/**
 * Entry that launches the table module.
 */
object TableNavigator {

    fun navigateToBarTabList() {
        // Opens the bar tab list with no extras.
        Router.helper.build("/module_table/bar_tab_list_activity").navigation()
    }

    /**
     * tableStatus and checkoutMethod may be null and are passed on unchanged.
     */
    fun navigateToMoveTable(
        tableId: String,
        tableNum: String,
        tableStatus: String?,
        orderId: String,
        checkoutMethod: String?,
    ) {
        // These extra keys must match the names the move table page reads; renaming one leaves
        // that value unset there.
        Router.helper.build("/module_table/move_table_page")
            .withString("tableId", tableId)
            .withString("tableNum", tableNum)
            .withString("tableStatus", tableStatus)
            .withString("orderId", orderId)
            .withString("checkoutMethod", checkoutMethod)
            .navigation()
    }

    /**
     * @param orderType passed on to the table page; may be null.
     */
    fun navigateToTable(orderType: String?) {
        Router.helper.build("/module_table/table_activity")
            .withString("orderType", orderType)
            .navigation()
    }

    /**
     * Returns the table module's table page fragment for embedding.
     */
    fun getTablePage(): Fragment =
        Router.helper.navigate("/module_table/table_page") as Fragment
}
