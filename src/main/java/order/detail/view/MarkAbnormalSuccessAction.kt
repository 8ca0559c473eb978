/*
 * Success callback for marking a sub-order abnormal. It starts the list refresh in the given scope
 * and shows a success toast without waiting for the refresh.
 */
package order.detail.view

import app.eventflow.ToastState
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_order_list.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MarkAbnormalSuccessAction(
    private val coroutineScope: CoroutineScope
) : Function0<Unit> {
    override fun invoke() {
        // launch returns at once, so the toast below appears before the refresh completes.
        coroutineScope.launch {
            MarkAbnormalCoroutine().run()
        }
        ToastState.showToast(
            text = StringUtils.getString(R.string.successfully_marked_abnormal),
            iconRes = R.drawable.ic_success_white
        )
        return Unit
    }
}
