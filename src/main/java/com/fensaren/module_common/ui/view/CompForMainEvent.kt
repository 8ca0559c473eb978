/*
 * Three composables render the global UI state held in AppEventHub: a loading indicator, a toast
 * and a common dialog. Each reads the hub's state values directly, so whatever code writes those
 * values decides what appears, and each composable shows nothing while its value is empty. Only
 * the toast clears its own state, from its onClose callback; the loading flag and the dialog value
 * must be reset elsewhere.
 */
package com.fensaren.module_common.ui.view

import event.AppEventHub
import androidx.compose.runtime.Composable

/**
 * 监听 AppEventHub 全局状态并显示的通用 UI 组件
 *
 * - CommonLoadingViewForMainEvent(): 显示加载指示器
 * - CommonToastForMainEvent(): 显示 Toast 提示消息
 * - NewCommonDialogForMainEvent(): 显示通用对话框
 */

/* 加载提示 */
@Composable
fun CommonLoadingViewForMainEvent() {
    val appEventHub = AppEventHub
    
    // Nothing is drawn while loadingVisible is false, and text made only of whitespace, such as "
    // ", counts as blank and gets the indicator with no text.
    if (appEventHub.loadingVisible.value) {
        // Pass text to the indicator if present
        if (appEventHub.loadingText.value.isNotBlank()) {
            LoadingIndicator2(appEventHub.loadingText.value)
        } else {
            LoadingIndicator2()
        }
    }
}

/* 提示消息 */
@Composable
fun CommonToastForMainEvent() {
    val appEventHub = AppEventHub
    
    // 优先显示带标注的Toast消息
    val annotatedMessage = appEventHub.toastAnnotated.value
    // The annotated toast takes precedence, so if both toastAnnotated and toastText are set, the
    // plain text waits until onClose nulls the annotated one and the next recomposition shows it.
    if (annotatedMessage != null) {
        ToastMessage(
            annotatedContent = annotatedMessage,
            show = appEventHub.toastIcon,
            lengthLong = appEventHub.toastSize,
            backgroundAlpha = appEventHub.toastBackground,
            onClose = { AppEventHub.toastAnnotated.value = null }
        )
    } else if (appEventHub.toastText.value.isNotBlank()) {
        // 显示普通文本Toast
        ToastMessageText(
            content = appEventHub.toastText.value,
            show = appEventHub.toastIcon,
            lengthLong = appEventHub.toastSize,
            backgroundAlpha = appEventHub.toastBackground,
            onClose = { AppEventHub.toastText.value = "" }
        )
    }
}

/* 弹出对话框 */
@Composable
fun NewCommonDialogForMainEvent() {
    val appEventHub = AppEventHub
    // Nothing here clears commonDialog, so the dialog stays on screen while the value is non-null,
    // and the callbacks in dialogInfo are passed through unchanged.
    val dialogInfo = appEventHub.commonDialog.value
    if (dialogInfo != null) {
        AlertDialog(
            show = true,
            title = dialogInfo.title,
            focusable = dialogInfo.focusable,
            content = dialogInfo.message,
            confirmButtonText = dialogInfo.confirmText,
            cancelButtonText = dialogInfo.cancelText,
            buttonArrangement = dialogInfo.buttonArrangement,
            dismissOnConfirm = false,
            dismissOnCancel = false,
            onConfirm = dialogInfo.onConfirm,
            onCancel = dialogInfo.onCancel,
            onDismiss = dialogInfo.onDismiss,
            topContent = dialogInfo.topContent,
            bottomContent = dialogInfo.bottomContent,
            customContent = dialogInfo.customContent
        )
    }
}

/* The names under which the main, login and order screens place the same two global views. */
@Composable
fun showLoadingView() {
    CommonLoadingViewForMainEvent()
}

@Composable
fun showToast() {
    CommonToastForMainEvent()
}
