/*
 * Provides a base settings screen with one editable text row for an element identified by the
 * "object_id" argument. onCreate takes a copy of the element returned by the subclass's
 * getElement. If that yields nothing, it makes a blank instance of getElementClass and, when an id
 * exists, fetches the element asynchronously to replace it. The row shows getText(), and tapping
 * it opens a dialog whose editor follows the section's multiline, length and line hooks. Save
 * passes the typed text to the subclass's setText and refreshes the row.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.engine.robot.BaseRobotFragment;
import com.ralrevik.android.wink.core.listviewitem.FakeEditTextListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.DismissableEditText;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

/**
 * Base fragment for editing a text value of an element loaded by ID
 */
public abstract class BaseEditElementFragment extends BaseRobotFragment {

    /**
     * Holds a copy() of the element from getElement when one exists; otherwise it holds a blank
     * instance that a successful fetch replaces.
     */
    public CacheableApiElement mElement;

    /**
     * Subclasses supply the icon and the getText/setText pair. The defaults give a single line
     * with no length limit and a "name" header.
     */
    public abstract class EditTextSection extends Section {

        public int getHeaderTitleRes() {
            return R.string.name;
        }

        abstract public int getIconRes();

        abstract public String getText();

        abstract public void setText(String text);

        public EditTextSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"EditTextListViewItem"};
        }

        @Override
        public String getRowViewType(int row) {
            return "EditTextListViewItem";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // A header title of 0 means a short untitled header here, and the edit dialog also
            // gets no title.
            if (getHeaderTitleRes() == 0)
                return mFactory.getShortHeaderListViewItem(convertView);
            else
                return mFactory.getHeaderListViewItem(convertView, getHeaderTitleRes());
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        public boolean isMultiline() {
            return false;
        }

        public int getMaxLength() {
            // Only a positive value installs a LengthFilter, so 0 means the dialog does not limit
            // input length.
            return 0;
        }

        public int getMaxLines() {
            return 1;
        }

        @Override
        public View getRowView(final int row, View convertView, ViewGroup parent) {
            FakeEditTextListViewItem item = mFactory.getFakeEditTextListViewItem(
                    convertView,
                    getText(),
                    getIconRes());
            // The list row mirrors the dialog's multiline setting but always shows the current
            // getText().
            item.setSingleLine(!isMultiline());

            return item;
        }

        @Override
        public void onItemClick(boolean isActionButton, int row) {
            super.onItemClick(isActionButton, row);

            final WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            if (getHeaderTitleRes() != 0)
                builder.setTitle(getHeaderTitleRes());


            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.listview_item_edit_text, null, false);

            final DismissableEditText editView = view.findViewById(R.id.dismissable_edit_text);
            // Multiline editing uses a fixed height of getMaxLines lines, wraps text instead of
            // scrolling sideways, and anchors text at the top.
            if (isMultiline()) {
                editView.setSingleLine(false);
                editView.setMaxLines(getMaxLines());
                editView.setLines(getMaxLines());
                editView.setHorizontallyScrolling(false);
                editView.setGravity(Gravity.TOP);
            }

            if (getMaxLength() > 0) {
                editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
            }

            editView.setText(getText());
            editView.requestFocus();

            // The cursor is placed at the end of the existing text; the null check covers sections
            // whose getText returns null.
            if (getText() != null)
                editView.setSelection(getText().length());

            builder.setView(view);
            builder.setPositiveButton(R.string.save, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                    // Save dismisses the dialog, passes the raw typed text to the subclass's
                    // setText, then redraws the section; Cancel only dismisses.
                    setText(editView.getText().toString());
                    EditTextSection.this.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            });

            MaterialDialog dialog = builder.create();
            // The soft input mode is set on the created dialog before show so the keyboard opens
            // with it.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.base_settings;
    }

    abstract public CacheableApiElement getElement(String id);

    abstract public EditTextSection getEditTextSection();

    abstract public Class<? extends CacheableApiElement> getElementClass();

    @Override
    public void createSections() {
        addSection(getEditTextSection());
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = null;
        final Bundle bundle = getArguments();
        if (bundle != null) {
            id = getArguments().getString("object_id");
            if (id != null) {
                // The cached element is copied rather than used directly.
                CacheableApiElement oldElement = getElement(id);
                if (oldElement != null)
                    mElement = (CacheableApiElement) oldElement.copy();
            }
        }

        if (mElement == null) {
            try {
                // newInstance needs an accessible no-argument constructor. Reflection failures are
                // swallowed and leave mElement null.
                mElement = getElementClass().newInstance();
                if (id != null) {
                    // The fetch uses the blank instance only to get the plural type; onSuccess
                    // swaps in the fetched element and redraws the list.
                    CacheableApiElement.fetch(mElement.getPluralType(), id, getActivity(), new CacheableApiElement.ResponseHandler() {
                        @Override
                        public void onSuccess(CacheableApiElement data) {
                            mElement = data;
                            notifyDataSetChanged();
                        }
                    });
                }
            } catch (IllegalAccessException ex) {
            } catch (java.lang.InstantiationException ex) {
            }
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Panning keeps the focused field visible without resizing the window when the keyboard
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Grab focus from Edit Text
        getListView().requestFocus();
    }

    @Override
    public Robot getRobot() {
        return null;
    }
}
