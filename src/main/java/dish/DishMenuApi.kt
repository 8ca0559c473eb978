/*
 * Declares two Retrofit endpoints that both return dishes as AllDishesModel: one for the shop menu
 * and one for all dishes.
 */
package dish

import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.module_common.request.base.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 菜品菜单接口
 */
@JvmSuppressWildcards
interface DishMenuApi {
    @POST("calrilio/dishes/b/v1/shop/menu/dishes/all")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun fetchMenuDishes(@Body paramMap: Map<String, Any>): BaseModel<AllDishesModel>

    /**
     * Differs from fetchMenuDishes only in its path and passes the body map through as given.
     */
    @POST("calrilio/dishes/b/v1/dishes/all")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun fetchAllDishes(@Body paramMap: Map<String, Any>): BaseModel<AllDishesModel>
}
