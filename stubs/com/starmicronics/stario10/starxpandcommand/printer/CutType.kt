/* A stand-in for the Star StarXpand SDK's printer CutType (not served by a registry). */
package com.starmicronics.stario10.starxpandcommand.printer

enum class CutType { Full, Partial, FullDirect, PartialDirect }
