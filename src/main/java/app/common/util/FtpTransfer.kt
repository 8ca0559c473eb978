/*
 * Downloads a file over HTTP and uploads it to an SFTP server whose host, port and password
 * credentials are given at construction. fetchStream makes an asynchronous OkHttp request and
 * hands the response body stream, or null, to a callback. uploadFromUrl chains onto that callback:
 * it opens a JSch session, writes the stream to a remote file named after the last URL segment,
 * then reports a Boolean result. Results arrive on OkHttp's callback thread, not the caller's
 * thread.
 */
package app.common.util

import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FtpTransfer(
    private val ftpServer: String,
    private val ftpPort: Int,
    private val ftpUsername: String,
    private val ftpPassword: String
) {
    fun fetchStream(
        url: String,
        onResult: (InputStream?) -> Unit
    ) {
        // A new client is built on every call, with an 8-second read timeout.
        val client = OkHttpClient.Builder()
            .readTimeout(8000, TimeUnit.MILLISECONDS)
            .build()
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onResult(null)
            }

            // On success the response is left open, so whoever receives the stream must close it.
            override fun onResponse(call: Call, response: Response) {
                if (!response.isSuccessful) {
                    response.close()
                    onResult(null)
                    return
                }
                // A missing body is passed on as null, the same as a failure.
                val inputStream = response.body?.byteStream()
                onResult(inputStream)
            }
        })
    }

 fun uploadFromUrl(fileUrl: String, callback: (Boolean) -> Unit) {
     // runCatching catches only errors thrown while the request is built and enqueued, such as an
     // invalid URL. The upload runs later inside the callback, outside this block.
     runCatching {
        fetchStream(fileUrl) { stream ->
            if (stream == null) {
                callback(false)
                return@fetchStream
            }
            val fileName = fileUrl.split("/").last()
            var session: Session? = null
            var success = true
            try {
                val jsch = JSch()
                session = jsch.getSession(ftpUsername, ftpServer, ftpPort)
                session.setPassword(ftpPassword)
                val config = Properties()
                // Host key verification is turned off, so the session connects without a
                // known-hosts entry.
                config["StrictHostKeyChecking"] = "no"
                session.setConfig(config)
                // The session connect waits up to 10 s; the channel connect below waits up to 5 s.
                session.connect(10000)
                val channel = session.openChannel("sftp")
                channel.connect(5000)
                val channelSftp = channel as ChannelSftp
                // The file name is relative, so it lands in the SFTP session's default remote
                // directory.
                channelSftp.put(stream, fileName)
                channelSftp.exit()
                stream.close()
            } catch (e: SftpException) {
                e.printStackTrace()
                session?.disconnect()
                success = false
            } catch (e: JSchException) {
                e.printStackTrace()
                session?.disconnect()
                success = false
            } catch (e: IOException) {
                e.printStackTrace()
                session?.disconnect()
                success = false
            } finally {
                runCatching { stream.close() }
                session?.disconnect()
                callback(success)
            }
        }
     }.onFailure { callback(false) }
    }
}
