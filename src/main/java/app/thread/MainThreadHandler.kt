package app.thread

import android.os.Handler
import android.os.Looper

/**
 * 主线程Handler对象
 */
object MainThreadHandler {
    /**
     * 主线程Handler实例
     *
     * 使用懒加载方式创建，绑定到主线程的Looper
     */
    val handler: Handler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }

    /**
     * 返回主线程Handler
     */
    fun getMainHandler(): Handler = handler
}
