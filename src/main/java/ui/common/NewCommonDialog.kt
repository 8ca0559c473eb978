/*
 * Builds the app's common modal dialog in Compose. NewCommonDialog shows or hides a platform
 * Dialog and hands every argument to NewCommonDialogContent. That function stacks an optional
 * header, a padded column with the message, the custom content and the buttons, then an optional
 * bottom bar and an optional extra slot, all inside the fixed-width card from
 * NewDialogContentLayout. NewDialogButton picks the button layout, and CancelButton and
 * ConfirmButton draw the two button styles. No state is kept here: the caller owns visibility and
 * receives every click through its callbacks.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * 新版通用对话框
 */
@Composable
fun NewCommonDialog(
    visible: Boolean,
    title: String = "",
    isTitleLeft: Boolean = false,
    message: String = "",
    messageStyle: TextStyle = AppTypography.message().copy(color = AppColors.messageText()),
    messageAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIconRes: Int = 0,
    cancelIconRes: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    isShowCloseIcon: Boolean = false,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    titleSlot: @Composable (() -> Unit)? = null,
    topStartSlot: @Composable (() -> Unit)? = null,
    bottomContent: @Composable (() -> Unit)? = null,
    contentSlot: @Composable (() -> Unit)? = null,
) {
    // When visible is false nothing is composed, so the Dialog window leaves composition and
    // closes. A close tap, back press or outside tap only calls onDismissRequest, so the caller
    // must set visible to false itself to hide the dialog.
    if (!visible) return

    // Only back-press, outside-click and secure-policy settings are copied from the caller's
    // properties. usePlatformDefaultWidth is always forced to false so the 520dp card width is
    // used instead of the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,
            dismissOnClickOutside = properties.dismissOnClickOutside,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = false
        )
    ) {
        // isShowCloseIcon is passed on as showCloseIcon, and the close icon reuses the same
        // onDismissRequest as back press and outside tap.
        NewCommonDialogContent(
            title = title,
            isTitleLeft = isTitleLeft,
            message = message,
            messageStyle = messageStyle,
            messageAlign = messageAlign,
            confirmText = confirmText,
            cancelText = cancelText,
            confirmIconRes = confirmIconRes,
            cancelIconRes = cancelIconRes,
            horizontalPadding = horizontalPadding,
            verticalPadding = verticalPadding,
            buttonArrangement = buttonArrangement,
            showCloseIcon = isShowCloseIcon,
            onConfirm = onConfirm,
            onCancel = onCancel,
            onDismissRequest = onDismissRequest,
            titleSlot = titleSlot,
            contentSlot = contentSlot,
            topStartSlot = topStartSlot,
            bottomContent = bottomContent
        )
    }
}

/**
 * Draws the dialog body without a Dialog window, so it can also be placed directly in another
 * layout. Children stack top to bottom in this order: header, padded message and button column,
 * bottomContent, then topStartSlot last.
 */
@Composable
fun NewCommonDialogContent(
    title: String = "",
    isTitleLeft: Boolean = false,
    message: String = "",
    messageStyle: TextStyle = AppTypography.message().copy(color = AppColors.messageText()),
    messageAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIconRes: Int = 0,
    cancelIconRes: Int = 0,
    horizontalPadding: Int = 40,
    verticalPadding: Int = 40,
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    showCloseIcon: Boolean = false,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    titleSlot: @Composable (() -> Unit)? = null,
    contentSlot: @Composable (() -> Unit)? = null,
    topStartSlot: @Composable (() -> Unit)? = null,
    bottomContent: @Composable (() -> Unit)? = null,
) {
    NewDialogContentLayout {
        // The 72dp header appears only if title is non-empty or titleSlot is given. For example,
        // title "" with no titleSlot leaves out the header, and the close icon with it, even when
        // showCloseIcon is true.
        if (title.isNotEmpty() || titleSlot != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(AppColors.headerBackground()), // 标题栏背景
                contentAlignment = Alignment.CenterStart
            ) {
                // When both are supplied, titleSlot takes precedence and title is ignored.
                if (titleSlot == null) {
                    // Only a 20dp start padding is applied, so centred text is centred within the
                    // width left after that padding.
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .fillMaxWidth(),
                        style = AppTypography.title().copy(color = AppColors.titleText()),
                        textAlign = if (isTitleLeft) TextAlign.Left else TextAlign.Center
                    )
                } else {
                    titleSlot()
                }
                // The Box stacks its children, so this 64x72dp tap area sits on top of the right
                // end of the title. The whole area dismisses without a ripple, not just the icon.
                if (showCloseIcon) {
                    Box(
                        modifier = Modifier
                            .width(64.dp)
                            .height(72.dp)
                            .align(Alignment.CenterEnd)
                            .clickableNoIndication(onClick = onDismissRequest),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_common_dialog_close),
                            contentDescription = null
                        )
                    }
                }
            }
        }

        // The Int paddings are read as dp values, so the defaults give 40dp on every side of the
        // message, content and buttons.
        Column(
            modifier = Modifier.padding(horizontal = horizontalPadding.dp, vertical = verticalPadding.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 40dp gap below the message is dropped when contentSlot exists, so the slot must
            // provide its own spacing above the buttons.
            if (message.isNotEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier
                        .padding(bottom = if (contentSlot != null) 0.dp else 40.dp),
                    style = messageStyle,
                    textAlign = messageAlign
                )
            }
            contentSlot?.invoke()
            // Buttons are always composed here, and NewButtonArrangement.None is the only way to
            // hide them. This function defaults to Horizontal, unlike NewDialogButton's own
            // default of Single.
            NewDialogButton(
                buttonArrangement = buttonArrangement,
                confirmText = confirmText,
                cancelText = cancelText,
                confirmIconRes = confirmIconRes,
                cancelIconRes = cancelIconRes,
                onConfirm = onConfirm,
                onCancel = onCancel
            )
        }

        // A step's own bottom bar (its back and next buttons), the dialog's full width, under the content.
        bottomContent?.invoke()

        // The slot gets a full-width box with the header colour. It is placed after bottomContent,
        // so it renders at the very bottom of the card.
        if (topStartSlot != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.headerBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                topStartSlot.invoke()
            }
        }
    }
}

/**
 * Maps each arrangement value to a button layout. With Single, cancelText, cancelIconRes and
 * onCancel are accepted but never used.
 */
@Composable
fun NewDialogButton(
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.Single,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    confirmIconRes: Int = 0,
    cancelIconRes: Int = 0,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    when (buttonArrangement) {
        NewButtonArrangement.Single -> {
            ConfirmButton(
                iconRes = confirmIconRes,
                text = confirmText,
                onClick = onConfirm
            )
        }

        // Vertical and VerticalTypeI render the same way: confirm above cancel, with a 24dp gap,
        // both centred.
        NewButtonArrangement.Vertical, NewButtonArrangement.VerticalTypeI -> {
            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConfirmButton(
                    iconRes = confirmIconRes,
                    text = confirmText,
                    onClick = onConfirm
                )
                CancelButton(
                    iconRes = cancelIconRes,
                    text = cancelText,
                    onClick = onCancel
                )
            }
        }

        // Cancel is on the left and confirm on the right, each with weight 1f, so they share the
        // width equally. With the default 520dp card and 40dp side padding, there is 440dp of row
        // width; minus the 24dp gap, that gives each button 208dp.
        NewButtonArrangement.Horizontal -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CancelButton(
                    iconRes = cancelIconRes,
                    text = cancelText,
                    onClick = onCancel,
                    modifier = Modifier.weight(1f)
                )
                ConfirmButton(
                    iconRes = confirmIconRes,
                    text = confirmText,
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        NewButtonArrangement.None -> Unit
    }
}

/**
 * Fixes the card at 520dp wide, whatever the screen size. The clip comes before the background, so
 * the background takes the dialog shape's corners. A null content gives an empty card.
 */
@Composable
fun NewDialogContentLayout(
    content: (@Composable () -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .width(520.dp)
            .clip(AppShapes.dialog())
            .background(AppColors.dialogBackground()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        content?.invoke()
    }
}

/**
 * The caller's modifier comes first, so a weight set by the caller applies before this
 * fillMaxWidth and height of 60dp. Clicks give no ripple feedback.
 */
@Composable
private fun CancelButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    text: String,
    onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .clip(AppShapes.button())
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.cancelButtonBackground())
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Any iconRes above 0 is drawn as a 24dp image. The default 0 means no icon, so the
            // text sits alone in the centre.
            if (iconRes > 0) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
            // The label is always white, whatever the button's background colour.
            Text(
                text = text,
                style = AppTypography.button().copy(color = Color.White),
            )
        }
    }
}

/**
 * Built the same way as CancelButton, with the same 60dp height, shape, icon rule and white label.
 * The only difference is that it uses the confirm background colour.
 */
@Composable
private fun ConfirmButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    text: String,
    onClick: () -> Unit = {}
) {
    Box(
        modifier = modifier
            .clip(AppShapes.button())
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.confirmButtonBackground())
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (iconRes > 0) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            }
            Text(
                text = text,
                style = AppTypography.button().copy(color = Color.White),
            )
        }
    }
}
