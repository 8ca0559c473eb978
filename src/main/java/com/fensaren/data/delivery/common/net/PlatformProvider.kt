package com.fensaren.data.delivery.common.net

import com.fensaren.data.delivery.common.constant.Platform

/**
 * Names the delivery platform that a request is made for.
 */
interface PlatformProvider {
    fun getPlatform(): Platform
}
