/*
 * Shows a single-choice list of ticket types and returns the chosen one to a listener. There is
 * one row per ZendeskTicket.TicketType constant, in declaration order. The choice is kept as the
 * constant's toString value in mSelectedType. Done passes it to the listener and pops the
 * fragment, and Cancel pops without calling the listener.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.zendesk.ZendeskTicket;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public class ChooseTypeFragment extends SectionalListFragment {

    public ChooseTypeListener mListener;
    /**
     * Null means nothing is selected. It is compared with equals, so a value that matches no
     * constant leaves every row unchecked.
     */
    public String mSelectedType;

    public void setChooseTypeListener(ChooseTypeListener listener) {
        mListener = listener;
    }

    public void setSelectedType(String type) {
        mSelectedType = type;
    }

    @Override
    public void createSections() {
        addSection(new ChooseTypeSection(getActivity()));
    }

    @Override
    public void onStart() {
        super.onStart();
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.choose_type));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onDone() {
                // Passes null if no row was ever chosen and no type was preset.
                mListener.onChooseType(mSelectedType);
                popFragment();
            }
        });
    }

    public class ChooseTypeSection extends Section {

        public ChooseTypeSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public String getRowViewType(int i) {
            return getRowViewTypes()[0];
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup viewGroup) {
            // The row index is used as an index into values(). getRowCount returns that same
            // array's length, so the index stays in range.
            String type = ZendeskTicket.TicketType.values()[row].toString();
            // The checked state is recomputed on every view request, which keeps only the row
            // matching mSelectedType checked after a refresh.
            setItemChecked(row, type.equals(mSelectedType));

            // The visible label is a localized string looked up from the type's string form.
            String typeName = BetaFeedbackUtil.getFeedbackTypeString(getContext(), type);
            RadioButtonListViewItem rowView = mFactory.getRadioButtonListViewItem(convertView, typeName);
            return rowView;
        }

        @Override
        public int getRowCount() {
            return ZendeskTicket.TicketType.values().length;
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }


        @Override
        public void onItemClick(boolean b, int i) {
            // Stores the clicked type's string. The refresh below redraws the rows so the check
            // moves to this row.
            mSelectedType = ZendeskTicket.TicketType.values()[i].toString();
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup viewGroup) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }
    }

    public interface ChooseTypeListener {
        public void onChooseType(String type);
    }
}
