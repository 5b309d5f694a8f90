/*
 * An abstract API element ordered by name. compareTo compares the getName() strings
 * lexicographically, and it returns 0, meaning equal, for any object that is not a Node.
 */
package com.ralrevik.android.wink.api.zendesk;

import com.ralrevik.android.wink.api.ApiElement;

public abstract class Node extends ApiElement implements Comparable {

	///// Abstract Methods
	
	public abstract String getName();
	
	/////
	
	
	////// Comparable Interface 
	
	@Override
	public int compareTo(Object obj) {
		int result = 0;

		if(obj instanceof Node) {
			result = getName().compareTo(((Node)obj).getName());
		}
		
		return result;
	}
}
