// Stand-in for the Kakao SDK's Utility (not served): the app's signing-key hash, as Base64 of the
// SHA-1 of the package's first signature, or "" when the package manager gives none.
package com.kakao.sdk.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

object Utility {
    fun getKeyHash(context: Context): String {
        @Suppress("DEPRECATION")
        val sig = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull() ?: return ""
        return Base64.encodeToString(MessageDigest.getInstance("SHA").digest(sig.toByteArray()), Base64.NO_WRAP)
    }
}
