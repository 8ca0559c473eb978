/*
 * Renders a PIN lock screen as a full-screen Compose dialog, along with the small buttons and the
 * logout confirmation dialog it is built from. PinCodeLockScreenDialog gets a LoginViewModel and
 * reads its observable state on every recomposition: shop config state, PIN digits, load progress,
 * failure lists and dialog flags. Any change in the view model therefore redraws the matching part
 * of the screen. Input flows back the other way: keypad presses, deletes and clears call the view
 * model's PIN methods, and the reload chip calls reloadConfig. The help and logout entries only
 * set boolean flags on the view model. Overlays for loading, config errors, permission messages,
 * help, toasts and the generic loading view come after the main content, so they draw on top of
 * it.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.padding as paddingAll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ext.rememberImagePainter
import app.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.model.PrivacyPolicyConfig
import com.fensaren.module_common.model.UserAgreementConfig
import com.fensaren.module_common.net.ConfigService
import com.fensaren.module_common.ui.view.ActionDialog
import com.fensaren.module_common.ui.view.ButtonArrangement
import openprice.dialog.CancelButton
import openprice.dialog.ConfirmButton
import com.fensaren.module_common.ui.view.LoadConfigRetryDialog
import com.fensaren.module_common.ui.view.LoadConfigProgressView
import com.fensaren.module_common.ui.view.LoadingIndicator
import com.fensaren.module_login.ui.NoPermissionDialog
import com.fensaren.module_common.ui.view.showLoadingView
import com.fensaren.module_common.ui.view.showToast
import com.fensaren.module_login.LoginViewModel
import login.indicator.QuicklySwitchPinLoginIndicatorView
import com.fensaren.module_login.R
import app.webview.nav.WebViewNavigator
import theme.AppColorSet
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import config.ApiHosts
import session.SessionManager
import attendance.AttendanceStateStore

// ==================== 考勤按钮 ====================

/**
 * 考勤按钮
 * 图标 + 文字横向排列，`paddingAll(horizontal=12.dp)`，高度 32.dp
 */
@Composable
fun AttendanceButton(
    onClick: () -> Unit
) {
    // The label is resolved once per composition. The icon has no content description, so this
    // text is the button's only readable label.
    val attendanceText = stringResource(R.string.attendance)

    // Modifier order sets the layout. Clip and border come before the horizontal padding, so the
    // 1dp outline encloses the padding. the click handler comes after the padding, so the tap area is
    // the padded content inside the border.
    Row(
        modifier = Modifier
            .height(32.dp)
            .clip(AppShapes.small())
            .border(1.dp, AppColors.accent(), AppShapes.small())
            .paddingAll(horizontal = 12.dp)
            .clickableNoIndicationPreventQuick(onClick = { onClick() }),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tinting with the accent colour makes the icon match the border and label, whatever
        // colours the drawable itself has.
        Image(
            painter = painterResource(R.drawable.ic_attendance_icon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(AppColors.accent())
        )
        // An empty Modifier is passed, so the text takes only its intrinsic size inside the 32dp
        // row.
        Text(
            text = attendanceText,
            modifier = Modifier,
            style = AppTypography.labelSmall().copy(color = AppColors.accent())
        )
    }
}

/**
 * 锁屏登出按钮
 * 带 "logout" 文字标签，高度 32.dp，最小宽度 94.dp
 */
@Composable
fun LockScreenLogoutButtonView(
    onClick: () -> Unit
) {
    val logoutText = stringResource(R.string.common_logout)
    // The accent colour is read once here and then applied to the label style below.
    val textColor = AppColors.accent()

    // Unlike AttendanceButton, the click handler comes before the padding here, so the whole padded
    // row is the tap target. widthIn keeps the row at least 94dp wide even when the label is
    // short.
    Row(
        modifier = Modifier
            .widthIn(min = 94.dp)
            .height(32.dp)
            .clickableNoIndicationPreventQuick(onClick = { onClick() })
            .paddingAll(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // There is only one child, so the 8dp spacing never applies. The CenterHorizontally part
        // of the arrangement centres the label when the row is wider than the text.
        Text(
            text = logoutText,
            style = AppTypography.bodySmall().copy(color = textColor)
        )
    }
}

/**
 * 登出提醒弹窗
 */
@Composable
fun LogoutWarningDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Outside taps and back presses are both disabled, and the dismiss lambda is empty. The only
    // way out is therefore the two buttons. usePlatformDefaultWidth is false so that the fixed
    // 398dp width below is used instead of the platform width.
    Dialog(
        onDismissRequest = { /* 不允许点击外部取消 */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // 398dp of width minus 40dp of padding on each side leaves 318dp for the icon, texts and
        // buttons.
        Column(
            modifier = Modifier
                .width(398.dp)
                .clip(AppShapes.large())
                .background(Color.White)
                .paddingAll(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // 警告图标
            Image(
                painter = painterResource(R.drawable.ic_pre_auth_fail),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )

            // The 12dp, 16dp and 24dp gaps separate the icon, title, message and button row, in
            // that order.
            Spacer(modifier = Modifier.height(12.dp))

            // "Notice" 标题
            Text(
                text = stringResource(R.string.common_notice),
                style = AppTypography.titleLarge().copy(
                    color = AppColors.textPrimary()
                ),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(16.dp))

            // 引导文本
            Text(
                text = stringResource(R.string.login_with_switch_Logout),
                style = AppTypography.bodyLarge().copy(
                    color = AppColors.textPrimary()
                ),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(24.dp))

            // Cancel + Confirm 按钮行
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both buttons take weight 1f, so each gets half of what remains after the 12dp
                // gap. With 318dp of content width that is (318 − 12) / 2 = 153dp per button.
                CancelButton(
                    text = stringResource(R.string.common_cancel),
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f)
                )

                // The callbacks are passed through unchanged. The dialog never hides itself, so
                // the caller must stop composing it after either button is tapped.
                ConfirmButton(
                    text = stringResource(R.string.common_confirm),
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

// ==================== 主全屏弹窗 ====================

/**
 * PIN 码锁屏弹窗
 * 全屏显示，左侧为背景与 Logo，右侧为店铺名、PIN 输入与数字键盘
 */
@Composable
fun PinCodeLockScreenDialog(
    onDismissRequest: () -> Unit,
    isNoPermission: Boolean = false
) {
    // 弹窗本身不处理关闭请求
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // viewModel() returns the instance held by the current ViewModelStoreOwner, so
        // recompositions reuse the same LoginViewModel.
        val vm: LoginViewModel = viewModel()
        // This call runs in an effect keyed on Unit, so it runs once when this dialog content
        // enters composition.
        LaunchedEffect(Unit) { vm.resetShopConfigState() }
        // The controller can be null, which is why the tap handlers below call hide() through a
        // safe call.
        val focusManager = LocalSoftwareKeyboardController.current

        // 收集PIN登录协程
        LaunchedEffect(Unit) {
            // Keyed on Unit, this starts once when the dialog content enters composition and is
            // cancelled when it leaves. It is the only place onDismissRequest is passed on,
            // because the Dialog's own dismiss lambda is empty.
            CollectPinLoginEvents(onDismissRequest, vm.needPasteAccountLogin)
        }

        // 背景层
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickableNoIndicationPreventQuick {
                    // A tap on the bare background hides the soft keyboard and does nothing else.
                    focusManager?.hide()
                },
            contentAlignment = Alignment.Center
        ) {
            // This image shows only when shopConfigState is not 1. The left panel checks the
            // opposite condition, so exactly one of the two background images is drawn at a time.
            if (vm.shopConfigState.value != 1) {
                // Crop fills the screen while keeping the aspect ratio, cutting off whatever
                // overflows.
                Image(
                    painter = painterResource(R.drawable.pic_login_bg),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // 背景遮罩与底部提示文字
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(ApiHosts.backgroundMaskColor)),
                contentAlignment = Alignment.TopStart
            ) {
                // The hint appears only when customText is non-empty. align places it at the
                // bottom centre of the full-screen mask box.
                if (vm.customText.value.isNotEmpty()) {
                    HintText(vm.customText.value,
                        modifier = Modifier.align(Alignment.BottomCenter))
                }
            }
        }

        // 中央内容区域
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .shadow(
                    elevation = 20.dp,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = AppColors.textPrimary().copy(alpha = 0.5f),
                    spotColor = AppColors.textPrimary().copy(alpha = 0.5f)
                )
                .clickableNoIndicationPreventQuick {
                    // Taps on the card that no child consumes with its own click handler also hide
                    // the keyboard.
                    focusManager?.hide()
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The card is 541dp tall and 428 + 468 = 896dp wide. The parent column scrolls
            // vertically, so on short screens the whole card can still be reached.
            Row(
                modifier = Modifier
                    .height(541.dp)
                    .clip(AppShapes.large()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // 左侧背景与 Logo 区域
                Box(
                    modifier = Modifier
                        .width(428.dp)
                        .fillMaxHeight(),
                    contentAlignment = Alignment.Center
                ) {
                    if (vm.shopConfigState.value == 1) {
                        // FillBounds stretches the image to exactly the 428dp by 541dp panel, so
                        // it may distort the aspect ratio.
                        Image(
                            painter = painterResource(R.drawable.ic_login_background),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                    }

                    // Box children stack in order, so this mask sits over the panel image and
                    // under the logo, links and reload chip.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(ApiHosts.panelMaskColor))
                    )

                    // 有自定义 Logo 地址时加载网络图片，否则使用默认 Logo
                    if (vm.lastLoginAccount.value.isNotEmpty()) {
                        // A non-empty lastLoginAccount is passed to rememberImagePainter with
                        // "type_0". ContentScale.Inside shrinks a larger image to fit the 360dp
                        // square but never enlarges a smaller one.
                        Image(
                            painter = rememberImagePainter(vm.lastLoginAccount.value, "type_0"),
                            contentDescription = null,
                            modifier = Modifier
                                .width(360.dp)
                                .height(360.dp),
                            contentScale = ContentScale.Inside
                        )
                    } else {
                        // The fallback drawable keeps its intrinsic size, because no size modifier
                        // is given.
                        Image(
                            painter = painterResource(R.drawable.ic_login_logo),
                            contentDescription = null,
                            contentScale = ContentScale.Crop
                        )
                    }

                    // 底部用户协议和隐私政策
                    if (ApiHosts.showAgreement) {
                        // The links appear only when ApiHosts.showAgreement is true. A full-size
                        // box with 40dp of bottom padding anchors them 40dp above the panel's
                        // bottom edge.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .paddingAll(bottom = 40.dp),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // IntrinsicSize.Min makes the row only as tall as its tallest text.
                            // The fillMaxHeight divider then matches the text height instead of
                            // growing to the panel height.
                            Row(
                                modifier = Modifier.height(IntrinsicSize.Min),
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // The agreement config is read when the link is tapped, not during
                                // composition, so the value current at tap time is used.
                                Text(
                                    text = stringResource(R.string.login_user_agreement),
                                    modifier = Modifier.clickableNoIndicationPreventQuick(onClick = {
                                        val config: UserAgreementConfig? = ConfigService.userAgreementConfig()
                                        config?.url?.let { WebViewNavigator.open(it.toString()) }
                                    }),
                                    style = AppTypography.bodySmall().copy(
                                        color = Color.White.copy(alpha = 0.6f)
                                    )
                                )
                                // The divider uses the same 60% white as both labels, so the three
                                // read as one line.
                                val dividerColor = Color.White.copy(alpha = 0.6f)
                                // Padding is applied before width, so the divider takes 4 + 1 + 4
                                // = 9dp with a 1dp visible line. With the row's 4dp spacing on
                                // each side, the two labels sit 17dp apart.
                                Divider(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .paddingAll(horizontal = 4.dp)
                                        .width(1.dp),
                                    color = dividerColor
                                )
                                // Like the agreement link, this reads the privacy config at tap
                                // time and opens its url through WebViewNavigator.
                                Text(
                                    text = stringResource(R.string.login_privacy_policy),
                                    modifier = Modifier.clickableNoIndicationPreventQuick(onClick = {
                                        val config: PrivacyPolicyConfig? = ConfigService.privacyPolicyConfig()
                                        config?.url?.let { WebViewNavigator.open(it.toString()) }
                                    }),
                                    style = AppTypography.bodySmall().copy(
                                        color = Color.White.copy(alpha = 0.6f)
                                    )
                                )
                            }
                        }
                    }

                    // 重新加载配置按钮
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .paddingAll(start = 16.dp, top = 16.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Border comes before clip and padding comes before the click handler, so
                        // the tap area excludes the padding. The click handler ignores taps within
                        // 5000 ms. Each accepted tap forwards this dialog's isNoPermission argument
                        // to reloadConfig.
                        Row(
                            modifier = Modifier
                                .height(24.dp)
                                .wrapContentWidth()
                                .border(1.dp, AppColorSet.hint(), AppShapes.small())
                                .clip(AppShapes.small())
                                .paddingAll(horizontal = 8.dp, vertical = 4.dp)
                                .clickableNoIndicationPreventQuick(intervalMillis = 5000L, onClick = {
                                    vm.reloadShopConfig(isNoPermission)
                                }),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon's 16dp size fits inside the chip's 24dp height after the
                            // 4dp vertical padding on each side.
                            Image(
                                painter = painterResource(R.drawable.ic_reload),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                            // The label uses the same hint colour as the chip border.
                            Text(
                                text = stringResource(R.string.login_reload_config),
                                style = AppTypography.bodySmall().copy(color = AppColorSet.hint())
                            )
                        }
                    }
                }

                // 右侧键盘区域
                Column(
                    modifier = Modifier
                        .width(468.dp)
                        .fillMaxHeight()
                        .background(Color.White)
                        .paddingAll(start = 20.dp, top = 20.dp, end = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The attendance button is 32dp tall, so 32dp button plus 32dp spacer equals
                    // the 64dp spacer of the other branch. Either way, the shop name starts at the
                    // same height.
                    if (AttendanceStateStore.isEntryEnabled()) {
                        Row {
                            // The weighted spacer takes all the free width, which pushes the
                            // attendance button to the right edge.
                            Spacer(modifier = Modifier.weight(1f))
                            // The button only calls SessionManager.openAttendance; it changes no
                            // state on this screen.
                            AttendanceButton(
                                onClick = { SessionManager.openAttendance() }
                            )
                        }
                        Spacer(modifier = Modifier.height(32.dp))
                    } else {
                        Spacer(modifier = Modifier.height(64.dp))
                    }
                    // 店铺名与 PIN 输入区域
                    Column(
                        modifier = Modifier.paddingAll(horizontal = 40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // When the shop info or its name is null, an empty string is shown
                        // instead, so Text always receives a non-null value.
                        val locationTxt = vm.savedAccount.value?.shopName ?: ""
                        Text(
                            text = locationTxt,
                            style = AppTypography.headline().copy(color = AppColors.textTitle())
                        )

                        Spacer(modifier = Modifier.height(20.dp))

                        // PIN 输入框
                        QuicklySwitchPinLoginIndicatorView(inputPinCodeList = vm.pinCodes)

                        // In the keypad below, each digit goes to addPinCode and delete goes to
                        // deletePinCode. Clear empties pinCodes directly rather than through
                        // a view-model method.
                        Spacer(modifier = Modifier.height(20.dp))

                        // 数字键盘
                        PinLoginKeyboardView(
                            onInput = { digit -> vm.addPinCode(digit) },
                            onBack = { vm.deletePinCode() },
                            onClear = { vm.pinCodes.clear() }
                        )

                        // The logout button only sets showLogoutWarning to true; this dialog does
                        // not read that flag.
                        Spacer(modifier = Modifier.height(8.dp))

                        // 登出按钮
                        LockScreenLogoutButtonView(
                            onClick = { vm.showLogoutWarning.value = true }
                        )

                        // Tapping this text sets quickSwitchMode to true, which shows the
                        // login-method help dialog further down.
                        Text(
                            text = stringResource(R.string.login_with_pin_help),
                            modifier = Modifier.clickableNoIndicationPreventQuick(onClick = { vm.quickSwitchMode.value = true }),
                            style = AppTypography.bodySmall().copy(
                                color = AppColors.textLink()
                            )
                        )
                    }
                }
            }
        }

        // While needPasteAccountLogin is true, the loading indicator draws over the whole lock screen.
        if (vm.needPasteAccountLogin.value) {
            LoadingIndicator(stringResource(R.string.common_loading))
        }

        // ==================== 配置加载覆盖层（LoadConfigProgressView + LoadConfigRetryDialog） ====================
        val loadProgress = vm.progress.collectAsState()
        // progress is collected on every composition, not only inside this branch. The
        // progress view shows only while loadState is Loading.
        if (vm.loadState.value == LoadState.Loading) {
            LoadConfigProgressView(
                loadProgress.value,
                stringResource(R.string.loading_config)
            )
        }
        // The error dialog is always composed; its show argument decides whether it appears. Retry
        // reloads without the cache (a repeat failure shows the dialog again); the cache button
        // reloads allowing the cached configuration.
        LoadConfigRetryDialog(
            show = vm.showLoadConfigFailedDialog.value,
            failedApis = vm.failedApiEndpoints.value,
            canUseCache = vm.useCacheAvailable.value,
            onRetry = { vm.retryLoadShopConfigWithNavigation() },
            onUseCache = { vm.retryLoadShopConfig() }
        )

        // The noPermission state is handed to NoPermissionDialog, which shows its message while the
        // flag is true.
        NoPermissionDialog(vm.noPermission)

        // 登录方式帮助弹窗
        if (vm.quickSwitchMode.value) {
            // Both vals are declared without values. Kotlin requires each when branch to assign
            // them, which the else branch guarantees.
            val dialogTitle: String
            val dialogText: String
            // loginMethod is compared against two string keys. Any other value gives an empty
            // title and message, but the dialog still opens.
            when (vm.loginMethod.value) {
                "login_method_account" -> {
                    dialogTitle = stringResource(R.string.login_with_account_help)
                    dialogText = stringResource(R.string.login_with_account_help_content)
                }
                "login_method_pin" -> {
                    dialogTitle = stringResource(R.string.login_with_pin_help)
                    dialogText = stringResource(R.string.login_with_pin_help_content)
                }
                else -> {
                    dialogTitle = ""
                    dialogText = ""
                }
            }

            // Back press and outside taps are disabled here. Only the button or onDismiss closes
            // the dialog, and both set quickSwitchMode to false, which drops this whole block on
            // the next recomposition.
            ActionDialog(
                visible = vm.quickSwitchMode.value,
                title = dialogTitle,
                message = dialogText,
                primaryLabel = stringResource(R.string.got_it),
                buttonArrangement = ButtonArrangement.Single,
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false
                ),
                onPrimaryClick = {
                    vm.quickSwitchMode.value = false
                },
                onDismiss = { vm.quickSwitchMode.value = false }
            )
        }

        // These two run last, so whatever they draw comes after every other element of this
        // dialog.
        showLoadingView()
        showToast()
    }
}
