package app.pay.query

import com.fensaren.data.online_pay.repository.OnlinePayRepository

/** Builds the online payment query parameters; payment_type and amount are only added when present. */
fun OnlinePayRepository.queryOnlinePayments(
    shopIdList: List<String>,
    paymentType: String? = null,
    amount: Long? = null,
    pageNum: Int = 1,
    pageSize: Int = 20,
): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    map.put("shop_id_list", shopIdList)
    map.put("page_num", pageNum)
    map.put("page_size", pageSize)
    // Null or blank payment types are left out.
    if (!paymentType.isNullOrBlank()) map.put("payment_type", paymentType)
    // A null amount, the default, is left out.
    if (amount != null) map.put("amount", amount)
    return map
}
