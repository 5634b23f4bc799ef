package pritavan.uz.ui

class VerifySign(
	val pkcs7Info:Pkcs7Info,
)

/**
 * documentBase64 is the signed document; it is compared with ContractHash.digestHexB64.
 */
class Pkcs7Info(
	val signers:List<Signers>,
	val documentBase64:String,
)
