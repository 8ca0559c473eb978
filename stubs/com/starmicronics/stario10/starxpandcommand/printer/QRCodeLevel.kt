/* A stand-in for the Star StarXpand SDK's QRCodeLevel, the error correction level (not served by a registry). */
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeLevel { L, M, Q, H }
