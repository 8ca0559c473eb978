/*
 * Sends an implicit broadcast with the CASHBOX action and no extras or target component.
 */
package app.common.util

import android.content.Context
import android.content.Intent

object CashBoxHelper {
    fun openCashBox(context: Context) {
        val intent = Intent()
        intent.action = "android.intent.action.CASHBOX"
        context.sendBroadcast(intent)
    }
}
