/*
 * Holds an object's id, type, icon id and name as an ApiElement.
 */
package com.ralrevik.android.wink.core;

import com.ralrevik.android.wink.api.ApiElement;

public class RearrangeObject extends ApiElement {
	public String object_id;
	public String object_type;
	public String icon_id;
	public String name;
}
