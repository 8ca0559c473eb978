/*
 * Holds the body of the delete-printer confirmation dialog: a cancel-order icon, then the question
 * text in dialog styling with 8dp above it and 34dp below. The two elements have no layout of
 * their own, so the caller's container arranges them.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography

internal object SettingDeleteDialogSingletons {

    /**
     * 删除打印机弹窗内容
     */
    val deleteDialogContentLambda: @Composable () -> Unit = { DeleteDialogContent() }

    @Composable
    private fun DeleteDialogContent() {
        Image(
            painter = painterResource(R.drawable.ic_cancel_order),
            contentDescription = null
        )
        val content = stringResource(R.string.print_are_you_want_to_delete_printer)
        val contentStyle = AppTypography.dialogContentStyle().copy(color = AppColors2.dialogTextColor())
        Text(
            content,
            style = contentStyle,
            modifier = Modifier.padding(top = 8.dp, bottom = 34.dp),
        )
    }
}
