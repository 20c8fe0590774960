// Stand-in for the Kakao SDK's OAuthToken (not served).
package com.kakao.sdk.auth.model

class OAuthToken(val accessToken: String)
