/*
 * Shows a blocking error dialog when configuration loading fails. It lists the failed APIs by
 * localized display names and offers a retry, plus a fallback to the local cache when allowed.
 * rememberApiDisplayNameMap supplies the name lookup, and the message is built from string
 * resources before being handed to AlertDialog. Back press and outside taps cannot close the
 * dialog and onDismiss does nothing, so it stays until the caller passes show = false, typically
 * from onRetry or onUseCache.
 */
package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R

/**
 * 加载配置失败重试弹窗
 *
 * 加载配置失败时，提供重试或使用本地缓存选项
 * 此弹窗不能通过返回键或点击外部关闭 - 用户必须选择重试或使用本地缓存
 *
 * 注意：当 canUseCache=true 时使用 VerticalTypeI 布局，
 * 当 canUseCache=false 时使用 Single 布局。
 */
@Composable
fun LoadConfigRetryDialog(
    show: Boolean,
    failedApis: List<String>,
    canUseCache: Boolean = true,
    onRetry: () -> Unit,
    onUseCache: () -> Unit
) {
    // The early return skips all string lookups and the map build when the dialog is hidden.
    if (!show) return

    // The map is rebuilt on every composition; its keys are the raw API names that callers put in
    // failedApis.
    val apiDisplayNames = rememberApiDisplayNameMap()

    // Resolve all translatable strings at @Composable level
    val titleStr = stringResource(R.string.load_config_failed_title)
    val failedPrefixStr = stringResource(R.string.load_config_failed_prefix)
    val retryDescStr = stringResource(R.string.load_config_failed_retry_desc)
    val cacheDescStr = stringResource(R.string.load_config_failed_cache_desc)
    val retryLabelStr = stringResource(R.string.common_retry)
    val useCacheLabelStr = stringResource(R.string.common_use_cache)

    // Falls back to the raw API name when no display name is known
    val lookupApiDisplayName: (String) -> String = { key: String ->
        apiDisplayNames[key] ?: key
    }

    // Build message
    val message = buildString {
        append(failedPrefixStr)
        // Example: failedApis = ["Timezone", "Foo"] with canUseCache true yields the prefix, a
        // newline, "• " plus the localized Timezone name and a newline, "• Foo" and a newline, an
        // extra newline forming a blank line, the retry description, a newline and the cache
        // description. An empty list yields the prefix, one newline and the retry description,
        // with no blank line.
        if (failedApis.isNotEmpty()) {
            append("\n")
            failedApis.forEach { api ->
                append("• ${lookupApiDisplayName(api)}\n")
            }
        }
        append("\n")
        append(retryDescStr)
        // The cache description is appended only when the cache option is offered, matching the
        // Single layout used otherwise.
        if (canUseCache) {
            append("\n")
            append(cacheDescStr)
        }
    }

    // Confirm button -> onRetry, cancel button -> onUseCache
    AlertDialog(
        show = true,
        title = titleStr,
        titleType = NewCommonDialogType.Error,
        content = message,
        confirmButtonText = retryLabelStr,
        cancelButtonText = useCacheLabelStr,
        buttonArrangement = if (canUseCache) NewButtonArrangement.VerticalTypeI else NewButtonArrangement.Single,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        onConfirm = onRetry,
        onCancel = onUseCache,
        onDismiss = { }
    )
}

/**
 * Build API name lookup map with translatable strings.
 * This MUST be @Composable due to stringResource calls.
 */
@Composable
fun rememberApiDisplayNameMap(): Map<String, String> {
    // Keys must match the names in failedApis exactly, case included; any other name is shown as
    // given by the fallback in lookupApiDisplayName.
    return mapOf(
        "Shop Info" to stringResource(R.string.api_name_shop_info),
        "Shop Setting" to stringResource(R.string.api_name_shop_setting),
        "Supplier Manage" to stringResource(R.string.api_name_supplier_manage),
        "Shop Full Setting" to stringResource(R.string.api_name_shop_full_setting),
        "Timezone" to stringResource(R.string.api_name_timezone),
        "Shop Permission" to stringResource(R.string.api_name_shop_permission),
        "SMS Setting" to stringResource(R.string.api_name_sms_setting),
        "Shop Org Setting" to stringResource(R.string.api_name_shop_org_setting),
        "Delivery Platform" to stringResource(R.string.api_name_delivery_platform),
        "Company Setting" to stringResource(R.string.api_name_company_setting),
        "Top Up Rule" to stringResource(R.string.api_name_top_up_rule),
        "Table Group" to stringResource(R.string.api_name_table_group),
        "Extra Option" to stringResource(R.string.api_name_extra_option),
        "Extra Needing" to stringResource(R.string.api_name_extra_needing),
        "Dish Display Setting" to stringResource(R.string.api_name_dish_display_setting),
        "Cloud Auto Print" to stringResource(R.string.api_name_cloud_auto_print),
        "Unit Conversion" to stringResource(R.string.api_name_unit_conversion),
        "Receipt Template" to stringResource(R.string.api_name_receipt_template),
        "Upgrade Popup" to stringResource(R.string.api_name_upgrade_popup),
        "PIN Support Setting" to stringResource(R.string.api_name_pin_support_setting),
    )
}
