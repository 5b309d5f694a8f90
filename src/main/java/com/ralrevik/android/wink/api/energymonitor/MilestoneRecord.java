/*
 * A plain data element with a number, a date string, a description and a completion flag.
 */
package com.ralrevik.android.wink.api.energymonitor;

import com.ralrevik.android.wink.api.ApiElement;

public class MilestoneRecord extends ApiElement {
    public int number;
    public String date;
    public String description;
    public boolean complete;
}
