/*
 * A parameterless action object that shows a plain toast from a string resource.
 */
package order.dialog

import app.common.util.ToastUtil
import com.fensaren.module_order.R

@Suppress("ktlint:standard:function-naming")
object ShowInMenuMessageAction : () -> Unit {
    override fun invoke() {
        ToastUtil.showPlainRes(R.string.dish_setting_set_in_menu)
    }
}
