package dish.sync

import com.fensaren.export_db.entity.NewDishCategoryEntity

object DishCache {
    private val cache = mutableMapOf<String, List<NewDishCategoryEntity>>()

    suspend fun loadDishes(repository: DishCategoryRepository, shopId: String): List<NewDishCategoryEntity> {
        if(cache[shopId].isNullOrEmpty()) {
            val dishClassList = repository.syncDishCategories(shopId)
            cache[shopId] = dishClassList
        }
        return cache[shopId]!!
    }

    fun getShopDishes(shopId: String): List<NewDishCategoryEntity>? {
        return cache[shopId]
    }

    fun clear() {
        cache.clear()
    }
}
