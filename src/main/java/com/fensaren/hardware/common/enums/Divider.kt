/*
 * The divider line styles: empty, solid or dotted.
 */
package com.fensaren.hardware.common.enums

enum class Divider {
    EMPTY,
    SOLID,
    DOTTED
}
