/* A stand-in for the Star StarXpand SDK's printer Alignment (not served by a registry). */
package com.starmicronics.stario10.starxpandcommand.printer

enum class Alignment { Left, Center, Right }
