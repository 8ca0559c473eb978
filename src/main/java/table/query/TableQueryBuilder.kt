/*
 * Builds the request parameter map for a paged table query on one shop.
 */
package table.query

import com.fensaren.data.table.repository.TableRepository

fun TableRepository.buildTableQuery(
    shopId: String,
    keyword: String? = null,
    groupId: String? = null,
    status: String? = null,
    needTableOrderAmount: Boolean = false,
    pageNum: Int = 1,
    pageSize: Int = 50
): MutableMap<String, Any> = mutableMapOf<String, Any>().apply {
    put("shop_id", shopId)
    put("page_num", pageNum)
    put("page_size", pageSize)
    put("need_table_order_amount", needTableOrderAmount)
    // Null or blank filters are left out; group and status go as one-element lists, so status "A"
    // is sent as ["A"].
    if (!keyword.isNullOrBlank()) put("table_num", keyword)
    if (!groupId.isNullOrBlank()) put("group_ids", listOf(groupId))
    if (!status.isNullOrBlank()) put("status", listOf(status))
}
