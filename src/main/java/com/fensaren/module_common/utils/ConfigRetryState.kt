/*
 * Holds the state of a config-load failure prompt for Compose and drives reloads from it.
 * showFailure must be called first: it stores the failed load's exception and callbacks, and retry
 * and retryWithCache do nothing without them. Each reload reruns the full load with the
 * exception's original arguments, changing only useCache, which it forces.
 */
package com.fensaren.module_common.utils

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.launch

// 重试状态管理类
class ConfigRetryState(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val useCache: Boolean
) {
    /**
     * Supplies every argument for a reload. Any later retry failure that carries a
     * LoadConfigFailedWithRetryOptionException replaces it.
     */
    private var lastFailure: ShopUtil.LoadConfigFailedWithRetryOptionException? = null
    /**
     * Invoked after any successful reload, whichever retry path ran it.
     */
    private var onRetry: (suspend () -> Unit)? = null
    /**
     * Invoked only when retryWithCache fails; retry never calls it.
     */
    private var onCancel: (() -> Unit)? = null

    // 使用mutableStateOf来让Compose能够响应状态变化
    val retrying: MutableState<Boolean> = mutableStateOf(false)
    val failedApis: MutableState<List<String>> = mutableStateOf(emptyList())
    /**
     * Starts as the constructor's useCache. Every update ANDs with that flag, so if it is false
     * this value can never become true.
     */
    val useCacheAvailable: MutableState<Boolean> = mutableStateOf(useCache)

    fun showFailure(
        exception: ShopUtil.LoadConfigFailedWithRetryOptionException,
        onRetry: (suspend () -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        lastFailure = exception
        this.onRetry = onRetry
        this.onCancel = onCancel
        failedApis.value = exception.failedApis

        // 仅当允许使用缓存且异常表明缓存可用时才可使用缓存
        useCacheAvailable.value = useCache && exception.useCacheAvailable

        // retrying true is the state that shows the prompt; both reload methods set it false while
        // their load runs.
        retrying.value = true
    }

    fun retry() {
        val failure = lastFailure ?: return
        retrying.value = false
        coroutineScope.launch {
            // useCache is forced to false, so this reload ignores the cache even if the original
            // load allowed it.
            val result = ShopUtil.loadShopConfigWithRetry(
                shopRepository = failure.shopRepository,
                userRepository = failure.userRepository,
                crmRepository = failure.crmRepository,
                tableRepository = failure.tableRepository,
                dishRepository = failure.dishRepository,
                cloudPrinterRepository = failure.cloudPrinterRepository,
                printerRepository = failure.printerRepository,
                inventoryRepository = failure.inventoryRepository,
                shopId = failure.shopId,
                supplierId = failure.supplierId,
                useCache = false,
                onProgress = failure.onProgress
            )
            result.onSuccess {
                onRetry?.invoke()
            }.onFailure { exception ->
                if (exception is ShopUtil.LoadConfigFailedWithRetryOptionException) {
                    // A failure of any other exception type leaves lastFailure and failedApis as
                    // they were, so the next retry reuses the older arguments.
                    lastFailure = exception
                    failedApis.value = exception.failedApis

                    // 仅当允许使用缓存且异常表明缓存可用时才可使用缓存
                    useCacheAvailable.value = useCache && exception.useCacheAvailable
                }
                // 保持弹窗显示
                retrying.value = true
            }
        }
    }

    fun retryWithCache() {
        val failure = lastFailure ?: return
        retrying.value = false
        coroutineScope.launch {
            // useCache is forced to true for this attempt.
            val result = ShopUtil.loadShopConfigWithRetry(
                shopRepository = failure.shopRepository,
                userRepository = failure.userRepository,
                crmRepository = failure.crmRepository,
                tableRepository = failure.tableRepository,
                dishRepository = failure.dishRepository,
                cloudPrinterRepository = failure.cloudPrinterRepository,
                printerRepository = failure.printerRepository,
                inventoryRepository = failure.inventoryRepository,
                shopId = failure.shopId,
                supplierId = failure.supplierId,
                useCache = true,
                onProgress = failure.onProgress
            )
            // Unlike retry, a failure here does not reshow the prompt. retrying stays false and
            // control passes to onCancel.
            result.onSuccess {
                onRetry?.invoke()
            }.onFailure {
                onCancel?.invoke()
            }
        }
    }
}
