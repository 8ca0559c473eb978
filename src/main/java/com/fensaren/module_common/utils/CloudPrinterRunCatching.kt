package com.fensaren.module_common.utils

import com.fensaren.data.order.repository.CloudPrinterRepository
import app.print2.DataCacheUtil

/**
 * 并发批次：成功为列表，失败为异常。
 */
suspend fun cloudPrinterRunCatching(repository: CloudPrinterRepository, deviceSerialNumber: String?, isLoginScene: Boolean) = runCatching {
    //加载外设配置列表
    DataCacheUtil.getCloudAutoPrintSetting(repository, deviceSerialNumber.orEmpty(), useCache = isLoginScene)
        ?: error("getCloudAutoPrintSetting failed")
}
