package app.utils

import android.content.Context
import com.fensaren.export_db.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wipes what this device keeps of the shop's data: every table of the local database (printers,
 * print jobs, dishes and the other local records). The callers load what they need again after it.
 */
object LocalDataCleaner {
    suspend fun clear(context: Context) = withContext(Dispatchers.IO) {
        AppDatabase.getInstance(context).clearAllTables()
    }
}
