/*
 * Turns a Base64 string into text by RSA decryption with PKCS#1 padding, using a public key kept
 * Base64-encoded in a string resource. The key is rebuilt on every call, and any failure surfaces
 * as the thrown Exception.
 */
package pritavan.uz.common;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import pritavan.uz.AvtoApp;
import pritavan.uz.R;

public class RsaDecrypt {

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, decodePublicKey());
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}

	private static PublicKey decodePublicKey() throws Exception {
		String encodedKey = AvtoApp.Companion.getInstance().getString(R.string.rsa_key);

		// The decoded resource bytes must be an X.509 SubjectPublicKeyInfo encoding, or
		// generatePublic throws.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(encodedKey, Base64.DEFAULT));

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}
}
