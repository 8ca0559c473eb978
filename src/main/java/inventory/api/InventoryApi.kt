/*
 * Declares Retrofit suspend endpoints that POST a free-form map as the JSON body and get back a
 * BaseModel wrapping a BaseListModel of typed items. Three calls list unit conversions, inventory
 * and warehouses with the inventory secret header, and the fourth reads simple supplier shop info
 * with the merchant secret. Each call also sends the same url_key header.
 */
package inventory.api

import com.fensaren.data.inventory.model.InventoryListModel
import com.fensaren.data.inventory.model.ShopInfoListModel
import com.fensaren.data.inventory.model.UnitConversionModel
import com.fensaren.data.inventory.model.WarehouseListModel
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Keeps Map<String, Any> from reaching Java as Map<String, ? extends Object>, since Retrofit
 * rejects wildcard parameter types.
 */
@JvmSuppressWildcards
interface InventoryApi {
    @Headers("secret:inventory", "url_key:domain_api_disoo")
    @POST("calrilio/inventory/v1/unit_conversion/list")
    suspend fun fetchUnitConversions(@Body params: Map<String, Any>): BaseModel<BaseListModel<UnitConversionModel>>

    @Headers("secret:inventory", "url_key:domain_api_disoo")
    @POST("calrilio/inventory/v1/inventory/list")
    suspend fun fetchInventoryList(@Body params: Map<String, Any>): BaseModel<BaseListModel<InventoryListModel>>

    @Headers("secret:inventory", "url_key:domain_api_disoo")
    @POST("calrilio/inventory/v1/warehouse/list")
    suspend fun fetchWarehouseList(@Body params: Map<String, Any>): BaseModel<BaseListModel<WarehouseListModel>>

    /**
     * Unlike the other three, this call goes to an o2oms merchant path with a different secret,
     * yet it still returns a list.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/supplier_shop/simple_info/list")
    suspend fun fetchSupplierShopInfo(@Body params: Map<String, Any>): BaseModel<BaseListModel<ShopInfoListModel>>
}
