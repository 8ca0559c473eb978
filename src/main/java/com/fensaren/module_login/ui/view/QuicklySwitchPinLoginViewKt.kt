/*
 * Draws a full-screen PIN lock dialog plus the small controls it uses: an outlined attendance
 * button, a text-only logout button and a two-button logout warning dialog.
 * PinCodeLockScreenDialog gets a LoginViewModel from viewModel() and reads its state:
 * selectedIndex, lastLoginAccount, pinLoginShop, pinDigits, permissionDenied, quickSwitchMode and
 * loginMethod. It sends keypad digits, confirm, clear, logout and help taps back to that view
 * model. A local isLoading flag is handed to onPinDigit as a setter callback and controls the
 * loading overlay. The three helper composables keep no state of their own and only pass clicks to
 * the callbacks they are given.
 */
@file:JvmName("QuicklySwitchPinLoginViewKt")

package com.fensaren.module_login.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.ConfirmButton
import ui.common.commonDialog
import ui.common.LoadingWithText
import dialog2.ToAcceptStatusView
import login.indicator.PinIndicator
import app.settings.ShopSettingsState
import app.ext.clickableNoIndication
import image.rememberImagePainter

/**
 * Outlined pill button, 32dp tall, with a tinted icon and label. The clip and the border use the
 * same AppShapes.small() shape, so the border follows the clipped corners. Padding comes before
 * clickableNoIndication, so the 12dp horizontal padding lies outside the area passed to the click
 * modifier.
 */
@Composable
fun AttendanceButton(
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .height(32.dp)
            .clip(AppShapes.small())
            .border(width = 1.dp, color = AppColors2.primary, shape = AppShapes.small())
            .padding(horizontal = 12.dp)
            .clickableNoIndication { onClick() },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is tinted with AppColors2.primary so it matches the border and label. With a
        // null contentDescription, the text is the only label the button has.
        Image(painter = painterResource(R.drawable.ic_attendance_icon), contentDescription = null, colorFilter = ColorFilter.tint(AppColors2.primary))
        Text(
            text = stringResource(com.fensaren.module_login.R.string.attendance),
            modifier = Modifier,
            style = AppTypography.body.copy(color = AppColors2.primary)
        )
    }
}

/**
 * Text-only logout button with a minimum width of 94dp. Here clickableNoIndication comes before
 * padding, so the 12dp horizontal padding is part of the clickable area, the reverse of
 * AttendanceButton. With a single child, spacedBy only centres the text horizontally.
 */
@Composable
fun LockScreenLogoutButtonView(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .widthIn(min = 94.dp)
            .height(32.dp)
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.common_logout),
            style = AppTypography.button.copy(color = AppColors2.primary)
        )
    }
}

/**
 * Modal confirmation for logging out. The empty onDismissRequest and the disabled back-press and
 * outside-click dismissal leave the two buttons as the only way out: Cancel calls onDismiss and
 * Confirm calls onConfirm.
 */
@Composable
fun LogoutWarningDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // usePlatformDefaultWidth = false lets the fixed 398dp width below apply instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The card is 398dp wide with 40dp padding on each side, leaving 318dp for content. The
        // button row splits that as (318 − 12) / 2 = 153dp per button.
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.large())
                .background(Color.White)
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_pre_auth_fail),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )

            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = stringResource(R.string.common_notice),
                style = AppTypography.headline.copy(AppColors2.textPrimary),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = stringResource(R.string.login_with_switch_Logout),
                style = AppTypography.subtitle.copy(AppColors2.textPrimary),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(24.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Both buttons use weight(1f), so Cancel and Confirm always get equal widths
                // whatever their text length.
                ActionButton(Modifier.weight(1f), text = stringResource(R.string.common_cancel), onClick = onDismiss)
                ConfirmButton(Modifier.weight(1f), text = stringResource(R.string.common_confirm), onClick = onConfirm)
            }
        }
    }
}

/**
 * Full-screen PIN lock screen dialog for shop login.
 * Shows shop name + PIN indicator + numeric keyboard.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PinCodeLockScreenDialog(
    onDismissRequest: () -> Unit
) {
    // The dialog's onDismissRequest is an empty lambda, so a back press or outside tap that the
    // default DialogProperties would report has no effect. Closing depends on the view model's own
    // state.
    Dialog(onDismissRequest = { }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
        // recompositions keep reading and writing the same PIN state.
        val loginViewModel: LoginViewModel = viewModel()

        loginViewModel.clearSelectedIndex()

        val keyboardController = LocalSoftwareKeyboardController.current
        // isLoading is owned by this dialog. The view model can change it only through the setter
        // lambda passed to onPinDigit.
        var isLoading by remember { mutableStateOf(false) }

        // A Unit key makes this block run once when the dialog content enters composition, not on
        // later recompositions.
        LaunchedEffect(Unit) {
            isLoading = false
        }

        // Full screen background
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickableNoIndication { keyboardController?.hide() },
            contentAlignment = Alignment.Center
        ) {

            // Background image
            if (loginViewModel.selectedIndex.value != 1) {
                // The full-screen photo is drawn only when selectedIndex is not 1. When it is 1,
                // the left panel of the card draws ic_login_background instead. The tinted overlay
                // box after it is drawn in both cases.
                Image(
                    painter = painterResource(R.drawable.pic_login_bg),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // Translucent overlay
            Box(modifier = Modifier.fillMaxSize().background(Color(0x998BAE66)))
        }
        // This Column is a sibling of the background Box and is declared after it, so it is drawn
        // on top. verticalScroll lets the 541dp-tall card scroll on short screens, and
        // statusBarsPadding keeps it below the status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .shadow(
                    elevation = 20.dp,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = AppColors2.textPrimary.copy(alpha = 0.5f),
                    spotColor = AppColors2.textPrimary.copy(alpha = 0.5f)
                )
                .clickableNoIndication { keyboardController?.show() },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Fixed-height card: a 428dp image panel plus a 468dp form panel, 896dp wide in total,
            // clipped to AppShapes.large().
            Row(
                modifier = Modifier.height(541.dp).clip(AppShapes.large()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier.width(428.dp).fillMaxHeight(),
                    contentAlignment = Alignment.Center
                ) {
                    if (loginViewModel.selectedIndex.value == 1) {
                        Image(
                            painter = painterResource(R.drawable.ic_login_background),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    // The dark overlay is drawn over whatever background the left panel has, and
                    // before the logo, so the logo stays unshaded.
                    Box(modifier = Modifier.fillMaxSize().background(Color(0xCC193906)))

                    // A non-empty lastLoginAccount is used as the image source. When it is not
                    // blank, "?x-oss-process=style/type_0" is appended and logged: "a.png" becomes
                    // "a.png?x-oss-process=style/type_0". A whitespace-only value is passed
                    // through unchanged.
                    if (loginViewModel.lastLoginAccount.value.isNotEmpty()) {
                        Image(
                            painter = rememberImagePainter(
                                data = if (loginViewModel.lastLoginAccount.value.isBlank()) loginViewModel.lastLoginAccount.value else "${loginViewModel.lastLoginAccount.value}?x-oss-process=style/type_0" .also { LogUtils.i(it) },
                                filterQuality = FilterQuality.High,
                            ),
                            contentDescription = null,
                            modifier = Modifier.width(360.dp).height(360.dp),
                            contentScale = ContentScale.Inside
                        )
                    } else {
                        // An empty lastLoginAccount falls back to the bundled ic_login_logo.
                        Image(
                            painter = painterResource(R.drawable.ic_login_logo),
                            contentDescription = null,
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // ── Content card ─────────────────────────────────────
                Column(
                    modifier = Modifier
                        .width(468.dp)
                        .fillMaxHeight()
                        .background(Color.White)
                        .padding(start = 20.dp, end = 20.dp, top = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {


                    // ── Attendance button ─────────────────────────────
                    if(ShopSettingsState.isAttendanceV1){
                        // Shown only when ShopSettingsState.isAttendanceV1 is set. The weighted
                        // Spacer pushes the button to the end of the row. The 32dp button plus the
                        // 32dp Spacer add up to the 64dp Spacer in the else branch, so the shop
                        // name starts at the same height either way.
                        Row (
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // ── 출석 버튼 ───────────────────────────────────────
                            Spacer(Modifier.weight(1f))
                            AttendanceButton(onClick = { })
                        }
                        Spacer(modifier = Modifier.height(32.dp))
                    } else {
                        Spacer(Modifier.height(64.dp))
                    }

                    // ── 포스명 + PIN dots + 키패드 ─────────────────────────────
                    Column(
                        modifier = Modifier.padding(horizontal = 40.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Shows an empty name while pinLoginShop is null.
                        Text(
                            text = loginViewModel.pinLoginShop.value?.shopName ?: "",
                            style = AppTypography.title.copy(AppColors2.textSecondary)
                        )
                        Spacer(Modifier.height(20.dp))
                        // ── PIN dots ─────────────────────────────────────────────
                        PinIndicator(loginViewModel.pinDigits)
                        // Each keypad digit goes to onPinDigit together with the isLoading setter.
                        // Confirm calls retryPinLogin and clear calls clearPin. The dots above
                        // read pinDigits, so the two stay in step through the view model.
                        Spacer(Modifier.height(20.dp))

                        // ── Numeric keypad ───────────────────────────────────────
                        PinLoginKeyboardView(
                            onDigitClick = { digit -> loginViewModel.onPinDigit(digit, isLoading = { isLoading = it }) },
                            onConfirm = { loginViewModel.retryPinLogin() },
                            onClear = { loginViewModel.clearPin() }
                        )

                        // The logout button below calls loginViewModel.logout() directly, without
                        // going through LogoutWarningDialog.
                        Spacer(Modifier.height(8.dp))

                        // Logout button
                        LockScreenLogoutButtonView { loginViewModel.logout() }
                        // The help link only calls showDialog(). Whether the help dialog further
                        // down appears depends on quickSwitchMode.
                        Text(
                            text = stringResource(R.string.login_with_pin_help),
                            modifier = Modifier.clickableNoIndication {
                                loginViewModel.showDialog()
                            },
                            style = AppTypography.button.copy(AppColors2.textHint)
                        )
                    }
                }
            }
        }

        // ── Loading indicator ─────────────────────────────────────────
        if (isLoading) {
            // Declared after the card, so it is drawn on top of it whenever isLoading is true.
            LoadingWithText(stringResource(R.string.common_loading))
        }

        ToAcceptStatusView(status = loginViewModel.permissionDenied)
        // Login help dialog
        if (loginViewModel.quickSwitchMode.value) {
            // The help title and body are chosen by the loginMethod string. "login_method_pin"
            // gives the PIN help texts, "login_method_account" the account ones, and any other
            // value gives two empty strings.
            val (title, content) = when (loginViewModel.loginMethod.value) {
                "login_method_account" -> stringResource(R.string.login_with_account_help) to stringResource(R.string.login_with_account_help_content)
                "login_method_pin" -> stringResource(R.string.login_with_pin_help) to stringResource(R.string.login_with_pin_help_content)
                else -> "" to ""
            }
            // show repeats the enclosing condition, so it is always true here. Back press and
            // outside clicks are disabled, so the "got it" button (hideDialog) is the only
            // dismissal path the dialog offers. onDismissRequest is wired to dismissDialog.
            commonDialog(
                show = loginViewModel.quickSwitchMode.value,
                title = title,
                content = content,
                buttonArrangement = ButtonArrangement.Single,
                mainButtonText = stringResource(R.string.got_it),
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
                onMainButtonClick = { loginViewModel.hideDialog() },
                onDismissRequest = loginViewModel::dismissDialog,
            )
        }
    }
}
