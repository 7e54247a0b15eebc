package com.lanrato.riversdk.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a Play purchase's signature: SHA1withRSA over the signed purchase JSON, with the app's
 * Base64 X.509 public key. Throws on a malformed key or signature.
 */
object SignatureVerifier {
    private const val KEY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    @JvmStatic
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (signedData.isEmpty() || base64PublicKey.isEmpty() || signature.isEmpty()) {
            return false
        }
        val keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT)
        val publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(X509EncodedKeySpec(keyBytes))
        val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
        verifier.initVerify(publicKey)
        verifier.update(signedData.toByteArray())
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    }
}
