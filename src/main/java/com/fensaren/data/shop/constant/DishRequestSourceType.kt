/*
 * Where a dish read takes its data from: the local stores only, a download first and then the
 * stores, or the stores first with a download when they are empty.
 */
package com.fensaren.data.shop.constant

enum class DishRequestSourceType {
    JustDb,
    NetThenDb,
    DbThenNet,
}
