/*
 * A full-screen action sheet: a grouped sectioned list slides up from below over an overlay that
 * fades in, and its one Done row slides it away again. show lifts the view out of its layout
 * parent into the activity window's root view. hide animates it out, sets it GONE and then puts it
 * back into the remembered parent. show must run before hide for that move back to happen. The
 * list and adapter are built in every constructor.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;

public class ActionSheetView extends RelativeLayout {

    public View mModalOverlay;
    public SectionedListView mListView;
    public SectionalAdapter mActionSheetAdapter;
    /**
     * Set by show and read when hide finishes; it stays null until show has run.
     */
    public ViewGroup mOriginalParent;

    public ActionSheetView(Context context) {
        super(context);
        createView();
    }

    public ActionSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public ActionSheetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    /**
     * Called from createView during construction, so an override runs before any subclass field
     * initializers; sections added here are in place before the adapter is set on the list.
     */
    public void addSections() {
        mActionSheetAdapter.addSection(new DoneSection(getContext()), null);
    }

    public void createView(){
        LayoutInflater.from(getContext()).inflate(R.layout.action_sheet_view, this, true);

        // The inflated layout must supply views with the ids listview and modal_overlay; otherwise
        // these are null and the wiring below fails.
        mListView = (SectionedListView) findViewById(R.id.listview);
        mModalOverlay = findViewById(R.id.modal_overlay);

        mActionSheetAdapter = new SectionalAdapter(mListView);
        addSections();
        mListView.setAdapter(mActionSheetAdapter);
        mListView.setOnItemClickListener(mActionSheetAdapter);
        mListView.setOnItemLongClickListener(mActionSheetAdapter);

        mActionSheetAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mActionSheetAdapter.onAdapterAttached();
    }

    public void hide(){

        // The list slides down by its own height, which puts it just out of view below its resting
        // place; both animators run for 300 ms, so they finish together.
        float listViewEndY = mListView.getHeight();

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            // Only the list animator carries this listener, so hiding and re-parenting happen once
            // the slide ends.
            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(GONE);
                // After show, the view moves back into its former parent and fills it with
                // MATCH_PARENT params; if show never ran, the view just stays hidden where it is.
                if (mOriginalParent != null) {
                    ((ViewGroup) getParent()).removeView(ActionSheetView.this);
                    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mOriginalParent.addView(ActionSheetView.this, layoutparams);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        ObjectAnimator modaloverlay = ObjectAnimator.ofFloat(mModalOverlay,"alpha",1f,0f).setDuration(300);
        modaloverlay.start();

        ObjectAnimator listView = ObjectAnimator.ofFloat(mListView,"translationY",0,listViewEndY).setDuration(300);
        listView.addListener(listener);
        listView.start();
    }

    public void show(){
        // getParent must be non-null here, so the view has to be attached before show is called.
        mOriginalParent = (ViewGroup) getParent();
        mOriginalParent.removeView(this);
        // The context must be an Activity; adding the view to the decor view's root puts the sheet
        // over the whole window, not just the original parent's area.
        ViewGroup mainView = (ViewGroup) (((Activity) getContext()).getWindow().getDecorView().getRootView());
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainView.addView(this, layoutParams);

        // Uses the list's current height as the start offset; if the list has not been laid out
        // yet this is 0, and the list appears without sliding.
        float listViewStartY = mListView.getHeight();
        float modalStartAlpha = 0;
        float listViewEndY = 0;
        // The overlay fades from 0 to 1.
        float modalEndAlpha = 1;

        // Made visible before the animators start, which undoes the GONE left by an earlier hide.
        setVisibility(VISIBLE);

        ObjectAnimator listView = ObjectAnimator.ofFloat(mListView,"translationY",listViewStartY,listViewEndY).setDuration(300);
        listView.start();

        ObjectAnimator modalOverlay = ObjectAnimator.ofFloat(mModalOverlay, "alpha", modalStartAlpha,modalEndAlpha).setDuration(300);
        modalOverlay.start();
    }

    public class DoneSection extends Section {

        public DoneSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int i) {
            // Must equal the single entry of getRowViewTypes, since every row reports this type.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int indexPath, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem listviewitem = mFactory.getTextListViewItem(convertView, R.string.done);
            listviewitem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            return listviewitem;
        }

        @Override
        public void onItemClick(boolean isHeader, int indexPath) {
            // Hides whatever the header flag is.
            ActionSheetView.this.hide();
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }
    }
}
