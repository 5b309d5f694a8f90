/*
 * A data element that holds only a list of milestone records and has no logic.
 */
package com.ralrevik.android.wink.api.energymonitor;

import com.ralrevik.android.wink.api.ApiElement;

import java.util.List;

public class LinkedServiceState extends ApiElement {
    public List<MilestoneRecord> milestoneRecords;
}
