/*
 * Retrofit interface for the setup-token API: a POST creates a token for a plan, and a GET returns
 * that token's status as an unparsed body.
 */
package com.drarevel.blinkup.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AcquireToken {
    class AcquireTokenRequest {
        public String plan_id;
    }

    @POST("setup_tokens")
    Call<Token> acquire(@Body AcquireTokenRequest request);

    @GET("setup_tokens/{token}")
    Call<ResponseBody> status(@Path("token") String setupTokenId);
}
