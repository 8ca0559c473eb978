/*
 * Stand-in for Star Micronics' StarIO10 SDK enum com.starmicronics.stario10.DrawerOpenedMethod (the
 * SDK is not served by the registry this project builds from): how a cash drawer was last opened,
 * as the status parsers read it from the printer's reply.
 */
package com.starmicronics.stario10

enum class DrawerOpenedMethod {
    ByHand,
    ByCommand,
}
