package pritavan.uz.ui

/**
 * An empty sha means that document has not been uploaded yet.
 */
class AccountModel(
	val inn_sha:String?,
	val inn_file_name:String,
	val passport_sha:String?,
	val passport_file_name:String,
	val order_confirm_avail:String?,
)
