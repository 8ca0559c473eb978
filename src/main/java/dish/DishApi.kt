/*
 * Declares Retrofit suspend endpoints for a shop's dish settings, its menu dishes, extra options
 * and batch stock updates. Each call sends the same two headers and gets its payload wrapped in
 * BaseModel. Most request bodies are plain key-value maps built by the caller.
 */
package dish

import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Keeps Map<String, Any> from becoming a wildcard type in the Java signature, which Retrofit
 * refuses for a body parameter.
 */
@JvmSuppressWildcards
interface DishApi {
    @GET("calrilio/merchant_operation/v1/op_dishes_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDishSetting(@Path("shop_id") shopId: String): BaseModel<DishSettingModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/merchant_operation/v1/op_dishes_setting/update")
    suspend fun updateDishSetting(@Body paramMap: Map<String, Any>): BaseModel<Any>

    /**
     * Posts to the same path as DishMenuApi.fetchMenuDishes, but parses the reply as NewDishModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/dishes/b/v1/shop/menu/dishes/all")
    suspend fun fetchNewMenuDishes(@Body paramMap: Map<String, Any>): BaseModel<NewDishModel>

    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/dishes/b/v1/extra_option/order/list")
    suspend fun fetchExtraOptions(@Body paramMap: Map<String, Any>): BaseModel<AllExtraOptionModel>

    // 批量更新菜品库存
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("calrilio/dishes/v1/stock/update_batch")
    suspend fun updateDishStock(@Body dishStocks: DishUpdateStockModel): BaseModel<Any>
}
