/*
 * Shows a tip entry dialog for the current bill while its visibility flag is set; on completion
 * the entered tip is applied with its share of the payable, the bill is refreshed and the dialog
 * hidden, while dismissing only hides it.
 */
package checkout.dialog

import android.annotation.SuppressLint
import java.util.Locale
import amountinput.AmountInputDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.view_model.BillViewModel

/**
 * Suppresses the lint warning for String.format without an explicit Locale; the percent
 * conversion in onDoneClick passes Locale.US.
 */
@SuppressLint("DefaultLocale")
@Composable
fun CheckoutTipsInputDialog(billViewModel: BillViewModel) {
    if (!billViewModel.tipsVisible.value) return

    // Both amounts use the same card-price choice, so the tip and its percentage base stay
    // consistent.
    val currentTips = billViewModel.currentBill().getTipsAmount(billViewModel.isCardPriceSelected()).value
    // Captured by onDoneClick, so the percentage uses the payable read at this composition; for
    // 300 entered against 2000, 30000 / 2000 gives "15.00", and a payable of zero or less yields
    // "0.00" without dividing.
    val remainingAmount = billViewModel.currentBill().getPayable(billViewModel.isCardPriceSelected()).value

    AmountInputDialog(
        title = stringResource(R.string.tips_xiaofei),
        initialValue = currentTips,
        maxValue = 1000000L,
        ratios = PriceFormatter.supportedCurrencies,
        ratioAmount = remainingAmount,
        onDoneClick = {
            // Tip expressed as a percentage of the payable amount
            val percent = if (remainingAmount > 0) String.format(Locale.US, "%.2f", (it * 100).toFloat() / remainingAmount) else "0.00"
            billViewModel.applyTips(it, "percent", percent)
            billViewModel.refreshBill()
            billViewModel.setTipsVisible(false)
        },
        onDismiss = {
            billViewModel.setTipsVisible(false)
        },
    )
}
