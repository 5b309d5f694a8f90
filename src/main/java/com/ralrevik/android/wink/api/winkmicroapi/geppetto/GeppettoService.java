/*
 * Retrofit turns each method into an HTTP call that is sent only when the returned Call is
 * executed or enqueued. Every path starts with "/", so Retrofit resolves it from the host root and
 * ignores any path segment in the base URL. Responses are parsed through DataWrapper, except for
 * the dismissal, whose body is ignored.
 */
package com.ralrevik.android.wink.api.winkmicroapi.geppetto;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the Geppetto service: automation services and their activity. A null
 * query value is left out of the request.
 */
public interface GeppettoService {

    /**
     * Paging uses cursor plus limit. The argument named dismissed is sent as the filter query.
     */
    @GET("/members/{member_id}/activities")
    Call<DataWrapper<List<ActivityElement>>> getActivities(@Path("member_id") String memberId,
                                                           @Query("cursor") Long cursor,
                                                           @Query("filter") String dismissed,
                                                           @Query("limit") Integer limit,
                                                           @Query("order") String order);

    /**
     * The request body is whatever JsonObject the caller builds. Void means the response body is
     * not parsed.
     */
    @PUT("/activities/{id}")
    Call<Void> dismissActivity(@Path("id") String activityId, @Body JsonObject params);

    @GET("/automation_services/{type}")
    Call<DataWrapper<AutomationService>> getAutomationService(@Path("type") String automationServiceType);

    /**
     * The id goes in the path and the whole AutomationService is sent as the body. The service
     * returns the stored version, wrapped.
     */
    @PUT("/automation_services/{id}")
    Call<DataWrapper<AutomationService>> updateAutomationService(@Path("id") String id, @Body AutomationService as);

    /**
     * Takes no arguments and returns an empty wrapper, so only the success or failure of the call
     * carries information.
     */
    @POST("/automation_services/refresh")
    Call<DataWrapper<Void>> refreshAutomationService();
}
