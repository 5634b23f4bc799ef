/*
 * Legal-entity details of a user; any field may be null.
 */
package pritavan.uz.ui

class Legal(
	val director_name:String?,
	val established_date:String?,
	val bank_account:String?,
	val bank_code:String?,
	val bank_name:String?,
	val oked:String?,
)
