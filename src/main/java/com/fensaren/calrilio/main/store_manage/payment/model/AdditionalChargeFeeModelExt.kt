/*
 * Converts additional charge fees between the editable Compose model and the
 * AdditionalCostsListModel data type, and deep-copies the editable model. Order-type flags are
 * positional, and the index-to-string mapping (0 "in-store", 1 "merchant-delivered", 2
 * "take-away", 3 "self_pick_up") must match in both conversion directions so that a round trip
 * keeps the same selection.
 */
@file:JvmName("AdditionalChargeFeeModelKt")

package com.fensaren.calrilio.main.store_manage.payment.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList

import com.fensaren.data.shop.model.AdditionalCostsListModel

/**
 * Builds new state holders rather than reusing the originals, so editing the copy leaves the
 * source model unchanged.
 */
fun AdditionalChargeFeeModel.copyAdditionalChargeFeeModel(): AdditionalChargeFeeModel {
    // Always four slots: in-store, merchant-delivered, take-away, self pick-up
    val orderTypes = mutableStateListOf(
        mutableStateOf(false),
        mutableStateOf(false),
        mutableStateOf(false),
        mutableStateOf(false)
    )
    // Only true flags are copied; the other slots keep their false default.
    this.orderTypes.forEachIndexed { index, item ->
        if (item.value) {
            orderTypes[index].value = true
        }
    }
    return AdditionalChargeFeeModel(
        name = mutableStateOf(this.name.value),
        takenType = mutableStateOf(this.takenType.value),
        value = mutableStateOf(this.value.value),
        orderTypes = orderTypes
    )
}

/**
 * A null name, taken type or value becomes an empty string, and a null order_types leaves all four
 * flags false.
 */
fun AdditionalCostsListModel.copyAdditionalChargeFeeModel(): AdditionalChargeFeeModel {
    return AdditionalChargeFeeModel(
        name = mutableStateOf(this.name.orEmpty()),
        takenType = mutableStateOf(this.taken_type.orEmpty()),
        value = mutableStateOf(this.value.orEmpty()),
        orderTypes = mutableStateListOf(
            mutableStateOf(false),
            mutableStateOf(false),
            mutableStateOf(false),
            mutableStateOf(false)
        ).mapIndexed { index, item ->
            var newItem = item
            // Each slot scans the whole string list and becomes true if any entry names it;
            // unknown strings are ignored and duplicates have no extra effect, so ["take-away",
            // "in-store"] gives [true, false, true, false].
            for (item in this.order_types.orEmpty()) {
                when (item) {
                    "in-store" -> {
                        if (index == 0) {
                            newItem = mutableStateOf(true)
                        }
                    }

                    "merchant-delivered" -> {
                        if (index == 1) {
                            newItem = mutableStateOf(true)
                        }
                    }

                    "take-away" -> {
                        if (index == 2) {
                            newItem = mutableStateOf(true)
                        }
                    }

                    "self_pick_up" -> {
                        if (index == 3) {
                            newItem = mutableStateOf(true)
                        }
                    }
                }
            }
            newItem
        }.toMutableStateList()
    )
}

fun AdditionalChargeFeeModel.mapAdditionalCostsListModel(): AdditionalCostsListModel {
    val orderTypes = mutableListOf<String>()
    // Output order follows slot index, not the order the flags were ticked, so [false, true,
    // false, true] gives ["merchant-delivered", "self_pick_up"].
    this.orderTypes.forEachIndexed { index, s ->
        if (s.value) {
            when (index) {
                0 -> {
                    orderTypes.add("in-store")
                }

                1 -> {
                    orderTypes.add("merchant-delivered")
                }

                2 -> {
                    orderTypes.add("take-away")
                }

                3 -> {
                    orderTypes.add("self_pick_up")
                }
            }

        }
    }
    // Arguments are positional: name, order-type strings, taken type, value.
    return AdditionalCostsListModel(
        name.value,
        orderTypes,
        takenType.value,
        value.value,
    )
}
