/*
 * Stores entries in a DiskLruCache under the SHA-256 hex of each key and exposes each entry as two
 * files, metadata at index 0 and data at index 1. Snapshots read an entry and editors write one.
 * Both wrap the journal's own objects, so a snapshot can open an editor and an editor can yield a
 * new snapshot.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DiskCache(
  val maxSize: Long,
  val directory: Path,
  override val fileSystem: FileSystem,
  cleanupDispatcher: CoroutineDispatcher
) : Cache {

  private val journal = DiskLruCache(fileSystem, directory, cleanupDispatcher, maxSize, 1, 2)

  override fun get(key: String): Snapshot? = journal[key.hashKey()]?.let(::CacheSnapshot)

  override fun edit(key: String): Editor? = journal.edit(key.hashKey())?.let(::CacheEditor)

  /**
   * A SHA-256 hex string is always 64 characters, so keys of any length or content become
   * fixed-size journal keys. get and edit both hash this way, so they reach the same entry.
   */
  fun String.hashKey() = encodeUtf8().sha256().hex()

  class CacheSnapshot(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {

    override val data: Path
      get() = snapshot.file(DATA_INDEX)

    override val metadata: Path
      get() = snapshot.file(METADATA_INDEX)

    override fun edit(): CacheEditor? =
      snapshot.edit()?.let(::CacheEditor)

    override fun close() {
      snapshot.close()
    }
  }

  class CacheEditor(private val editor: DiskLruCache.Editor) : Cache.Editor {

    override val data: Path
      get() = editor.file(DATA_INDEX)

    override val metadata: Path
      get() = editor.file(METADATA_INDEX)

    override fun abort() {
      editor.abort()
    }

    override fun newSnapshot(): CacheSnapshot? = editor.newSnapshot()?.let(::CacheSnapshot)
  }

  companion object {

    /**
     * These two indices are shared by every snapshot and editor. Swapping them would make existing
     * entries read metadata as data.
     */
    private const val METADATA_INDEX = 0

    private const val DATA_INDEX = 1
  }
}
