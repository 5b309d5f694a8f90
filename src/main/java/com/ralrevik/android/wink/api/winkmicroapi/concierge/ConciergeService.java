/*
 * Retrofit interface for the concierge endpoints: personas, the current user's feature flags and
 * trial lookups. Every path starts with "/", so it resolves against the host root of the base URL.
 * Reads and writes return DataWrapper envelopes, and deletes return Void because they carry no
 * body.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge;

import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Persona;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Trial;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ConciergeService {

    @GET("/personas")
    Call<DataWrapper<List<Persona>>> getPersonas();

    @POST("/personas")
    Call<DataWrapper<Persona>> createPersona(@Body Object params);

    @PUT("/personas/{id}")
    Call<DataWrapper<Persona>> updatePersona(@Path("id") int id, @Body Object params);

    @DELETE("/personas/{id}")
    Call<Void> deletePersona(@Path("id") int id);

    @GET("/users/me/feature_flags")
    Call<DataWrapper<List<FeatureFlag>>> getFeatureFlags();

    @POST("/users/me/feature_flags")
    Call<DataWrapper<FeatureFlag>> setFeatureFlag(@Body Object params);

    @PUT("/users/me/feature_flags/{flag}")
    Call<DataWrapper<FeatureFlag>> updateFeatureFlag(@Path("flag") String flag, @Body FeatureFlag params);

    @DELETE("/users/me/feature_flags/{flag}")
    Call<Void> deleteFeatureFlag(@Path("flag") String flag);

    @GET("/trials/{trial}/seed/{seed}")
    Call<DataWrapper<Trial>> getTrial(@Path("trial") String trial, @Path("seed") String seed);
}
