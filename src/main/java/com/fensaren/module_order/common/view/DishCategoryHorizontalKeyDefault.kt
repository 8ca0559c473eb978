package com.fensaren.module_order.common.view

// Default content type for the category list: no item has one.
class DishCategoryHorizontalKeyDefault : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    /**
     * One shared instance is enough because invoke keeps no state.
     */
    companion object {
        @JvmField
        val INSTANCE = DishCategoryHorizontalKeyDefault()
    }
}
