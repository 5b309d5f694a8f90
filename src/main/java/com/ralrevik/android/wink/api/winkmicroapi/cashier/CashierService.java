/*
 * Retrofit declarations of the cashier HTTP endpoints, each returning its payload inside a
 * DataWrapper; Cashier builds implementations of it against its base URL. A returned Call sends
 * nothing until it is enqueued or executed.
 */
package com.ralrevik.android.wink.api.winkmicroapi.cashier;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CashierService {

    // general purpose endpoints

    @GET("/customers/me/credit_card")
    Call<DataWrapper<?>> getCreditCardInfo();

    @GET("/features/{id}")
    Call<DataWrapper<List<Feature>>> getFeature(@Path("id") String id, @Query("log_type") String logType, @Query("request_id") String requestId);

    @GET("/features")
    Call<DataWrapper<List<Feature>>> getFeatures(@Query("ab_filtering") boolean abFiltering);

    @GET("/purchases")
    Call<DataWrapper<List<Purchase>>> getPurchases();

    @POST("/purchases")
    Call<DataWrapper<Purchase>> makePurchase(@Body PurchaseRequest purchaseRequest);

    @PUT("/customers/me/credit_card")
    Call<DataWrapper<?>> updateCustomer(@Body JsonObject customerUpdate);

    /**
     * The body is a Purchase carrying only the fields the caller set; Cashier uses it both to
     * cancel a purchase and to change its feature.
     */
    @PUT("/purchases/{id}")
    Call<DataWrapper<Purchase>> updatePurchase(@Path("id") String id, @Body Purchase purchase);

}
