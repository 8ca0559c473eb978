/*
 * Forwards writes to a delegate sink, but any IOException from write, flush or close is passed to
 * onException instead of being thrown.
 */
package app.cache

import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

internal class FaultHidingSink(
  delegate: Sink,
  private val onException: (IOException) -> Unit
) : ForwardingSink(delegate) {
  private var hasErrors = false

  override fun write(source: Buffer, byteCount: Long) {
    if (hasErrors) {
      // After the first failure, writes only consume the bytes from source, so callers see them as
      // written. flush and close still reach the delegate.
      source.skip(byteCount)
      return
    }
    try {
      super.write(source, byteCount)
    } catch (e: IOException) {
      hasErrors = true
      onException(e)
    }
  }

  override fun flush() {
    try {
      super.flush()
    } catch (e: IOException) {
      hasErrors = true
      onException(e)
    }
  }

  override fun close() {
    try {
      super.close()
    } catch (e: IOException) {
      hasErrors = true
      onException(e)
    }
  }
}
