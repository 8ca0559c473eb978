/*
 * Holds the selection state for which dishes a kitchen receipt prints, backing a Compose panel.
 * loadProductScope resets the lists and then fetches the shop's categorized dishes in a coroutine,
 * marking categories and products as selected from the saved scope, or all of them when print-all
 * is on. A product counts as selected if its id has a non-empty entry in productNameMap or any of
 * its categories is in selectedCategoryIds. openPanel must set currentProduct before
 * updatePrintScope writes the selection back into that receipt's PrintProductScope.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import kotlinx.coroutines.launch

class PrinterProductSettingViewModel(
    private val shopRepository: ShopRepository,
    private val dishesRepository: DishRepository,
) : ViewModel() {
    /**
     * Backed by Compose state so the panel recomposes, but exposed only as a read-only Boolean.
     */
    private val panelVisibleState = mutableStateOf(false)

    val isPanelVisible: Boolean
        get() = panelVisibleState.value

    var currentProduct = KitchenReceiptModel()

    val isPrintAllAllowed = mutableStateOf(true)
    val isPrintAll = mutableStateOf(false)

    val categories = mutableStateListOf<NewDishCategoryEntity>()
    val products = mutableStateListOf<DishModelEntity>()
    /**
     * Index into categories that addDishes, removeDishes and removeProduct use to pick which
     * category id to add or drop.
     */
    val selectedCategoryIndex = mutableStateOf(0)

    /**
     * Keyed by product id; only whether the value is non-empty is ever checked, so a null or empty
     * value reads as unselected.
     */
    val productNameMap = mutableStateMapOf<String, String?>()
    val selectedCategoryIds = mutableStateListOf<String>()

    fun loadProductScope(printProductScope: PrintProductScope)
    {
        products.clear()
        categories.clear()

        // Set before the coroutine starts so the loop inside it sees the new print-all flag.
        isPrintAll.value = printProductScope.is_print_all()
        productNameMap.clear()
        selectedCategoryIds.clear()

        loadPrintScope(printProductScope)
    }

    private fun loadPrintScope(printProductScope: PrintProductScope) {
        // The fetch finishes later, so the lists are cleared again here and each load fills them
        // from empty when results arrive.
        viewModelScope.launch {
            categories.clear()
            selectedCategoryIds.clear()
            products.clear()
            // The shop's categories with their dishes, as the dish sync keeps them on this device.
            val response = runCatching { dishesRepository.queryDishCategories(ShopUtil.resolveShopId(shopRepository)) }
            // On a failed fetch the lists stay empty and no error is reported.
            if (!response.isSuccess) {
                return@launch
            }

            response.getOrThrow().forEach { category ->
                if (isPrintAll.value) {
                    // 全量打印的数据，更新已选分类数据
                    selectedCategoryIds.add(category.category_id)
                } else {
                    // 只打印已选的数据，更新已选分类数据
                    if (printProductScope.category_scope_values.contains(category.category_id)) {
                        selectedCategoryIds.add(category.category_id)
                    }
                }

                categories.add(category)

                // Products with product_type 2 are skipped here and in every count and check
                // below.
                category.dishes_list?.filter {
                    it.product_type != 2
                }?.forEach { product ->
                    if (isPrintAll.value) {
                        // 全量打印的数据，更新已选产品数据
                        productNameMap[product.id] = category.name
                    } else {
                        // 只打印已选的数据，更新已选产品数据
                        if (printProductScope.spu_scope_values.contains(product.id)) {
                            // The stored value is the category name, unlike the other methods,
                            // which store the product name; a category with a null or empty name
                            // leaves the product looking unselected.
                            productNameMap[product.id] = category.name
                        }
                    }

                    products.add(product)
                }
            }
        }
    }



    fun hidePanel() {
        panelVisibleState.value = false
    }

    fun openPanel(currentProduct: KitchenReceiptModel) {
        this.currentProduct = currentProduct
        panelVisibleState.value = true
    }


    /**
     * 恢复初始状态
     */
    fun clearSelection() {
        // Loaded categories and products stay; only the selection is reset.
        isPrintAll.value = false
        productNameMap.clear()
        selectedCategoryIds.clear()
    }

    fun selectAll() {
        isPrintAll.value = true
        products.forEach {  product ->
            productNameMap[product.id] = product.name
        }

        selectedCategoryIds.clear()
        categories.forEach { category ->
           selectedCategoryIds.add(category.category_id)
        }
    }

    fun addDishes(dishList: List<DishModelEntity>) {
        dishList.forEach {
            productNameMap[it.id] = it.name
        }

        // Requires categories to be non-empty and selectedCategoryIndex in range, otherwise
        // indexing throws.
        selectedCategoryIds.add(categories[selectedCategoryIndex.value].category_id)
    }

    fun removeDishes(dishList: List<DishModelEntity>) {
        dishList.forEach {
            productNameMap.remove(it.id)
        }

        // The category id must go too, since while it is present every product in that category
        // still counts as selected.
        selectedCategoryIds.remove(categories[selectedCategoryIndex.value].category_id)
    }

    fun removeProduct(model: DishModelEntity) {
        productNameMap.remove(model.id)
        selectedCategoryIds.remove(categories[selectedCategoryIndex.value].category_id)
    }

    fun selectProduct(model: DishModelEntity) {
        productNameMap[model.id] = model.name

        // Categories already selected are kept; a category not yet listed is added only when
        // every product in it that is not type 2 is selected. For example, with dishes A and B
        // and only A in the map, the category is left out.
        val selectedCategoryIds = categories.filter {
            it.dishes_list?.filter { product ->
                product.product_type != 2
            }.let { list ->
                isAllSelected(list)
            }
        }.map { category ->
            category.category_id
        }
        if (selectedCategoryIds.isNotEmpty()) {
            this.selectedCategoryIds.addAll(selectedCategoryIds.filter { it !in this.selectedCategoryIds })
        }
    }

    fun areAllProductsSelected(): Boolean {
        return isAllSelected(products)
    }

    /**
     * Counts every loaded product that is not type 2, whatever its selection.
     */
    fun countSelectedProducts(): Int {
        if (products.isEmpty()) {
            return 0
        }

        return products.filter {
            it.product_type != 2
        }.size
    }


    fun countPrintableProducts(): Int {
        // When everything is selected the per-product check is skipped; otherwise only selected
        // products that are not type 2 are counted.
        if (areAllProductsSelected()) {
            if (products.isEmpty()) {
                return 0
            }

            return products.filter {
                it.product_type != 2
            }.size
        } else {
            return products.count {
                it.product_type != 2 && isSelected(it)
            }
        }
    }

    fun getCategoryDishes(index: Int): List<DishModelEntity>? {
        // An out-of-range index gives null, which countSelectedInCategory turns into 0.
        if (index >= 0 && index < categories.size) {
            return categories[index].dishes_list?.filter {
                it.product_type != 2
            }
        }

        return null
    }

    fun countSelectedInCategory(index: Int): Int {
        return getCategoryDishes(index)?.count {
            isSelected(it)
        } ?: 0
    }


    /**
     * 是否已勾选此商品
     */
    fun hasProductName(model: DishModelEntity): Boolean {
        return !productNameMap[model.id].isNullOrEmpty()
    }


    /**
     * 是否此商品已分类存在已勾选的商品
     */
    private fun hasSelectedCategory(model: DishModelEntity): Boolean {
        // Category membership comes from the product's own category_list, not from the category it
        // was loaded under.
        val categoryIds = model.category_list.orEmpty().map { category ->
            category.id
        }

        return selectedCategoryIds.intersect(categoryIds).isNotEmpty()
    }

    /**
     * 是否已勾选此商品
     */
    fun isChecked(model: DishModelEntity): Boolean {
        return isSelected(model)
    }

    fun isSelected(model: DishModelEntity): Boolean {
        return hasProductName(model) || hasSelectedCategory(model)
    }

    fun isAllSelected(dishList: List<DishModelEntity>?): Boolean
    {
        dishList ?: return false

        // An empty list is never all selected, so with no products loaded areAllProductsSelected
        // is false.
        if (dishList.isEmpty()) {
            return false
        }

        return dishList.all {
            isSelected(it)
        }
    }

    fun updatePrintScope() {
        // Print-all is taken from the current selection, not from the isPrintAll flag.
        val isPrintAll = areAllProductsSelected()
        currentProduct.printProductScope.set_print_all(isPrintAll)
        currentProduct.isAllProduct.value = isPrintAll
        // Only the product ids are written; the names stored as values are dropped.
        currentProduct.printProductScope.spu_scope_values = productNameMap.entries.map { it.key }
        currentProduct.printProductScope.category_scope_values = selectedCategoryIds.toMutableList()
    }
}
