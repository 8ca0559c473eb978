/*
 * Shows a toast with a failure icon, using the no-terminal payment string resource.
 */
package app.billinfo

import app.common.util.ToastUtil
import com.fensaren.module_checkout.R

internal object NoTerminalToastAction : () -> Unit {
    override fun invoke() {
        ToastUtil.showFailureIcon(stringRes = R.string.payment_terminal_no_terminal)
    }
}
