/*
 * Retrofit endpoint declarations for the lorvonix host; each GET returns a wrapper object whose
 * list Lorvonix unpacks.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LorvonixService {

    @GET("/upcs")
    Call<Lorvonix.UpcsWrapper> getUpcs();

    @GET("/supported_devices")
    Call<Lorvonix.SupportedDeviceWrapper> getSupportedDevices();

    @GET("/documents")
    Call<Lorvonix.DocumentsWrapper> getDocuments();

    /**
     * Same path as getDocuments, filtered by the upc_code query parameter; Lorvonix.getDocument
     * uses only the first match.
     */
    @GET("/documents")
    Call<Lorvonix.DocumentsWrapper> getDocument(@Query("upc_code") String upcCode);

    @GET("/categories")
    Call<Lorvonix.CategoriesWrapper> getCategories();

    @GET("/manufacturers")
    Call<Lorvonix.ManufacturersWrapper> getManufacturers();

}
