/*
 * Immutable pairing of a delivery platform with its token status string.
 */
package delivery.token2

import com.fensaren.data.delivery.common.constant.Platform

data class DeliveryToken(val platform: Platform, val tokenStatus: String)
