/*
 * The hosts that NetworkManager builds its base URLs from: the API host, the payment (Rennofen)
 * host, and the one host used for both in China. NetworkManager.backendUrl() takes the place of
 * all three when set.
 */
package config

object HostConfig {
    const val API_HOST = "api.orders.example"
    const val RENNOFEN_HOST = "pay.vendor.example"
    const val CN_HOST = "api.orders-cn.example"
}
