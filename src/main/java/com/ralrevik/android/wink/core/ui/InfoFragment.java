/*
 * Shows a title and an info text, taken from the fragment arguments, under an action bar that has
 * only a back control. The arguments are checked before any view is inflated, so a misconfigured
 * fragment fails as soon as it is shown.
 */
package com.ralrevik.android.wink.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;

public class InfoFragment extends BaseFragment {

    public ConfigurableActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must hold non-null strings under "InfoFragment.title" and
        // "InfoFragment.info". If the bundle or either key is missing, an IllegalStateException is
        // thrown.
        Bundle b = getArguments();
        if(b == null) {
            throw new IllegalStateException("InfoFragment must have arguments");
        }
        String title = b.getString("InfoFragment.title");
        if(title == null) {
            throw new IllegalStateException("InfoFragment must have title argument");
        }
        String info = b.getString("InfoFragment.info");
        if(info == null) {
            throw new IllegalStateException("InfoFragment must have info argument");
        }

        View root = inflater.inflate(R.layout.info_fragment, container, false);
        ((TextView)root.findViewById(R.id.header)).setText(title);
        ((TextView)root.findViewById(R.id.info_text)).setText(info);

        mActionBar = (ConfigurableActionBar) root.findViewById(R.id.custom_action_bar);
        // Only the left back control is shown. onCancel calls dismiss(), while onEdit and onDone
        // do nothing.
        mActionBar.setRightVisible(false);
        mActionBar.setLeftText(R.string.back);
        // The action bar title is a fixed string resource. The title argument appears only in the
        // header view.
        mActionBar.setTitle(getString(R.string.about_firmware_updates));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                dismiss();

            }

            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }
        });
        return root;
    }

}
