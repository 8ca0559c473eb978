/*
 * Maps a size category and an index to a fixed dp number for layout code.
 */
package app.ui.dimens

import androidx.compose.ui.unit.dp

// Fixed dp size tables; each getter returns the dp value at the given index.

fun getPanelSize(index: Int): Float {
    val values = arrayOf(112.dp, 72.dp, 132.dp, 112.dp, 136.dp)
    // Returns the raw dp number, not pixels; for example, index 1 gives 72f, and any index outside
    // 0..4 throws ArrayIndexOutOfBoundsException.
    return values[index].value
}

fun getBannerSize(index: Int): Float {
    val values = arrayOf(115.dp, 155.dp, 127.dp, 67.dp, 136.dp, 168.dp, 80.dp)
    return values[index].value
}

fun getTileSize(index: Int): Float {
    val values = arrayOf(120.dp, 160.dp, 132.dp, 82.dp, 114.dp, 147.dp, 145.dp)
    return values[index].value
}

fun getThumbnailSize(index: Int): Float {
    // This table holds the same values as the tile table.
    val values = arrayOf(120.dp, 160.dp, 132.dp, 82.dp, 114.dp, 147.dp, 145.dp)
    return values[index].value
}

fun getCardSize(index: Int): Float {
    val values = arrayOf(115.dp, 155.dp, 127.dp, 63.dp, 90.dp, 93.dp)
    // Valid indices here are 0..5.
    return values[index].value
}

fun getChipSize(index: Int): Float {
    val values = arrayOf(115.dp, 155.dp, 127.dp, 67.dp, 114.dp, 78.dp)
    return values[index].value
}
