/*
 * The rotation angles, in quarter turns.
 */
package com.fensaren.hardware.common.enums

enum class Rotate {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270
}
