package dish.sync

import com.fensaren.export_db.entity.NewDishCategoryEntity

object CategoryCache {
    private val cache = mutableMapOf<String, List<NewDishCategoryEntity>>()

    suspend fun loadCategories(dataSource: DishDataSource, shopId: String): List<NewDishCategoryEntity> {
        if(cache[shopId].isNullOrEmpty()) {
            val dishClassList = dataSource.fetchCategories(shopId)
            cache[shopId] = dishClassList
        }
        return cache[shopId]!!
    }

    fun clear() {
        cache.clear()
    }
}
