/*
 * Downloads a file over HTTP and re-uploads its bytes to an SFTP server, reporting the outcome
 * through a Boolean callback. fetchAndUpload starts the chain: download enqueues an OkHttp call,
 * and on completion its callback hands the response stream, or null, to uploadFile. uploadFile
 * runs on OkHttp's callback thread, not the caller's. It opens a JSch session and SFTP channel,
 * writes the stream, and closes it.
 */
package app.utils

import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.Properties
import java.util.concurrent.TimeUnit

class FileUploader (
    private val ftpServer: String,
    private val ftpPort: Int,
    private val ftpUsername: String,
    private val ftpPassword: String
) {
     /**
      * A null stream, which is how download reports a failure, ends here with false and opens no
      * SSH session.
      */
     private fun uploadFile(remoteFilePath: String, callback: (Boolean) -> Unit, inputStream: InputStream?) {
        if (inputStream == null) {
            callback.invoke(false)
            return
        }

        val splitParts = remoteFilePath.split("/");
        val filterValue = splitParts.last();

        var session: Session? = null

        // Starts true and is only cleared in the catch blocks. The finally block then passes it to
        // the callback.
        var isUploaded = true

        try {
            val jsch = JSch()
            session = jsch.getSession(ftpUsername, ftpServer, ftpPort)
            session.setPassword(ftpPassword)

            val config = Properties()
            config["StrictHostKeyChecking"] = "no"
            session.setConfig(config)

            // Waits up to 10 s for the SSH handshake and up to 5 s for the channel to open.
            session.connect(10000)

            val channel = session.openChannel("sftp")
            channel.connect(5000)
            val channelSftp = channel as ChannelSftp

            channelSftp.put(inputStream, filterValue)

            channelSftp.exit()
            inputStream.close()
        } catch (e: SftpException) {
            e.printStackTrace()
            session?.disconnect()
            isUploaded = false
        } catch (e: JSchException) {
            e.printStackTrace()
            session?.disconnect()
            isUploaded = false
        } catch (e: IOException) {
            e.printStackTrace()
            session?.disconnect()
            isUploaded = false
        } finally {
            // The stream is already closed on the success path, so a failure from this second
            // close is ignored.
            runCatching { inputStream.close() }
            session?.disconnect()
            callback.invoke(isUploaded)
        }
    }

     /**
      * Builds a new client for each call and returns at once. The callback later receives an open
      * stream on success, or null on a network failure, a non-2xx status, or a missing body. The
      * receiver owns the returned stream and must close it; uploadFile does.
      */
     fun download(url: String, callback: (InputStream?) -> Unit) {
        val client = OkHttpClient.Builder()
            .readTimeout(8000, TimeUnit.MILLISECONDS) // 设置读取超时为 8000 毫秒（8 秒）
            .build()

        val request = Request.Builder()
            .url(url)
            .build()

        val call = client.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 处理下载失败
                callback.invoke(null) // 使用 null 作为失败时的返回值
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // 请求成功，返回响应的输入流
                    val inputStream = response.body?.byteStream()
                    if (inputStream != null) {
                        callback.invoke(inputStream)
                    } else {
                        callback.invoke(null)
                    }
                } else {
                    // 请求失败，传递 null 作为错误标识
                    response.close()
                    callback.invoke(null)
                }
            }
        })
    }

     /**
      * runCatching only covers exceptions thrown while enqueueing the call. Failures inside the
      * asynchronous callback reach the caller only through uploadFile's result.
      */
     fun fetchAndUpload(fileUrl: String, callback: (Boolean) -> Unit) {
        runCatching {
            download(fileUrl) { inputStream ->
                // inputStream 是下载到的内容
                uploadFile(
                    fileUrl,
                    callback,
                    inputStream
                )

            }
        }.onFailure { callback(false) }
    }

}
