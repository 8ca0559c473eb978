package ui.bar_tab.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.R

/**
 * Shown when the bar tab's pre-auth does not leave room for the tips: the cashier either takes a
 * second pre-auth now (onEnterSecondPre) or goes on and adds the tip at the next step
 * (onAddTipAtNext). Back press calls onDismiss. It is BarTabExcessPreAuthAmountDialog with these
 * texts.
 */
object BarTabPreAuthNotEnoughTipsDialog {

    @Composable
    fun NotEnoughTipsDialog(
        onEnterSecondPre: () -> Unit,
        onAddTipAtNext: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        BarTabExcessPreAuthAmountDialog(
            title = stringResource(R.string.bar_tab_notice),
            message = stringResource(R.string.bar_tab_order_has_exceeded_pre_auth),
            onConfirm = onEnterSecondPre,
            onCancel = onAddTipAtNext,
            onDismissRequest = onDismiss,
            cancelText = stringResource(R.string.bar_tab_continue),
            confirmText = stringResource(R.string.bar_tab_re_pre_auth),
        )
    }
}
