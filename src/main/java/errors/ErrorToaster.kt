package errors

import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.pay.pax_si.exception.CalriRaException
import com.fensaren.data.pay.pax_si.exception.PaxException

object ErrorToaster {
    fun showError(e: Throwable) {
        // With the default toString, "java.io.IOException: timeout" becomes "IOException:
        // timeout". A dot inside the message cuts it further.
        val type = e.toString().substringAfterLast('.')
        when (e) {
            is PaxException -> {
                ToastUtils.showLong(type + " code:" + e.code + " msg:" + e.msg)
            }
            is CalriRaException -> {
                ToastUtils.showLong(type + " code:" + e.code + " msg:" + e.msg)
            }
            else -> {
                ToastUtils.showLong(type + " cause:" + e.cause + " msg:" + e.message)
            }
        }
    }
}
