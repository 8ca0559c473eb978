package app.lifecycle

abstract class StateHolderBase {
    /**
     * An empty companion gives extension functions a StateHolderBase.Companion receiver.
     */
    companion object
}
