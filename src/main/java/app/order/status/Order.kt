/*
 * Raw status strings that each strategy reads to pick an OrderStatus.
 */
package app.order.status

data class Order(
    val orderStatus: String?,
    val mealPrepareStatus: String?,
    val paidStatus: String?,
    val fulfillmentStatus: String?,
    val thirdPartyDeliveryId: String? = null
)
