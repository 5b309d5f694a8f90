/*
 * Builds MaterialDialog instances with one fixed look: the constructor sets the theme, the title
 * and content alignment and two fonts. The setX methods wrap the library's builder calls and
 * return this type so calls can be chained. The static showAlertDialog overloads resolve resource
 * ids, fall back to an OK label and show a one-button alert. build keeps the dialog in mDialog,
 * and setAdapter's row click handler hands that dialog to the ListCallback.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.ralrevik.android.wink.core.R;

/**
 * AlertDialog builder to make sure we always use the same theme.
 */
public class WinkDialogBuilder extends MaterialDialog.Builder {
    public WinkDialogBuilder(Context context) {
        super(context);
        theme(Theme.LIGHT);
        titleGravity(GravityEnum.CENTER);
        contentGravity(GravityEnum.START);
        // typeface takes the medium face first and the regular face second; both fonts are loaded
        // with getContext, so they can only be read after super has stored the context.
        typeface(ResourcesCompat.getFont(getContext(), R.font.brandon_medium), ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
    }

    /**
     * A resource id of 0 means no string: it and a null context both give null, which the String
     * overload reads as "leave out" for title and message and as "use OK" for the button.
     */
    public static String res2Str(Context context, @StringRes int res) {
        if (null == context) {
            return null;
        }
        if (0 != res) {
            return context.getString(res);
        }
        return null;
    }

    public static MaterialDialog showAlertDialog(Context context, @StringRes int title, @StringRes int message) {
        // Passing 0 as the label makes res2Str return null, so the dialog gets the default OK
        // button and no callback.
        return showAlertDialog(context, title, message, 0, null);
    }

    public static MaterialDialog showAlertDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int positiveButtonLabel, SingleButtonCallback callback) {
        return showAlertDialog(context,res2Str(context, title), res2Str(context, message), res2Str(context, positiveButtonLabel), callback);
    }

    public static MaterialDialog showAlertDialog(Context context,String title, String message, String positiveLabel, final SingleButtonCallback callback) {
        WinkDialogBuilder builder = new WinkDialogBuilder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // A null label, including one from a 0 resource id, becomes the app's OK string, so the
        // alert always has a positive button.
        if (positiveLabel == null) {
            positiveLabel = context.getString(R.string.ok);
        }
        builder.positiveText(positiveLabel);
        // The wrapper dismisses first and only then forwards to the optional callback, so callers
        // never have to close the alert themselves.
        builder.onPositive(new SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onClick(dialog, which);
                }
            }
        });
        builder.build();
        return builder.show();
    }

    /** The dialog last built, handed to the list callback of setAdapter. */
    private MaterialDialog mDialog;

    @Override
    public MaterialDialog build() {
        mDialog = super.build();
        return mDialog;
    }

    public MaterialDialog create() {
        return build();
    }

    /**
     * The library lists only RecyclerView adapters, so the rows of the ListAdapter are shown
     * through one; a tap on a row is passed to the listener with its position and text.
     */
    public WinkDialogBuilder setAdapter(final ListAdapter adapter, final ListCallback listener) {
        final RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder is an empty full-width frame; the ListAdapter's row view goes into
                // it at bind time, because getView needs a position.
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(frame) { };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                FrameLayout frame = (FrameLayout) holder.itemView;
                // The frame's current child is offered to getView for reuse, and the frame is only
                // cleared and refilled when the adapter returns a different view.
                View convertView = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
                final View row = adapter.getView(position, convertView, frame);
                if (row != convertView) {
                    frame.removeAllViews();
                    frame.addView(row);
                }
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time rather than captured at bind, since
                        // rows can shift afterwards; NO_POSITION is ignored, and a null item is
                        // passed on as null text.
                        int which = holder.getAdapterPosition();
                        if (listener != null && which != RecyclerView.NO_POSITION) {
                            Object item = adapter.getItem(which);
                            listener.onSelection(mDialog, row, which, item == null ? null : item.toString());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return adapter.getCount();
            }
        };
        // Only onChanged is forwarded, so any change on the ListAdapter rebinds every row.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rows.notifyDataSetChanged();
            }
        });
        adapter(rows, new LinearLayoutManager(getContext()));
        return this;
    }

    public WinkDialogBuilder setCancelable(boolean cancelable) {
        cancelable(cancelable);
        return this;
    }

    public WinkDialogBuilder setMessage(@StringRes int messageId) {
        // A 0 id leaves any message set earlier unchanged; setTitle treats a 0 id the same way.
        if (0 != messageId) {
            content(messageId);
        }
        return this;
    }

    public WinkDialogBuilder setMessage(CharSequence message) {
        content(message);
        return this;
    }

    public WinkDialogBuilder setMessageCentered(boolean isCentered) {
        contentGravity((isCentered) ? GravityEnum.CENTER : GravityEnum.START);
        return this;
    }

    public WinkDialogBuilder setNegativeButton(@StringRes int textId, SingleButtonCallback listener) {
        negativeText(textId);
        onNegative(listener);
        return this;
    }

    public WinkDialogBuilder setNeutralButton(@StringRes int textId, SingleButtonCallback listener) {
        neutralText(textId);
        onNeutral(listener);
        return this;
    }

    public WinkDialogBuilder setPositiveButton(@StringRes int textId, SingleButtonCallback listener) {
        positiveText(textId);
        onPositive(listener);
        return this;
    }

    public WinkDialogBuilder setTitle(@StringRes int textId) {
        if (0 != textId) {
            title(textId);
        }
        return this;
    }

    public WinkDialogBuilder setTitle(CharSequence title) {
        title(title);
        return this;
    }

    public WinkDialogBuilder setView(View customView) {
        // false keeps the library from wrapping the view in a scroll view, so the view must handle
        // its own scrolling.
        customView(customView, false);
        return this;
    }
}
