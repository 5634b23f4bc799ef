/*
 * Wraps a single subjectSerialNumber string, the only field here.
 */
package pritavan.uz.ui

class SignerId(
	val subjectSerialNumber:String,
)
