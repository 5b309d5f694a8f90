/*
 * Represents a server-supplied setup guide for a product: the slides shown while provisioning and
 * the UPC codes it supports. fetch requests a flow by UPC, version and the device locale, and
 * ResponseHandler turns the JSON reply into a ProvisioningFlow through
 * CacheableApiElement.fromJSON. The slide helpers number the steps, leaving an introduction or
 * video first slide out of the count, and check for slide types such as blinkup.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProvisioningFlow extends CacheableApiElement {

    private String manufacturer_name;
    private String model_name;

    public static class ResponseHandler extends JsonResponseHandler {

	    @Override
	    public void onSuccess( JsonObject response) {
		onSuccess((ProvisioningFlow) CacheableApiElement.fromJSON(response, ProvisioningFlow.class));
	    }

	    /**
	     * Subclasses override this to receive the parsed flow.
	     */
	    public void onSuccess(ProvisioningFlow response) {
		throw null;
	    }
    }

    private String feature_id;
    private String provisioning_flow_id;
    private String upc_code;
    private String title;
    private String version;
    private FlowSlide[] provisioning_media;
    private FlowSlide[] onboarding_media;
    private String[] supported_upcs;
    private String request_id;

    public String getObjectType() {
    return object_type;
}

    public String getManufacturerName() {
	return manufacturer_name;
    }

    /**
     * Reports the fixed type provisioning_flow rather than an inherited value, matching the type
     * retrieve looks up.
     */
    @Override
    public String getType() {
	return getDeprecatedType();
    }

    @Override
    public String getDeprecatedId() {
	return provisioning_flow_id;
    }
    @Override
    public String getDeprecatedType() {
	return "provisioning_flow";
    }
    @Override
    public String getPluralType() {
	return "provisioning_flows";
    }

    /**
     * Returns null for an index past the end. If the first slide is an introduction or video slide
     * it is titled Introduction and left out of the numbering. Example: four slides with an intro
     * give Introduction for index 0 and Step 2 of 3 for index 2; without an intro, index 2 gives
     * Step 3 of 4.
     */
    public String getProvisioningSlideTitle(int slideIndex) {

	if (slideIndex < provisioning_media.length) {
	    boolean hasIntroSlide = (provisioning_media[0].slide_type.equals("provisioning_slide_type_introduction"));
	    hasIntroSlide |= (provisioning_media[0].slide_type.equals("provisioning_slide_type_video"));

	    int numSlides = provisioning_media.length;
	    int slidePosition = slideIndex+1;
	    if (hasIntroSlide) {
		numSlides--;
		slidePosition--;
		if (slideIndex == 0) {
		    return "Introduction";
		}
	    }

	    return String.format("Step %d of %d", slidePosition, numSlides);
	}
	return null;
    }

    public List<FlowSlide> getProvisioningSlides() {
	return Arrays.asList(provisioning_media);
    }

    public String[] getSupportedUpcs() {
	return supported_upcs;
    }

    public String getTitle() {
	return title;
    }

    public boolean hasBlinkup() {
	return hasSlideOfType("provisioning_slide_type_blinkup");
    }

    public boolean hasSlideOfType(String slideType) {
	for (FlowSlide slide : provisioning_media) {
	    if (slide.slide_type.equals(slideType)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * True when any supported code appears in the given array; order does not matter, and an empty
     * array gives false.
     */
    public boolean supportsAnyUpcs(String[] upcs) {
	List<String> localUpcs = Arrays.asList(upcs);
	for (String supportedUpc : supported_upcs) {
	    if (localUpcs.contains(supportedUpc)) {
		return true;
	    }
	}
	return false;
    }

    public static void fetch(Context context, String upc, String version, ProvisioningFlow.ResponseHandler handler) {
	// Uri.Builder encodes each query value, and the locale parameter is Locale.getDefault as a
	// string, for example en_US.
	Uri path = Uri.parse("/provisioning_flows").buildUpon()
		.appendQueryParameter("upc", upc).appendQueryParameter("version", version)
		.appendQueryParameter("locale", Locale.getDefault().toString()).build();
	RestManager.getWithAuth(context, path.toString(), handler);
    }

    /**
     * Looks up with the same provisioning_flow type that getType reports.
     */
    public static ProvisioningFlow retrieve(String id) {
	return (ProvisioningFlow) CacheableApiElement.retrieve("provisioning_flow", id);
    }
}
