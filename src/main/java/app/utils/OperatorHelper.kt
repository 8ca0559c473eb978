package app.utils

import gate.ResumeGate

/** The operator working the till: the signed-in user that SessionManager recorded. */
object OperatorHelper {

    /** The signed-in user's id, empty when nobody is signed in. */
    fun getOperatorId(): String = ResumeGate.userIdState.value.orEmpty()
}
