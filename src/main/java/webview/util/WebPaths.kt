package webview.util

import app.format.AppConfig
import com.blankj.utilcode.util.c0_2
import com.blankj.utilcode.util.m_2
import com.blankj.utilcode.util.p0_2
import com.blankj.utilcode.util.u_2
import com.blankj.utilcode.util.z_2
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebPaths {
    companion object {
        val webDirName = "calrilio-webview"
        val localWebDir: String = u_2.b() + "/localWeb/"
        val tempDir: String = "${localWebDir}temp"
        val releaseDir: String = "${localWebDir}release"

        // Unpacks the bundled web zip when the asset version is newer or nothing is installed yet
        fun updateWebResources() {
            // Runs in a new IO scope, so the call returns at once and callers cannot wait for the
            // files.
            CoroutineScope(Dispatchers.IO).launch {
                // Missing version falls back to 0. Against the stored default of -1, a first run
                // always unpacks.
                val version = z_2.b("version.txt") ?: "0"
                val lastVersion: Int = c0_2.a().d("sp_web_version", -1)
                val exists = m_2.j(releaseDir)

                if (version.toInt() > lastVersion || !exists) {
                    val zipPath = "$localWebDir$webDirName.zip"
                    z_2.a("${if (AppConfig.isDevBuild()) "debug" else "release"}/$webDirName.zip", zipPath)
                    try {
                        p0_2.b(File(zipPath), File(tempDir))
                        // The stored version is saved only after the swap succeeds, so a failed
                        // unpack is retried on the next call.
                        m_2.e(releaseDir)
                        m_2.n(tempDir, "release")
                        c0_2.a().h("sp_web_version", version.toInt())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // The copied zip is deleted whether unpacking succeeded or failed.
                        m_2.e(zipPath)
                    }
                }
            }
        }
    }
}
