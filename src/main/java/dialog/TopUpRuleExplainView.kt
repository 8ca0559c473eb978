/*
 * Shows a one-button dialog that explains the reward rule currently selected in a
 * CustomerEditorState. TopUpRuleDialog reads the selected rule and the isAgreed flag from that
 * state. The dialog is visible while isAgreed is true, and both dismiss and confirm set it back to
 * false. TopUpRuleDetails renders the body: the rule's amount as currency, then one row per reward
 * item.
 */
package dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerEditorState
import app.format.MoneyFormatter
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.getRewardContent
import com.fensaren.data.crm.model.getRewardItems
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog

/**
 * Returns early and draws nothing while no rule is selected, so setting isAgreed alone does not
 * open the dialog.
 */
@Composable
fun TopUpRuleDialog(
    state : CustomerEditorState
) {
    // Copying the value into a local val lets the null check smart-cast it, so the content lambda
    // captures a non-null rule.
    val selectedGuidelineOpt = state.selectedRule.value
    if (selectedGuidelineOpt == null) return
    commonDialog(
        visible = state.isAgreed,
        arrangement = ButtonArrangement.Single,
        title = stringResource(R.string.reload_reward_item,""),
        onDismissRequest = {
            state.isAgreed = false
        },
        onConfirm = {
            state.isAgreed = false
        },
        confirmText = stringResource(R.string.got_it),
        content = {
            TopUpRuleDetails(selectedGuidelineOpt)
        })
}

/**
 * 显示 TopUpRule 的奖励规则详情
 * @param topUpRuleData 要显示的充值规则数据
 */
@Composable
private fun TopUpRuleDetails (
    topUpRuleData: TopUpRuleModel
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // A null amount is formatted as zero (formatCurrency(0L)) rather than hiding the headline.
        Text(
            text = MoneyFormatter.formatCurrency(topUpRuleData.amount ?: 0L),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.headline().copy(color = AppColors2.textPrimary()),
            textAlign = TextAlign.Left
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val rewards = topUpRuleData.getRewardItems()

            // An empty reward list leaves only the amount shown. The content text's weight with
            // fill = false lets it shrink and ellipsize so the quantity on the right stays
            // visible.
            rewards.forEach { reward ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Column 1: Reward content
                    Text(
                        text = reward.getRewardContent(),
                        style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                        modifier = Modifier.weight(1f, fill = false).padding(end = 24.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // Column 2: Reward quantity (only show if quantity is positive)
                    if ((reward.quantity ?: 0L) > 0L) {
                        // For a quantity of 3 this shows "×3". A null or zero quantity shows no
                        // quantity text at all.
                        Text(
                            text = "×${reward.quantity}",
                            style = AppTypography.body().copy(color = AppColors2.textSecondary())
                        )
                    }
                }
            }
        }
    }

}
