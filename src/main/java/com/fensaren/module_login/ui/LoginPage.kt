/*
 * Builds the login screen as one composable whose content follows LoginViewModel state read during
 * composition. It draws a full-page background, then a fixed-size card: the left panel shows an
 * image loaded from lastLoginAccount or a bundled logo, and the right panel hosts
 * AccountLoginView. Overlays come after the card in order: a loading indicator while loadState is
 * Loading, the no-permission dialog, and a help dialog for the current login method while
 * quickSwitchMode is true. Changing those observed values in the model recomposes the page, and
 * taps on the background or the card's empty areas hide the soft keyboard.
 */
package com.fensaren.module_login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication

import com.blankj.utilcode.util.LogUtils

import com.google.accompanist.insets.statusBarsPadding

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R


import coil.compose.rememberAsyncImagePainter

import login.indicator.AccountLoginView

import theme.cardShape
import theme.shadowColor

import com.fensaren.module_common.ui.view.LoadingIndicator
import ui.common.commonDialog

/**
 * Takes no parameters; state is read from and written back to the LoginViewModel obtained below.
 */
@Composable
fun LoginPage() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions reuse one model instead of creating a new one.
    val model = viewModel<LoginViewModel>()
    // Can be null when no keyboard controller is available, which is why both tap handlers use a
    // safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    Box(
        contentAlignment = Alignment.Center,
        modifier =
            Modifier
                .fillMaxSize()
                .clickableNoIndication {
                    keyboardController?.hide()
                },
    ) {
        // 页面背景
        if (model.shopConfigState.value != 1) {
            // Crop fills the whole page while keeping the drawable's aspect ratio, cutting off
            // whatever overflows.
            Image(
                painter = painterResource(R.drawable.pic_login_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // Declared after the image so the translucent tint draws over it; it is present for every
        // shopConfigState value, so with value 1 it tints a page with no image.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color(0x998BAE66)),
        )
    }

    // Emitted as a sibling after the background Box rather than inside it; verticalScroll keeps
    // the fixed 541dp card reachable on screens shorter than that, and Arrangement.Center centres
    // it when there is room.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .shadow(
                    elevation = 20.dp,
                    shape = RoundedCornerShape(8.dp),
                    ambientColor = shadowColor().copy(0.5f),
                    spotColor = shadowColor().copy(0.5f),
                ).clickableNoIndication {
                    // Repeats the background handler so taps on the card's non-interactive areas
                    // also dismiss the keyboard.
                    keyboardController?.hide()
                },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The children fix the card's width: a 428dp left panel plus a 468dp form panel gives
        // 896dp, and clip rounds both panels to cardShape.
        Row(
            modifier =
                Modifier
                    .height(541.dp)
                    .clip(cardShape()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A click anywhere on the left panel counts toward the multi-click that clears the local
            // database, not just a click on the image.
            Box(
                modifier =
                    Modifier
                        .width(428.dp)
                        .fillMaxHeight()
                        .clickable(
                            onClick = {
                                model.setMultiClickListener { model.clearDatabase() }
                            },
                        ),
                contentAlignment = Alignment.Center,
            ) {
                // shopConfigState 1 moves the background image from the full page into the left
                // panel, so only one of the two images is drawn at a time.
                if (model.shopConfigState.value == 1) {
                    // FillBounds stretches the drawable to the panel's 428x541dp without keeping
                    // its aspect ratio.
                    Image(
                        painter = painterResource(id = R.drawable.ic_login_background),
                        contentDescription = null,
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // Dark overlay that sits above the optional panel image and below the account
                // image or logo declared after it.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(color = Color(0xCC193906)),
                )
                // A non-empty value is used as an image location; an empty one falls back to the
                // bundled logo.
                if (model.lastLoginAccount.value.isNotEmpty()) {
                    var showUrl = model.lastLoginAccount.value
                    // Appends a fixed processing-style query suffix, so a value abc becomes
                    // abc?x-oss-process=style/type_0, and logs the result.
                    if (showUrl is String && !showUrl.isNullOrBlank()) {
                        showUrl += "?x-oss-process=style/type_0"
                        LogUtils.d(showUrl)
                    }
                    // Loads showUrl asynchronously with high filter quality; the three nulls fill
                    // the positional parameters that follow the model.
                    val painter =
                        rememberAsyncImagePainter(
                            showUrl,
                            null,
                            null,
                            null,
                            filterQuality = FilterQuality.High,
                        )
                    // Inside scales a larger image down to fit 360x360dp but never enlarges a
                    // smaller one.
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .width(360.dp)
                                .height(360.dp),
                        contentScale = ContentScale.Inside,
                    )
                } else {
                    // No size modifier, so the logo keeps its intrinsic size inside the 428dp
                    // panel.
                    Image(
                        painter = painterResource(id = R.drawable.ic_login_logo),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // With 60dp side padding, the 468dp panel leaves 348dp of width for AccountLoginView,
            // which starts 84dp from the top.
            Column(
                modifier =
                    Modifier
                        .width(468.dp)
                        .fillMaxHeight()
                        .background(Color.White)
                        .padding(start = 60.dp, top = 84.dp, end = 60.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AccountLoginView()
            }
        }
    }

    // Composed after the card so the indicator draws above it for as long as loading lasts.
    if (model.loadState.value == LoadState.Loading) {
        LoadingIndicator()
    }
    NoPermissionDialog(model.noPermission)
    // 当前登录方式（account/pin）的帮助弹窗
    if (model.quickSwitchMode.value) {
        // Both start empty, so a loginMethod other than the two handled values still opens the
        // dialog, with blank title and message.
        var title = ""
        var message = ""
        val loginMethod = model.loginMethod.value

        when (loginMethod) {
            "login_method_account" -> {
                title = stringResource(id = R.string.login_with_account_help)
                message = stringResource(id = R.string.login_with_account_help_content)
            }

            "login_method_pin" -> {
                title = stringResource(id = R.string.login_with_pin_help)
                message = stringResource(id = R.string.login_with_pin_help_content)
            }
        }
        // Visible is always true here because of the enclosing check; back press and outside taps
        // are disabled, and both callbacks clear quickSwitchMode, which removes this whole block
        // on the next recomposition.
        commonDialog(
            visible = model.quickSwitchMode.value,
            title = title,
            message = message,
            confirmText = stringResource(id = R.string.got_it),
            arrangement = ButtonArrangement.Single,
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
            onDismissRequest = { model.quickSwitchMode.value = false },
            onConfirm = { model.quickSwitchMode.value = false },
        )
    }
}
