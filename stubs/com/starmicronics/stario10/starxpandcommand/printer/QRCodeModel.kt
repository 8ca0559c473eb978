/* A stand-in for the Star StarXpand SDK's QRCodeModel (not served by a registry). */
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeModel { Model1, Model2 }
