package jsbridge

/**
 * What a web page reaches as `window.__jsbridge`: it posts one JSON message per call, naming the
 * native method, its params and the page function that takes the answer.
 */
interface JsBridgeInterface {
    fun postMessage(message: String)
}
