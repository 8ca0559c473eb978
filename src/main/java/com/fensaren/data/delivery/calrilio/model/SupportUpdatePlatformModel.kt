package com.fensaren.data.delivery.calrilio.model

/**
 * A platform entry of the delivery setting as the shop updates it (sent under
 * third_party_delivery_setting.support_platform); no caller fills one yet.
 */
class SupportUpdatePlatformModel
