package com.fensaren.module_common.ui.view

/**
 * How a dialog lays out its buttons: None (no buttons), Single (one button), Horizontal (side by
 * side), Vertical (stacked) or VerticalTypeI (stacked, the main action on top).
 */
enum class NewButtonArrangement {
    None,
    Single,
    Horizontal,
    Vertical,
    VerticalTypeI,
}
