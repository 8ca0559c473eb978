/*
 * Shows a debug dialog and label-value rows whose values can be copied. DebugDialog composes its
 * Dialog only while visible is true, and DebugRow pairs a fixed-width title with a content text
 * that copies itself to the clipboard on long press.
 */
package app.debug

import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.common.util.ToastUtil

@Composable
fun DebugDialog(
    visible: Boolean,
    onDismissRequest: () -> Unit
) {
    if (visible) {
        // The caller must set visible to false in onDismissRequest to close the dialog. Turning
        // off usePlatformDefaultWidth lets the content choose its own width.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            DebugDialogComposables.dialogContent()
        }
    }
}

@Composable
fun DebugRow(title: String, content: String){
    // The context is read during composition so the long-press callback can reach the clipboard
    // service later.
    val context = LocalContext.current

    Row(modifier = Modifier) {
        // The fixed 70dp title width keeps content texts aligned across stacked rows.
        Text(text = title, modifier = Modifier.width(70.dp))
        Text(text = content,
            modifier = Modifier
                .pointerInput(Unit) {
                    // The clipboard service is looked up on each long press. If it is null,
                    // nothing is copied, but the toast still shows.
                    detectTapGestures(
                        onLongPress = {
                            //复制到剪切板
                            val clipboardManager = context.getSystemService("clipboard") as ClipboardManager?
                            val data = ClipData.newPlainText("simple text", content)
                            clipboardManager?.setPrimaryClip(data)
                            ToastUtil.showPlainToast("复制文本成功")
                        }
                    )
                }
        )
    }
}
