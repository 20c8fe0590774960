// Stand-in for the Kakao SDK's client error types (not served).
package com.kakao.sdk.common.model

enum class ClientErrorCause { Cancelled, NotSupported }

class ClientError(val reason: ClientErrorCause, msg: String? = null) : RuntimeException(msg)
