package network

import com.blankj.utilcode.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the device's IP address on its network, as the shop's config load records it; "" when the
 * device holds no address (no network).
 */
object IpRequester {
    suspend fun requestIp(): String = withContext(Dispatchers.IO) {
        NetworkUtils.getIPAddress(true)
    }
}
