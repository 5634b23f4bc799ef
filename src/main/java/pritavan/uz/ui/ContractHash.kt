/*
 * Carries two digest strings, digestHex and digestHexB64, with a success flag.
 */
package pritavan.uz.ui

class ContractHash(
	val digestHexB64:String,
	val success:Boolean,
	val digestHex:String,
)
