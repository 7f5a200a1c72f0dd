package com.quatador.mobile.shadowfax

import androidx.annotation.StringDef
import java.net.HttpCookie
import kotlin.annotation.AnnotationRetention
import org.json.JSONObject

/**
 * Data to be passed to associate. Construct use AssociateRequest.Builder.
 */
class AssociateRequest private constructor() {
  /**
   * Null when user information came from setUserInformationWithoutAuth or was never given;
   * otherwise it holds at least the namespace header.
   */
  internal var authenticationHeaders: Map<String, String>? = null
  internal var type: String? = null
  internal var value: String? = null
  internal var attributesJson = JSONObject()
  internal var useGuidAsValue: Boolean = false
  /**
   * Stays empty until a user-information setter runs, and build() does not check it.
   */
  @OperationDef internal var operation: String = ""
  internal var accountAuthCookies: List<HttpCookie> = ArrayList()

  /**
   * SOURCE retention makes this a lint-time check only, so any string is accepted at runtime.
   */
  @Retention(AnnotationRetention.SOURCE)
  @StringDef(OPERATION_ADD, OPERATION_UPDATE, OPERATION_DELETE)
  annotation class OperationDef

  class Builder {
    private var accountAuthCookies: List<HttpCookie> = ArrayList()
    private var authenticationHeaders: Map<String, String>? = null
    private var operation: String = ""
    private var type: String? = null
    private var value: String? = null
    private var attributesJson = JSONObject()
    private var useGuidAsValue: Boolean = false
    /**
     * Guards the five user-information setters. Only one may be called per builder, and any second
     * call throws UserInformationAlreadySetException.
     */
    private var isAuthenticationSet: Boolean = false

    /**
     * Overrides all previous setAttributesJson calls.
     *
     * @param attributesJson JSONObject which contains the config for this association.
     */
    fun setAttributesJson(attributesJson: JSONObject?): Builder {
      // Passing null resets this to an empty object and does not keep the previous one. The object
      // is kept by reference, so later changes to it show up in the built request.
      this.attributesJson = attributesJson ?: JSONObject()
      return this
    }

    /**
     * Must be called if you wish for a user to be associated with their guid (usually via cookies)
     *
     * @param namespace Id which helps assemble key
     * @param cookies   User's cookies (must be valid)
     * @param operation Association operation, can be OPERATION_ADD, OPERATION_UPDATE, or OPERATION_DELETE.
     * @throws UserInformationAlreadySetException thrown if some user information has already been set
     */
    @Throws(UserInformationAlreadySetException::class)
    fun setAccountCookiesForAuth(
        namespace: String,
        cookies: List<HttpCookie>,
        @OperationDef operation: String
    ): Builder {

      if (isAuthenticationSet) {
        throw UserInformationAlreadySetException()
      }

      val heads = HashMap<String, String>()
      // namespace
      heads[NAMESPACE_KEY] = namespace

      // The guid is taken in place of a value here, so type and value stay null and useGuidAsValue
      // is set.
      this.accountAuthCookies = cookies
      this.type = null
      this.value = null
      this.useGuidAsValue = true

      this.authenticationHeaders = heads
      this.operation = operation
      this.isAuthenticationSet = true
      return this
    }

    /**
     * Must be called if you wish for a user to be associated using an Access Token
     *
     * @param namespace     Id which helps assemble key
     * @param accessToken   Access token to be associated
     * @param operation     Association operation, can be OPERATION_ADD, OPERATION_UPDATE, or OPERATION_DELETE.
     * @throws UserInformationAlreadySetException thrown if some user information has already been set
     */

    @Deprecated(
        "This API assumes that it's called only when the association is based on current Account. If the app supports multiple accounts, and the association has to be based on a non-current account, please use setAccessTokenAndACookiesForAuth API instead {#link #setAccessTokenAndACookiesForAuth(String, String, List, String)}\n          "
    )
    @Throws(UserInformationAlreadySetException::class)
    fun setAccessTokenForAuth(
        namespace: String,
        accessToken: String,
        @OperationDef operation: String
    ): Builder {

      if (isAuthenticationSet) {
        throw UserInformationAlreadySetException()
      }

      // The token goes into the Authorization header with the bearer prefix, so token "abc" gives
      // "Bearer abc". No cookies are set here, so accountAuthCookies keeps its empty default.
      val heads = HashMap<String, String>()
      // namespace
      heads[NAMESPACE_KEY] = namespace
      // accesstoken
      heads[ACCESS_TOKEN_KEY] = ACCESS_TOKEN_BEARER_PREFIX + accessToken

      this.type = null
      this.value = null
      this.useGuidAsValue = true

      this.authenticationHeaders = heads
      this.operation = operation
      this.isAuthenticationSet = true
      return this
    }

    /**
     * Must be called if you wish for a user to be associated using cookies
     *
     * @param namespace   Id which helps assemble key
     * @param cookies     Cookies to be associated
     * @param operation   Association operation, can be OPERATION_ADD, OPERATION_UPDATE, or OPERATION_DELETE
     * @throws UserInformationAlreadySetException thrown if some user information has already been set
     */

    @Deprecated(
        "This API assumes that it's called only when the association is based on current Account. If the app supports multiple accounts, and the association has to be based on a non-current account, please use setAccountCookiesForAuth\n          API instead {#link #setAccountCookiesForAuth(String, List, String)}\n          "
    )
    @Throws(UserInformationAlreadySetException::class)
    fun setYTCookiesForAuth(
        namespace: String,
        cookies: List<HttpCookie>,
        @OperationDef operation: String
    ): Builder {

      if (isAuthenticationSet) {
        throw UserInformationAlreadySetException()
      }

      val heads = HashMap<String, String>()
      // namespace
      heads[NAMESPACE_KEY] = namespace
      this.accountAuthCookies = cookies
      this.type = null
      this.value = null
      this.useGuidAsValue = true

      this.authenticationHeaders = heads
      this.operation = operation
      this.isAuthenticationSet = true
      return this
    }

    /**
     * Must be called if you wish for a user to be associated using an Access Token
     *
     * @param namespace     Id which helps assemble key
     * @param accessToken   Access token to be associated (same as setAccessTokenForAuth)
     * @param aCookies      "a" cookies for user
     * @param operation     Association operation, can be OPERATION_ADD, OPERATION_UPDATE, or OPERATION_DELETE.
     * @throws UserInformationAlreadySetException thrown if some user information has already been set
     */

    @Throws(UserInformationAlreadySetException::class)
    fun setAccessTokenAndACookiesForAuth(
        namespace: String,
        accessToken: String,
        aCookies: List<HttpCookie>,
        @OperationDef operation: String
    ): Builder {

      if (isAuthenticationSet) {
        throw UserInformationAlreadySetException()
      }

      val heads = HashMap<String, String>()
      // namespace
      heads[NAMESPACE_KEY] = namespace
      // accesstoken
      heads[ACCESS_TOKEN_KEY] = ACCESS_TOKEN_BEARER_PREFIX + accessToken
      // Unlike setAccessTokenForAuth, this path carries both the bearer header and the given
      // cookies.
      this.accountAuthCookies = aCookies

      this.type = null
      this.value = null
      this.useGuidAsValue = true

      this.authenticationHeaders = heads
      this.operation = operation
      this.isAuthenticationSet = true
      return this
    }

    /**
     * Sets the association type and value directly, without any authentication headers.
     *
     * @param type      Association type
     * @param value     Association value
     * @param operation Association operation, can be OPERATION_ADD, OPERATION_UPDATE, or OPERATION_DELETE.
     * @throws UserInformationAlreadySetException thrown if some user information has already been set
     */
    @Throws(UserInformationAlreadySetException::class)
    fun setUserInformationWithoutAuth(
        type: String,
        value: String,
        @OperationDef operation: String
    ): Builder {

      if (isAuthenticationSet) {
        throw UserInformationAlreadySetException()
      }

      // No headers and no guid, so the caller's type and value are used as given. Cookies keep
      // their empty default because no other setter can have run first.
      this.operation = operation
      this.useGuidAsValue = false
      this.type = type
      this.value = value
      this.authenticationHeaders = null
      this.isAuthenticationSet = true
      return this
    }

    /**
     * Builds the request from the values set on this builder.
     *
     * @return The built [AssociateRequest]
     */
    fun build(): AssociateRequest {
      // Fields are assigned by reference, so requests built from the same builder share the cookie
      // list and the attributes object.
      val request = AssociateRequest()
      request.accountAuthCookies = this.accountAuthCookies
      request.operation = this.operation
      request.type = this.type
      request.attributesJson = this.attributesJson
      request.value = this.value
      request.useGuidAsValue = this.useGuidAsValue
      request.authenticationHeaders = this.authenticationHeaders
      return request
    }
  }

  companion object {
    private const val NAMESPACE_KEY = "x-cp-namespace"
    private const val COOKIE_KEY = "Cookie"

    private const val ACCESS_TOKEN_KEY = "Authorization"
    private const val ACCESS_TOKEN_BEARER_PREFIX = "Bearer "

    const val OPERATION_ADD = "add"
    const val OPERATION_UPDATE = "update"
    const val OPERATION_DELETE = "delete"
  }
}
