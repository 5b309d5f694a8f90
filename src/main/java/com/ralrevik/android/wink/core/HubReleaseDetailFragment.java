/*
 * Shows hub versions passed as JSON strings under the "version" argument, one row each, in reverse
 * order of the list. onViewCreated parses the strings with the shared Gson instance into mVersions
 * and sets the title, and the inner section reads that list to build its rows.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.Version;
import com.ralrevik.android.wink.core.listviewitem.VersionListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HubReleaseDetailFragment extends SectionalListFragment {

    /**
     * Null until onViewCreated parses the arguments.
     */
    public List<Version> mVersions;

    @Override
    public void createSections() {
        addSection(new VersionDetailSection(getActivity()));
    }

    public class VersionDetailSection extends Section {

        public VersionDetailSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup viewGroup) {
            return mFactory.getShortHeaderListViewItem(view);
        }

        @Override
        public int getRowCount() {
            return mVersions.size();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "hub.version.listview"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "hub.version.listview";
        }

        @Override
        public View getRowView(int position, View view, ViewGroup viewGroup) {
            // A recycled view is reused when given; otherwise a new item is created.
            VersionListViewItem item = (VersionListViewItem) view;
            if (item == null) {
                item = new VersionListViewItem(getContext());
            }
            // Rows run backwards: with 3 versions, position 0 shows index 2 and position 2 shows
            // index 0.
            Version version = mVersions.get(mVersions.size() - position - 1);
            int manufacturerResId = HubUtil.getDisplayRes(version.manufacturer_device_model);
            // When the model has no display resource the prefix is empty, so the title is a space
            // followed by the version number.
            String manufacturer = (manufacturerResId != 0) ? getString(manufacturerResId) : "";
            String versionStr = String.format("%s %s", manufacturer, version.version_number);
            item.setTitle(versionStr);
            item.setDescription(version.notes.long_description);
            item.showWhatsNews(false);

            return item;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> versions = getArguments().getStringArrayList("version");
        mVersions = new ArrayList<Version>();
        // Each string must parse as a Version; list order is kept here and reversed only when rows
        // are drawn.
        for (String version : versions) {
            Version realVersion = GsonSingle.getInstance().fromJson(version, Version.class);
            mVersions.add(realVersion);
        }

        Utils.setActionBarTitle(getActivity(), getString(R.string.whats_new));
    }
}
