/*
 * A certificate's serial number, subject name and issuer name, as text.
 */
package pritavan.uz.ui

class Certificate(
	val serialNumber:String,
	val subjectName:String,
	val issuerName:String,
)
