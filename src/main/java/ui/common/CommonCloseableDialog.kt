/*
 * Shows a white, rounded card centred in a full-screen dialog while showDialog is true, with
 * optional content and an optional close icon in its top-right corner. The caller owns visibility:
 * the close icon and the platform back or outside-click paths only call onDismissRequest, so the
 * dialog stays until the caller sets showDialog to false.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppShapes

/** 常规dialog样式 */
@Composable
fun CommonCloseableDialog(
  modifier: Modifier = Modifier,
  containerModifier: Modifier = Modifier,
  showDialog: Boolean,
  onDismissRequest: () -> Unit,
  showCloseIcon: Boolean = true,
  properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false),
  content: (@Composable () -> Unit)? = null

) {
  // When false nothing is composed, so no dialog window exists.
  if (showDialog) {
    Dialog(
      onDismissRequest = onDismissRequest,
      // The dialog always ignores the platform default width
      properties = DialogProperties(
        dismissOnBackPress = properties.dismissOnBackPress,
        dismissOnClickOutside = properties.dismissOnClickOutside,
        securePolicy = properties.securePolicy,
        usePlatformDefaultWidth = false
      ),
    ) {
      // containerModifier styles this full-size centring layer, while modifier styles the white
      // card inside it.
      Box(modifier = containerModifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
          modifier = modifier.background(
            Color.White, shape = AppShapes.dialogShape()
          ), contentAlignment = Alignment.TopStart
        ) {
          content?.invoke()


          // Drawn after content so it sits on top; padding before size gives a 70dp tap area (22 +
          // 2×24) around the 22dp image.
          if (showCloseIcon) {
            Image(painter = painterResource(id = R.drawable.icon_common_dialog_close),
              contentDescription = null,
              modifier = Modifier
                .clickableNoIndication(onClick = { onDismissRequest() })
                .padding(24.dp)
                .size(22.dp)
                .align(Alignment.TopEnd)
            )
          }
        }
      }
    }
  }
}
