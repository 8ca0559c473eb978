/*
 * Stand-in for the StarIO10 SDK's result of filling a StarXpand command template through its
 * native library (the SDK is not served by the registry this project builds from). The app's copy
 * of the parser only declares it as the native call's type.
 */
package com.starmicronics.stario10.starxpandcommand

class ReplacementResult
