/*
 * Builds a support-ticket payload. The non-transient fields (subject, comment, group, form,
 * requester, tags, custom_fields) make up the serialized body. The transient m-prefixed fields
 * hold details collected from the user and are skipped by serializers that honour the keyword. The
 * constructor picks the group and form from staging or beta status and seeds the fixed custom
 * fields. Callers then set the description, date, devices and similar details, and must call
 * buildComment before getComment returns anything. Custom fields live in one list kept unique by
 * id through setOption.
 */
package com.ralrevik.android.wink.api.zendesk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;


import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class ZendeskTicket extends ApiElement {

	/*******
	 * CONSTANTS
	 ******/
	
	public static final Integer ZENDESK_MEDIA_TYPE_ID =  27701607; 	
	public static final Integer PLATFORM_FIELD_ID = 29158488;
	
	public enum TicketType {
		in_app_crash_report, in_app_feedback, feature_request, check_in;
	}
	
	/*******
	 * INSTANCE VARIABLES
	 ******/
	
	public transient List<WinkDevice> mWinkDevices = new ArrayList<WinkDevice>();
	public transient List<Uri> mAttachments = new ArrayList<Uri>();

	public transient String mAffectedAutomation;
	public transient Date mDate;
		
	public transient HashMap<Long, String> mFieldNames = new HashMap<Long, String>();
				
	private String subject;
	private ZendeskComment comment = new ZendeskComment();
	private Long group_id;
	private Long ticket_form_id;
	private Long requester_id;
	private List<String> tags;
	private List<ZendeskOption> custom_fields; // field ids with their values
	
	public transient String mDeviceType;
	public transient String mDescription;
	public transient ZendeskOption mHubType;
	
	/*******
	 * LIFECYCLE
	 ******/

	public ZendeskTicket(Context context) {
		
		// Checks run in priority order: staging first, then the auth user's beta flag, then the
		// default. A staging user with the beta flag therefore gets the first group.
		if (WinkAPI.isStaging()) {
            group_id = 27660578L;
        } else if (User.retrieveAuthUser() != null && User.retrieveAuthUser().hasBetaFlag()) {
            group_id = 27076558L;
        } else {
            group_id = 25447887L;
		}
		
		// Only staging or beta tickets get a form id and the "qa_new" tag. For all other tickets
		// ticket_form_id and tags stay null.
		if (WinkAPI.isStaging() || (User.retrieveAuthUser() != null && User.retrieveAuthUser().hasBetaFlag())) {
            ticket_form_id = 81827L;
            
			tags = new ArrayList<String>();
			tags.add("qa_new");
		}
		
		// Constant Values
		setOption(ZENDESK_MEDIA_TYPE_ID, "Android App");
		setOption(PLATFORM_FIELD_ID, "android");
		
		// Default Value 
		setOption(26859338L, TicketType.in_app_feedback.toString()); 
		
		// The version name goes into the transient mFieldNames map, not into custom_fields. If the
		// lookup fails, the error is only printed and the map lacks this entry.
		try {
            putFieldIdAndName(29320007L, "Android__" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/*******
	 * BUSINESS METHODS
	 ******/
	
	public void addAttachment(Uri uri) {
		mAttachments.add(uri);
	}
	
	
	public void addTag(String tag){
		// Created lazily because the constructor only creates the list for staging or beta
		// tickets.
		if (tags == null){
			tags = new ArrayList<String>();
		}
		tags.add(tag);
	}
	
	
	public void buildComment(Context context) {
		StringBuilder comment = new StringBuilder();

        comment.append(mDescription + "\n\n");

			
		// Every group except the default one gets the time, devices, automation and environment
		// sections, which means only staging or beta tickets do.
		if (group_id != 25447887) {
			comment.append(new StringBuilder("Time of Issue: ")
					.append(getFormattedDates())
					.append("\n\n")
					.toString());
			// Affected Devices	
			comment.append("Affected Devices: \n");
			// Each device's JSON goes on its own line. An empty list leaves only the header.
			for (WinkDevice device : mWinkDevices) {
				comment.append(device.toJSON() + "\n");
			}
			
			comment.append("\n");
	
			// Affected Automation
			String automation = mAffectedAutomation != null ? mAffectedAutomation : "None";
            comment.append("Affected Automation: " + automation + "\n\n");
			
			// Environment
            comment.append("Environment: " + (WinkAPI.isStaging() ? "staging" : "production") + "\n\n");
		}
	
		// null and -1 mark a failed package lookup. The build suffix is added only when both
		// values are known.
		String appVersion = null;
		int versionCode = -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if (getOptionValue(26859338L).equals(TicketType.in_app_crash_report.toString())) {
			
			// Link to crashes
			String link = String.format("https://fabric.io/example-org/android/apps/%s/search?query=%s", context.getPackageName(), User.retrieveAuthUser().getEmail());
			if (appVersion != null && versionCode != -1) {
				// For example, version "2.1" with code 45 appends "&build=2.1+(45)".
				link += "&build=" + appVersion + "+(" + versionCode + ")";
			}
			comment.append("Link to user crashes: " + link + "\n\n");
		}
		
		// App Version
		comment.append("App Version: " + (appVersion != null ? appVersion : "n/a") + "\n");
		
		// OS Version
        comment.append("OS Version: " + android.os.Build.VERSION.RELEASE + "\n");
		
		// Phone Version
        comment.append("Phone Version: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
		
		// Device Type
        comment.append("Device Type: " + mDeviceType + "\n");
		
		// This replaces any earlier body, so call it again after changing any input field.
		this.comment.setBody(comment.toString());
	}
	
	/*******
	 * PROPERTIES
	 ******/
	
	public String getAffectedAutomation() {
		return mAffectedAutomation;
	}
	
	public List<Uri> getAttachments() {
		return mAttachments;
	}
	
	public String getComment() {
		return comment.body;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getFormattedDate() {
		String convertedDate;
		if(mDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a z", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getDefault());
			convertedDate = sdf.format(mDate);
		}
		else {
			// Returned when no date has been set.
			convertedDate = "N/A";
		}
		return convertedDate;
	}
	
	public String getFormattedDates() {
		String formattedDate = getFormattedDate();
		
		if (mDate != null) {
			// With a date, this gives two lines: New York time first, then the device's zone
			// marked "(user time)".
			formattedDate = String.format("%s\n%s (user time)", getFormattedNYDate(), getFormattedDate());
		}
		
		return formattedDate;
	}
	
	public String getFormattedNYDate() {
		// Without a date this returns an empty string, unlike getFormattedDate, which returns
		// "N/A".
		String convertedDate = "";
		if(mDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm a z", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			convertedDate = sdf.format(mDate);
		}
		return convertedDate;
	}
	
	public String getOptionValue(long id) {
		ZendeskOption option = getOption(id);
		// Returns null both when the field is absent and when its value is null.
		return (option != null ? option.getValue() : null);
	}
	
	public final ZendeskOption getOption(long id) {
		ZendeskOption option = null;
		if(custom_fields != null) {
			// A linear scan. setOption keeps ids unique, so at most one entry can match.
			for(ZendeskOption cOption : custom_fields) {
				if(cOption.getId() == id) {
					option = cOption;
					break;
				}
			}
		}
		return option;
	}
	
	/**
	 * Maps the display name of the chosen hub option to a model string. Unknown names or no
	 * selection give null.
	 */
	public String getSelectedHubTypeModel() {
		if (mHubType != null) {
			if ("Wink Hub".equals(mHubType.getName())) {
				return "wink_hub";
			} else if ("Wink Relay".equals(mHubType.getName())) {
				return "wink_relay";
			} else if ("GE Link Hub".equals(mHubType.getName())) {
				return "quirky_ge_gateway";
			}
		}
		
		return null;
	}
	
	public Set<Hub> getSelectedHubs(String hubModel) {
		Set<Hub> hubs = new HashSet<Hub>();
		// Hub devices are used directly; other devices are resolved through their hub id, and
		// devices without one are skipped.
		for (WinkDevice device : mWinkDevices) {
			Hub hub = null;
			if (device instanceof Hub) {
				hub = (Hub)device;
			} else if (device.getHubId() != null) {
				hub = Hub.retrieve(device.getHubId());
			}
			
			// hubModel must be non-null because equals is called on it.
			if (hub != null && hubModel.equals(hub.getModel())) {
				hubs.add(hub);
			}
		}
		
		return hubs;
	}
	
	public String getSubject() { return subject; }
	
	public List<WinkDevice> getWinkDevices() {
		return mWinkDevices;
	}
	
	public void putFieldIdAndName(long id, String fieldName) {
		mFieldNames.put(id, fieldName);
	}
	
	public void removeAttachment(Uri uri) {
		mAttachments.remove(uri);
	}
	
	public void setAffectedAutomation(String automation) {
		mAffectedAutomation = automation;
	}
	
	
	public void setDate(Date date) {
		mDate = date;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}
	
	/**
	 * Works as an upsert by id. Example: setOption(5,"a") adds an entry, setOption(5,"b") replaces
	 * its value, setOption(5,null) removes it, and a null value for an unknown id does nothing.
	 */
	public void setOption(long id, String value) {

		if (custom_fields == null) {
			custom_fields = new ArrayList<ZendeskOption>();
		}

		boolean found = false;
		for(int optionIndex = 0; optionIndex < custom_fields.size(); optionIndex++) {
			ZendeskOption option = custom_fields.get(optionIndex);
			if(option.getId() == id) {
				if(value != null) {
					option.setValue(value);
				}
				else {
					// The break right after this stops the loop from reading the index that the
					// removal shifted.
					custom_fields.remove(optionIndex);
				}
				found = true;
				break;
			}
		}
		if (!found && value != null) {
			custom_fields.add(new ZendeskOption(id, value));
		}
	}
	
	public void setSubject(String subject) { this.subject = subject; }
	
	public void setWinkDevices(List<WinkDevice> devices) {
		mWinkDevices = devices;
	}
	
	/**
	 * The constructor is private, so only ZendeskTicket creates instances, and body is set through
	 * buildComment.
	 */
	public class ZendeskComment extends ApiElement {
		private String body;
		private List<String> uploads;
		
		private ZendeskComment() {}
		
		public void setBody(String value) {
			body = value;
		}
	}
}
