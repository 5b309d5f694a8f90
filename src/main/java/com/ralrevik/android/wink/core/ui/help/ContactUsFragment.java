/*
 * Help screen that inflates the contact layout and hands itself to the embedded ContactUsBanner as
 * that banner's parent fragment.
 */
package com.ralrevik.android.wink.core.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;

public class ContactUsFragment extends HubOfflineFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_with_contact, container,false);
        ContactUsBanner contactBanner = ((ContactUsBanner) rootView.findViewById(R.id.contact_section));
        contactBanner.setParentFragment(this);
        return rootView;
    }


    @Override
    public void configure() {
    }
}
