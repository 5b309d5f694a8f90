package com.ralrevik.android.wink.api;

import android.content.Context;

public class FlowSlide extends ApiElement {
	public String button_text;
	public String slide_type;
	public String video;
	public Media[] media;
	public int step;
	public String copy;
	
	/**
	 * The result depends on list order. With a 320 dpi screen and media at 160, 480, 320, the
	 * choice moves 160, then 480, then 320. Returns null when media is empty and fails when it is
	 * null.
	 */
	public String getUrl(Context c){
		int screenDensity = c.getResources().getDisplayMetrics().densityDpi;
		String assignedUrl = null;
		int assignedScreenDensity = 0;
		for (Media m : media){
			int medDensity = m.getDensity();
			//If no density has been assigned yet, take this one
			if(assignedScreenDensity == 0){
				assignedUrl = m.url;
				assignedScreenDensity = medDensity;
			}			
			//If the assigned dpi is lower than the device and it can be improved
			else if (assignedScreenDensity < screenDensity && medDensity > assignedScreenDensity ){
				assignedUrl = m.url;
				assignedScreenDensity = medDensity;
			}
			
			//If the assigned dpi is higher than the device density and it can be lowered while staying at or above the screen density
			else if(assignedScreenDensity > screenDensity && medDensity < assignedScreenDensity && medDensity >= screenDensity){
				assignedUrl = m.url;
				assignedScreenDensity = medDensity;			
			}			
		}
		// The query string is cut off, so "a.png?v=2" becomes "a.png".
		if(assignedUrl!=null) {
			int idx = assignedUrl.indexOf("?");
			assignedUrl = idx == -1 ? assignedUrl : assignedUrl.substring(0, idx);
		}
		return assignedUrl;		
	}
	
	/**
	 * A null slide_type counts as not a pairing slide.
	 */
	public boolean isPairingSlide(){
		return "provisioning_slide_type_pairing".equals(slide_type) ||
                "provisioning_slide_type_unpair".equals(slide_type) ||
                "provisioning_slide_type_animation_pairing".equals(slide_type) ||
                "provisioning_slide_type_animation_unpair".equals(slide_type);
	}
}
