/*
 * Empty () -> Unit callback, with one shared companion instance for default arguments.
 */
package milaNix

/**
 * 空操作函数
 */
 class NoOpAction : () -> Unit {
    override fun invoke() {}

    companion object {
        val instance = NoOpAction()
    }
}
