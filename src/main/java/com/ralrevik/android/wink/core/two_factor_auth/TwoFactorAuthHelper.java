/*
 * Wraps the server calls that set up, disable and verify two-factor authentication. Each reports
 * its result to a Callback as the HTTP status code that the response handler recorded. Disabling
 * and verifying re-persist the signed-in User before calling back, so screens that read
 * User.retrieveAuthUser afterwards see the refreshed record. Verification chooses its route based
 * on whether a request signature is given, and after a 200 it stores any new OAuth token before
 * fetching the user.
 */
package com.ralrevik.android.wink.core.two_factor_auth;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.NetworkResponseHandler;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorAuthHelper {

  public static final Logger log = LoggerFactory.getLogger(TwoFactorAuthHelper.class);

  public static boolean is2FaEnabled() {
    User user = User.retrieveAuthUser();
    return false;
  }

  public static void setupTwoFactorAuth(Context context, final String email, final
  Callback<Integer> callback) {
    JsonObject params = new JsonObject();
    params.addProperty("email", email);

    // Result handling is left to NetworkResponseHandler, which is given the caller's callback.
    NetworkResponseHandler responseHandler = new NetworkResponseHandler(callback);

    RestManager.post(context, "/oauth2/setup_2fa", params, responseHandler);
  }

  public static void disableTwoFactorAuth(final Context context, String password, final
  Callback<Integer> callback) {
    JsonObject params = new JsonObject();
    params.addProperty("password", password);

    BaseResponseHandler responseHandler = new BaseResponseHandler() {
      @Override public void onSuccess(String response) {
        // The stored user is persisted again only on success; both paths still report
        // mResponseCode, so callers must decide by the code and not by which path ran.
        User user = User.retrieveAuthUser();
        if(user != null) {
          user.persistAsAuthUser();
        }
        callback.update(mResponseCode);
      }

      @Override public void onFailure(Throwable e, String error) {
        callback.update(mResponseCode);
      }
    };

    RestManager.putWithAuth(context, "/users/me/disable_2fa", params, responseHandler);
  }

  public static void verifyTwoFactorAuth(final Context context, final String email, String code,
                                         String signature, final Callback<Integer> callback) {
    JsonObject params = new JsonObject();
    params.addProperty("code", code);
    params.addProperty("email", email);

    String targetRoute;
    // With a signature, the request goes to the oauth2 route and includes the signature; without
    // one, it goes to the users/me route.
    if (signature != null) {
      params.addProperty("two_fa_request_signature", signature);
      targetRoute = "/oauth2/auth_2fa";
    } else {
      targetRoute = "/users/me/auth_2fa";
    }

    OAuth.ResponseHandler responseHandler = new OAuth.ResponseHandler() {
      @Override public void onSuccess(OAuth oauth) {
        // Only a 200 leads to token storage and a user fetch; any other code reaching onSuccess
        // goes straight to the callback.
        if(mResponseCode == 200) {
          if(oauth != null && oauth.getAccess_token() != null) {
            // A token is stored only when the response carries one; a 200 without an access token
            // still goes on to fetch the user.
            RestManager.setAuthToken(email, oauth);
          }
          User.fetchMe(context, new User.ResponseHandler(context) {
            @Override public void onSuccess(User user) {
              user.persistAsAuthUser();
              callback.update(mResponseCode);
            }

            @Override public void onFailure(Throwable e, String[] errors) {
              callback.update(mResponseCode);
            }
          });
        } else {
          callback.update(mResponseCode);
        }
      }

      @Override public void onFailure(Throwable e, String[] errors) {
        callback.update(mResponseCode);
      }
    };
    RestManager.postWithAuth(context, targetRoute, params, responseHandler);
  }
}
