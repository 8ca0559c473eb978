/*
 * Subclasses supply fetching, saving and chunked download. syncDishCategories combines them: it
 * fetches the categories, then for each category downloads its dish payload chunk by chunk. It
 * decodes the joined bytes as UTF-8 and stores the parsed dishes on that same category object.
 */
package dish.sync

import com.fensaren.export_db.converter.NewDishConverter
import com.fensaren.export_db.entity.NewDishCategoryEntity

import java.io.ByteArrayOutputStream

abstract class DishCategoryRepository {
    abstract suspend fun fetchCategories(shopId: String): List<NewDishCategoryEntity>
    abstract suspend fun saveCategories(categories: Array<NewDishCategoryEntity>)
    abstract suspend fun fetchDishesForCategory(shopId: String): ByteArray?
    abstract suspend fun fetchDishChunk(shopId: String, categoryId: String, offset: Int, step: Int): ByteArray

    /**
     * Mutates and returns the fetched list. An exception from a chunk call propagates, leaving
     * earlier categories already filled.
     */
    open suspend fun syncDishCategories(shopId: String): List<NewDishCategoryEntity> {
        val categories = fetchCategories(shopId)
        val categoryParse = NewDishConverter()
        for (category in categories) {
            val out = ByteArrayOutputStream()

            // chunks download
            val step = 1024 * 256
            // Offsets start at 1 and advance by the bytes actually received. For example, chunks
            // of 262144 and 1000 bytes lead to requests at 1, 262145 and 263145.
            var offset = 1
            var chunk = fetchDishChunk(shopId, category.category_id, offset, step)

            // An empty chunk is the only signal that ends a category's download.
            while (chunk.isNotEmpty()) {
                out.write(chunk)
                offset += chunk.size
                chunk = fetchDishChunk(shopId, category.category_id, offset, step)
            }

            // Decoding after all chunks are joined keeps a multi-byte UTF-8 character that was
            // split across chunks intact.
            val content = out.toString(Charsets.UTF_8.name())
            category.dishes_list = categoryParse.toDishList(content)
        }
        return categories
    }
}
