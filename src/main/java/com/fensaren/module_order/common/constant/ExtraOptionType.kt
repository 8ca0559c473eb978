package com.fensaren.module_order.common.constant

/**
 * How an extra option group is chosen from: exactly one value (min_choose 1, max_choose 1), at
 * most one value (min_choose 0) or several values (max_choose above 1).
 */
enum class ExtraOptionType {
    SingleAndMustChoice,
    SingleNotMustChoice,
    MultipleChoice,
}
