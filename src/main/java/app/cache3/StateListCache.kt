/*
 * Keeps one shared mutable map from string keys to observable string lists.
 */
package app.cache3

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * 按字符串键保存 SnapshotStateList 的全局表。
 */
object StateListCache {
    val lists = mutableMapOf<String, SnapshotStateList<String>>()
}
