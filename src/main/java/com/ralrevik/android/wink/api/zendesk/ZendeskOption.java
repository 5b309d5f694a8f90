/*
 * One custom-field entry that pairs a numeric id with a string value. ZendeskTicket keeps a list
 * of these and finds them by id. Equality looks only at value: two options with the same non-null
 * value are equal whatever their ids, and an option whose value is null equals nothing, not even
 * itself. No code here assigns name or raw_name, so getName returns whatever another part of the
 * program put there.
 */
package com.ralrevik.android.wink.api.zendesk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZendeskOption extends Node {
	
	/****************************************
	 * CONSTANTS
	 ****************************************/
	
	public static final Logger log = LoggerFactory.getLogger(ZendeskOption.class);

	/****************************************
	 * INSTANCE VARIABLES
	 ****************************************/
			
	private Long id;
	private String value;
	
	private String raw_name;
	private String name;
			
	/****************************************
	 * LIFECYCLE
	 ****************************************/

	public ZendeskOption(long id, String value){
		// The long is boxed into the Long field, and getId unboxes it again for comparison with
		// ==.
		this.id = id;
		this.value = value;
	}
	
	/****************************************
	 * OVERRIDES
	 ****************************************/
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if(object != null ) {
			if(object instanceof ZendeskOption) {
				ZendeskOption other = (ZendeskOption)object;
				// The id is not compared, so options for different fields that hold the same text
				// count as equal.
				if(getValue() != null && getValue().equals(other.getValue())) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/****************************************
	 * PROPERTIES
	 ****************************************/
	
	public long getId() { return id; }
	
	@Override
	public String getName() { return name; }
	
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
		
}
