package com.fensaren.data.delivery.go_food

import app.format.AppConfig

/**
 * The region is read from AppConfig.getRegionCode() on every call.
 */
suspend fun getDeliveryPlatformStatus(repository: DralaRelRepository) = repository.api.getPlatformServiceStatus(
   AppConfig.getRegionCode())
