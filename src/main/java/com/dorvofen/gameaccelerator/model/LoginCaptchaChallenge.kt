/*
 * Holds a login captcha challenge made of an id, raw image bytes and an expiry that defaults to
 * zero.
 */
package com.dorvofen.gameaccelerator.model

data class LoginCaptchaChallenge(
    val challengeId: String,
    val imageBytes: ByteArray,
    val expiresIn: Int = 0
) {

    /**
     * Compares the image bytes by content, because a ByteArray compares by reference in the
     * generated equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginCaptchaChallenge) return false
        return challengeId == other.challengeId &&
            imageBytes.contentEquals(other.imageBytes) &&
            expiresIn == other.expiresIn
    }

    /**
     * Hashes the same three fields as equals, with the image hashed by content so that equal
     * objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = challengeId.hashCode()
        result = 31 * result + imageBytes.contentHashCode()
        result = 31 * result + expiresIn
        return result
    }
}
