package pritavan.uz.ui

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

/**
 * user_kind "L" is a legal entity; user_type is the kind as text to show.
 */
class User(
	val name:String,
	val inn:String?,
	@SerializedName("phone_number") val phoneNumber:String?,
	val email:String?,
	@SerializedName("user_type") val userType:String?,
	@SerializedName("user_kind") val userKind:String?,
	val legal:Legal?,
){
	fun isLegal():Boolean{
		return "L" == userKind
	}

	/**
	 * True when legal data is missing or any of its fields is empty.
	 */
	fun legalEmptyCheck():Boolean{
		val legalData = legal ?: return true
		return TextUtils.isEmpty(legalData.director_name)
			|| TextUtils.isEmpty(legalData.established_date)
			|| TextUtils.isEmpty(legalData.bank_account)
			|| TextUtils.isEmpty(legalData.bank_code)
			|| TextUtils.isEmpty(legalData.bank_name)
			|| TextUtils.isEmpty(legalData.oked)
	}

	/**
	 * A copy of this user with the given legal data.
	 */
	fun newUser(legal:Legal):User{
		return User(name, inn, phoneNumber, email, userType, userKind, legal)
	}
}
