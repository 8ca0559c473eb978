package state

import app.payment.PaymentApi

class StateFactory {
    companion object {
        /**
         * Never returns: every call throws NullPointerException, whatever creator is given.
         */
        fun createState(
            creator: StateFactory
        ): PaymentApi {
            throw NullPointerException()
        }
    }
}
