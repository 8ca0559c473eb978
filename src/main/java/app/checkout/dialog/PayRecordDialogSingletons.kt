/*
 * Supplies a row renderer and a themed divider as composable lambdas for online pay record lists.
 */
package app.checkout.dialog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import com.fensaren.data.online_pay.model.OnlinePayRecordModel
import theme.AppColors2

/**
 * Object fields, so each lambda is built once and reused on every access.
 */
object PayRecordDialogSingletons {
    val itemLambda: @Composable BoxScope.(Int, OnlinePayRecordModel) -> Unit = { index, item ->
        RecordListItem(index, item)
    }

    val dividerLambda: @Composable () -> Unit = {
        Divider(color = AppColors2.dividerColor())
    }
}
