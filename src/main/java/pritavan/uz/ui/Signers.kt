/*
 * Groups an optional signerId, a signing time string and a certificate list.
 */
package pritavan.uz.ui

class Signers(
	val signerId: SignerId?,
	val signingTime:String,
	val certificate: List<Certificate>,
)
