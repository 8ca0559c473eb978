/*
 * Takes a message and launches a coroutine in the given scope that shows it as a text toast and
 * then reloads the bill, so invoke returns without waiting.
 */
package app.billinfo

import app.common.util.ToastUtil
import com.fensaren.module_checkout.view_model.BillViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PaymentTerminalLauncher(
    private val scope: CoroutineScope,
    private val billViewModel: BillViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        scope.launch {
            ToastUtil.showTextToast(it)
            billViewModel.reloadBill()
        }
    }
}
