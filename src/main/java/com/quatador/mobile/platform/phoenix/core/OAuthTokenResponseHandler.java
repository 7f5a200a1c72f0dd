/*
 * Adapts the token endpoint's form callback with a strict check. The body is parsed into an
 * AuthTokenResult and accepted only if the access token, refresh token, device secret, cookies and
 * id token are all present. Any missing field or a parse error is tracked and reported as
 * onFailure(-21). Network failures go to AuthHelper.handleTokenError.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

import app.strings.StringHelper;

public class OAuthTokenResponseHandler implements AccountNetworkAPI.FormResponseCallback
{
  public final AuthHelper.GetTokenAPIResponseListener listener;

  public OAuthTokenResponseHandler(AuthHelper.GetTokenAPIResponseListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onFailure(int errorCode, HttpConnectionException connectionError)
  {
    AuthHelper.handleTokenError(errorCode, connectionError, listener);
  }

  @Override
  public void onSuccess(String formResponse)
  {
    try
    {
      AuthTokenResult result = AuthTokenResult.parse(formResponse);
      boolean emptyAccessToken = TextUtils.isEmpty(result.accessToken);
      boolean emptyCookies = TextUtils.isEmpty(result.cookies);
      boolean emptyRefreshToken = TextUtils.isEmpty(result.refreshToken);
      boolean emptyDeviceSecret = TextUtils.isEmpty(result.deviceSecret);
      boolean emptyIdToken = TextUtils.isEmpty(result.idToken);
      // Each missing field adds a decimal place to the code: access token 1, refresh token 10,
      // device secret 100, cookies 1000. A missing access token and device secret give "101" with
      // params "access_token & device_secret".
      long empty = 0;
      String params = "";

      if (emptyAccessToken)
      {
        empty += 1;
        params += "access_token";
      }
      if (emptyRefreshToken)
      {
        empty += 10;
        params += " & refresh_token";
      }
      if (emptyDeviceSecret)
      {
        empty += 100;
        params += " & device_secret";
      }
      if (emptyCookies)
      {
        empty += 1000;
        params += " & cookies";
      }

      if (emptyAccessToken || emptyCookies || emptyRefreshToken || emptyDeviceSecret || emptyIdToken)
      {
        HashMap<String, Object> eventParams = new HashMap<>();
        eventParams.put("error_code", String.valueOf(empty));
        eventParams.put("p_e_msg", params);
        AnalyticsTracker.getInstance().track("asdk_to_phnx_sso_server_response_error", eventParams);
        // Returns before onSuccess, so the listener never receives a partial result.
        listener.onFailure(-21);
        return;
      }
      listener.onSuccess(result);
    }
    catch (JSONException e)
    {
      AnalyticsTracker.getInstance().error("asdk_to_phnx_sso_server_response_error",
          2, StringHelper.with("response_parse_failure: ").append(e.getMessage()).toString());
      listener.onFailure(-21);
    }
  }
}
