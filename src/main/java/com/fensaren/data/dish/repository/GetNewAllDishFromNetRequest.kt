package com.fensaren.data.dish.repository

import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import dish.DishApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Downloads the shop's whole menu and, when the server answers with code 0, stores it (categories
 * and dishes) and reloads both caches. The server's answer is returned either way.
 */
internal suspend fun DishRepository.getNewAllDishFromNetRequest(
    shopId: String,
    needSalesQuantity: Boolean,
    dishApi: DishApi,
): BaseModel<NewDishModel> {
    val result = getNewAllDishFromNetOnlyRequest(shopId, needSalesQuantity, dishApi)
    if (result.code == 0) {
        saveDishes(result.data, shopId)
        queryDishCategories(shopId)
        queryDishesByShop(shopId)
    }
    return result
}

/**
 * Downloads the shop's whole menu without storing it. A failed call comes back as an error
 * BaseModel, and a 401 also invalidates the token.
 */
internal suspend fun DishRepository.getNewAllDishFromNetOnlyRequest(
    shopId: String,
    needSalesQuantity: Boolean,
    dishApi: DishApi,
): BaseModel<NewDishModel> = withContext(Dispatchers.IO) {
    try {
        dishApi.fetchNewMenuDishes(
            mapOf(
                "shop_id" to shopId,
                "channel" to "pos",
                "need_sales_quantity" to needSalesQuantity,
            )
        )
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException && e.code() == 401) {
            TokenManager.invalidateToken()
        }
        ApiException.from(e).toResponse()
    }
}
