package pritavan.uz.ui

/**
 * secret_key is encrypted with the server's RSA private key; url is the login page, carrying a
 * redirect_uri query parameter.
 */
class SecretKey(
	val secret_key:String,
	val url:String,
)
