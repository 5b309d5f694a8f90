/*
 * Lists a robot's effects as rows built from ObjectUtil entries, followed by one last row that
 * asks the subclass to add a new effect. The list is loaded in the constructor and reloaded in
 * onNotifyDataSetChanged, so row indices map straight into mEffectUtilList. Tapping an effect row
 * either passes its member object to onEffectDeviceSelected or, when the entry has no member,
 * opens a delete confirmation that calls onEffectRemoved and then refreshes the section.
 * Subclasses supply the robot and decide how to react to each choice.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract section listing the effects of a robot, with a last row for adding a new one
 */
public abstract class EffectSection extends Section {
	/**
	 * One entry per effect row, rebuilt from the robot on each data refresh; the row count is its
	 * size plus one.
	 */
	public List<ObjectUtil> mEffectUtilList = new ArrayList<ObjectUtil>();

	public abstract Robot getRobot();

	public abstract void onEffectRemoved(String objectType);

	public abstract void onEffectDeviceSelected(ObjectWithState object, Member m, boolean fromDeviceType);

	public abstract void onNewEffectSelected(boolean animated);

	public EffectSection(Context context) {
		super(context);
		mEffectUtilList = ObjectUtil.getRobotEffectList(getContext(), getRobot());
	}

	/**
	 * Only the positive button acts: it removes the effect by type and then calls
	 * notifyDataSetChanged, which reloads mEffectUtilList through onNotifyDataSetChanged. Cancel
	 * just closes the dialog.
	 */
	public final void displayEffectRemoveConfirm(final String effectType) {
		WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
		builder.setTitle(0);
		builder.setMessage(R.string.confirm_delete_effect);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.delete, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				onEffectRemoved(effectType);
				notifyDataSetChanged();
			}
		});
		builder.show();
	}

	@Override
	public String[] getRowViewTypes() {
		return new String[]{"ICON_ICON"};
	}

	@Override
	public boolean isRowEnabled(int i) {
		return true;
	}

	@Override
	public String getRowViewType(int i) {
		return "ICON_ICON";
	}

	@Override
	public int getRowCount() {
		// The extra row is the add-effect row at the end, so a robot with no effects still shows
		// one row.
		return mEffectUtilList.size() + 1;
	}

	@Override
	public View getRowView(int i, View view, ViewGroup parent) {
		// Every row before the last index maps to the list entry at the same index.
		if (i < getRowCount() - 1) {
			ObjectUtil util = mEffectUtilList.get(i);

			String title;
			// Email and push effects take their title from a string resource; other effects use
			// the member's effect text.
			if ("email".equals(util.singularType) || "push".equals(util.singularType)) {
				title = getContext().getString(util.singularRes);
			} else {
				title = ObjectUtil.effectString(mContext, util.member, true);
			}
			IconTextIconListViewItem itit = mFactory.getIconTextIconListViewItem(view, util.strokeIconRes,
					R.color.wink_blue, title, R.drawable.ic_check_mark, R.color.wink_green);
			itit.setTitleColorRes(R.color.wink_blue);
			return itit;
		}
		// The wording depends on whether the robot already has effects: a non-null, non-empty
		// effects array selects the "something else" text.
		String lastRowTitle = getString((getRobot().effects != null && getRobot().effects.length != 0) ?
				R.string.make_something_else_happen : R.string.make_this_happen);
		IconTextIconListViewItem itit = mFactory.getIconTextIconListViewItem(view, 0, 0, lastRowTitle,
				R.drawable.ic_chevron_right, R.color.wink_light_slate);
		itit.setTitleColorRes(R.color.wink_light_slate);
		return itit;
	}

	@Override
	public void onItemClick(boolean isHeader, int row) {
		// This uses the same last-row rule as getRowView. For example, with two effects, rows 0
		// and 1 are effects and row 2 adds one.
		if (row != getRowCount() - 1) {
			ObjectUtil util = mEffectUtilList.get(row);
			// An entry tied to a device member opens device selection with the cached object for
			// that member. An entry without a member can only be removed.
			if (util.member != null) {
				Member member = util.member;
				ObjectWithState obj = (ObjectWithState)CacheableApiElement.retrieve(member.object_type,
						member.object_id);
				onEffectDeviceSelected(obj, member, false);
			} else {
				displayEffectRemoveConfirm(util.singularType);
			}
		} else {
			onNewEffectSelected(false);
		}
	}

	@Override
	public void onNotifyDataSetChanged() {
		// Reloading here keeps the row count and the row contents in step with the robot's current
		// effects.
		mEffectUtilList = ObjectUtil.getRobotEffectList(getContext(), getRobot());
	}
}
