/*
 * Static one-line helpers that build a FileSystemException and test, cast or call an
 * X509ExtendedTrustManager, forwarding straight to the JDK with no state of their own. Each trust
 * check picks its overload by the extra argument: a Socket or an SSLEngine.
 */
package kotlin.io.path

import java.net.Socket
import java.nio.file.FileSystemException
import java.security.cert.X509Certificate

import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedTrustManager

object LinkFollowingApiModelOutline0 {
    @JvmStatic
    fun createFileSystemException(message: String?): FileSystemException {
        return FileSystemException(message)
    }

    @JvmStatic
    fun castToTrustManager(instance: Any?): X509ExtendedTrustManager? {
        // A null instance casts to null; a non-null object of another type throws
        // ClassCastException, so isX509ExtendedTrustManager can be used to test first.
        return instance as X509ExtendedTrustManager?
    }

    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun checkServerTrustedForSocket(receiver: X509ExtendedTrustManager, chain: Array<X509Certificate>?, authType: String?, socket: Socket?) {
        // Returns normally when the chain is accepted; a rejection comes out as the
        // CertificateException the trust manager throws.
        receiver.checkServerTrusted(chain, authType, socket)
    }

    @JvmStatic
    fun checkServerTrustedForEngine(receiver: X509ExtendedTrustManager, chain: Array<X509Certificate>?, authType: String?, engine: SSLEngine?) {
        receiver.checkServerTrusted(chain, authType, engine)
    }

    @JvmStatic
    fun checkClientTrustedForEngine(receiver: X509ExtendedTrustManager, chain: Array<X509Certificate>?, authType: String?, engine: SSLEngine?) {
        receiver.checkClientTrusted(chain, authType, engine)
    }

    @JvmStatic
    fun isX509ExtendedTrustManager(instance: Any?): Boolean {
        // A null instance yields false.
        return instance is X509ExtendedTrustManager
    }
}
