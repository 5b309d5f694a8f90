/*
 * Holds the OAuth tokens returned by the server and turns them into an Authorization header for
 * authenticated requests. getHeaderString capitalizes the first letter of token_type and appends
 * the access token, getHeader wraps that string in a header, and getHeaders caches a one-element
 * array of it on first call. refresh posts the app credentials plus the refresh token to
 * /oauth2/token, and ResponseHandler parses the reply back into an OAuth instance for subclasses
 * to receive.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.os.Looper;


import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

public class OAuth extends ApiElement {
  private String access_token;
  private String password;
  private String token_type;
  private String refresh_token;
  private String access_token_secret;
  private String two_fa_request_signature;
  private boolean two_fa_code_send;

  /**
   * Built once by getHeaders and never rebuilt, so changing access_token or token_type afterwards
   * does not change the cached header.
   */
  private Header[] mAuthHeaders;

  public String getAccess_token() {
    return access_token;
  }

  public void setAccess_token(String access_token) {
    this.access_token = access_token;
  }

  public void setAccess_token_secret(String access_token_secret) {
    this.access_token_secret = access_token_secret;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getRefresh_token() {
    return refresh_token;
  }

  public void setRefresh_token(String refresh_token) {
    this.refresh_token = refresh_token;
  }

  public Header getHeader() {
    if (token_type != null) {
      String firstChar = token_type.substring(0,1);
      String header = firstChar.toUpperCase() + token_type.substring(1);
      return new BasicHeader("Authorization",
          getHeaderString());
    }
    return null;
  }
  /**
   * Example: token_type bearer and access_token abc give "Bearer abc"; returns null while
   * token_type is null.
   */
  public String getHeaderString() {
    if (token_type != null) {
      String firstChar = token_type.substring(0,1);
      return new StringBuilder(firstChar.toUpperCase() + token_type.substring(1)).append(" ").
              append(access_token).toString();
    }
    return null;
  }

  public Header[] getHeaders() {
    if (mAuthHeaders == null) {
      mAuthHeaders = new Header[1];
      mAuthHeaders[0] = getHeader();
    }
    return mAuthHeaders;
  }

  public void refresh(Context context, ResponseHandler handler) {
    // The refresh grant fields are added with addProperty onto the JsonObject returned by
    // getCredentials before it is posted.
    JsonObject body = AppCredentials.getCredentials();
    body.addProperty("refresh_token", getRefresh_token());
    body.addProperty("grant_type", "refresh_token");
    RestManager.post(context, "/oauth2/token", body, handler);
  }

  public void delete(ResponseHandler handler) {
    RestManager.deleteWithAuth(WinkAPI.getContext(), "/oauth2/token?type=refresh_token", handler);
  }

  public static class ResponseHandler extends JsonResponseHandler {
    public ResponseHandler() {
	super(Looper.getMainLooper());
    }

    @Override
    public void onSuccess( JsonObject response) {
	onSuccess(GsonSingle.getInstance().fromJson(response, OAuth.class));
    }

    /**
     * Empty hook; subclasses override it to receive the parsed token object.
     */
    public void onSuccess(OAuth response) {

    }


  }
}
