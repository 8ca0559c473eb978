/*
 * Shows the pre-authorization result dialog by storing a new, visible dialog model in the bill
 * model, with translated message and button texts and a confirm action.
 */
package app.billinfo

import app.common.util.StringResourceUtils
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel

internal class PreAuthResultDialogAction(
    private val billViewModel: BillViewModel,
) : () -> Unit {
    override fun invoke() {
        // The texts are translated each time the action runs, and the confirm callback captures
        // the bill model and calls its dismissBill.
        billViewModel.preAuthResultDialog.value =
            PreAuthResultDialogDataModel(
                isShow = true,
                contentText =
                    StringResourceUtils.getTranslatedString(R.string.bar_tab_authorization_successful_cancel),
                confirmButtonText =
                    StringResourceUtils.getTranslatedString(R.string.bar_tab_checkout_by_other_method),
                onClickConfirmButton = {
                    billViewModel.dismissBill()
                },
            )
    }
}
