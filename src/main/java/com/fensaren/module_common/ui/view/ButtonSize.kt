/*
 * Enum of four constants, ordinals 0 for Small to 3 for ExtraLarge.
 */
package com.fensaren.module_common.ui.view

enum class ButtonSize {
    Small,
    Medium,
    Large,
    ExtraLarge,
}
