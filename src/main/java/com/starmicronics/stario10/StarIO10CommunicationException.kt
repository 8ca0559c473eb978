/*
 * Communication-failure StarIO10Exception; errorCode stays None unless it is given.
 */
package com.starmicronics.stario10

class StarIO10CommunicationException : StarIO10Exception {
    constructor(message: String) : super(message)
    constructor(message: String, errorCode: StarIO10ErrorCode): super(message) {
        this.errorCode = errorCode
    }
}
