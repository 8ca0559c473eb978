/*
 * Installs the web content bundled in the assets into internal storage. On an IO coroutine, it
 * compares the asset version with the version stored in shared preferences. When the asset version
 * is newer, or the release folder is missing, it copies the zip out, extracts it to a temp folder
 * and renames that folder to release.
 */
package webview.util

import app.format.AppConfig
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ZipUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ResourceUtils
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebPaths {
    companion object {
        val webDirName = "calrilio-webview"
        val localWebDir: String = PathUtils.getInternalAppFilesPath() + "/localWeb/"
        val tempDir: String = "${localWebDir}temp"
        val releaseDir: String = "${localWebDir}release"

        // Unpacks the bundled web zip when the asset version is newer or nothing is installed yet
        fun updateWebResources() {
            CoroutineScope(Dispatchers.IO).launch {
                // A missing or non-numeric version file reads as 0, which is still greater than
                // the -1 default before any install; for example, asset version 3 against stored 2
                // triggers an update.
                val version = ResourceUtils.readAssets2String("version.txt")?.trim()?.toIntOrNull() ?: 0
                val lastVersion: Int = SPUtils.getInstance().getInt("sp_web_version", -1)
                val exists = FileUtils.isFileExists(releaseDir)

                if (version > lastVersion || !exists) {
                    val zipPath = "$localWebDir$webDirName.zip"
                    ResourceUtils.copyFileFromAssets("${if (AppConfig.isDevBuild()) "debug" else "release"}/$webDirName.zip", zipPath)
                    try {
                        ZipUtils.unzipFile(File(zipPath), File(tempDir))
                        FileUtils.delete(releaseDir)
                        FileUtils.rename(tempDir, "release")
                        // The version is saved only after the rename, so an IOException from
                        // unzipping keeps the old stored version and the next call tries again.
                        SPUtils.getInstance().put("sp_web_version", version)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // The copied zip is deleted whether or not extraction succeeded.
                        FileUtils.delete(zipPath)
                    }
                }
            }
        }
    }
}
