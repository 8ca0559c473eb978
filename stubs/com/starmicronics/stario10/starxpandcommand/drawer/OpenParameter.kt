/*
 * A stand-in for the Star StarXpand SDK's drawer OpenParameter (not served by a registry): which
 * drawer channel to pulse, the first by default.
 */
package com.starmicronics.stario10.starxpandcommand.drawer

class OpenParameter {
    var channel: Int = 1
        private set
}
