package app.billing

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's JSON was signed by Google Play with the app's licence key (the
 * base64-encoded RSA public key of the Play Console), with SHA1withRSA.
 */
object PurchaseValidator {

    /**
     * Empty data or a signature that does not match gives false; a key that is not a base64 RSA
     * public key throws IOException.
     */
    @Throws(IOException::class)
    fun verify(publicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument gives false before the key is parsed, so an empty key returns false
        // instead of throwing.
        if (publicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        val key = try {
            KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid licence key", e)
        } catch (e: IllegalArgumentException) {
            throw IOException("Invalid licence key", e)
        }
        return try {
            Signature.getInstance("SHA1withRSA").run {
                initVerify(key)
                // Kotlin's toByteArray() encodes in UTF-8 by default.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: GeneralSecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
