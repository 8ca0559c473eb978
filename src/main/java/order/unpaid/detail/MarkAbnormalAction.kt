/*
 * Wraps the post-marking steps as a plain function value: invoking it reloads the view model's
 * current list, launches a coroutine in the given scope to broadcast an order-list refresh, then
 * shows a success toast.
 */
package order.unpaid.detail

import app.eventflow.ToastState
import app.refresh.OrderListRefresher
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkAbnormalAction(
    private val model: UnpaidListViewModel,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        model.refreshCurrentList()
        // The toast below is shown without waiting for this launched refresh to finish.
        scope.launch {
            OrderListRefresher.sendRefresh()
        }
        ToastState.showToast(
        StringUtils.getString(R.string.successfully_marked_abnormal),
        R.drawable.ic_success_white
    )
    }
}
