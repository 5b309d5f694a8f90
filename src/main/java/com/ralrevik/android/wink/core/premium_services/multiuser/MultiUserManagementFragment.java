/*
 * Shows the user's personas in a four-column grid and lets them pick one as this device's persona,
 * add a new one, or delete existing ones. The list is reloaded from the concierge service on every
 * resume into mPersonas, which the inner adapter reads directly. A boolean edit mode switches both
 * the screen text and how grid cells render and respond to taps. Outside edit mode an extra
 * trailing cell opens the add screen, and tapping a persona selects it. Inside edit mode tapping
 * deletes, asking for confirmation first when the persona is the one currently stored as selected.
 */
package com.ralrevik.android.wink.core.premium_services.multiuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.MobileDevice;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Persona;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class MultiUserManagementFragment extends BaseFragment {

    /**
     * Backing list shared with PersonaAdapter; it is changed in place (cleared and refilled on
     * resume, shrunk on delete), so each change must be followed by notifyDataSetChanged.
     */
    public List<Persona> mPersonas = new ArrayList<>();
    public PersonaAdapter mAdapter;
    public TextView mInstructionText;
    public TextView mEditButton;
    public ViewGroup mSkipTextContainer;
    /**
     * Toggled by the edit button; the adapter checks it for item count, binding and tap handling,
     * so any change must be followed by refreshUI or another adapter refresh.
     */
    public boolean mInEditMode;

    /**
     * Reached only for the persona stored as current; on confirm the stored persona preference is
     * cleared before the delete request is sent, while cancel does nothing.
     */
    public void confirmDeletePersona(final Persona persona) {
        new WinkDialogBuilder(getContext())
                .setTitle("Delete Persona?")
                .setMessage(String.format("Are you sure you want to delete %s? " +
                        "Your device is currently linked to this persona.", persona.getName()))
                .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).setPositiveButton(R.string.delete, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Persona.clearPersonaPref(getContext());
                deletePersona(persona);
            }
        }).show();
    }

    /**
     * Removes the persona on the server, and only after success drops it from the local list and
     * redraws the grid; on failure the list is left unchanged and a short toast is shown.
     */
    public void deletePersona(final Persona persona) {
        Concierge.getInstance().deletePersona(
                persona.getPersonaId(),
                new Callback<Void>() {
                    @Override
                    public void update(Void data) {
                        mPersonas.remove(persona);
                        mAdapter.notifyDataSetChanged();
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable error) {
                        Toast.makeText(getContext(), getString(R.string.failure_general),
                                Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multi_user_mangement, container, false);
        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.persona_recycler);
        // Four cells per row; with the add cell counted, 5 personas fill one row plus two cells of
        // the next.
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAdapter = new PersonaAdapter();

        mInstructionText = (TextView) rootView.findViewById(R.id.instruction_text);
        mEditButton = (TextView) rootView.findViewById(R.id.edit_button);
        mSkipTextContainer = rootView.findViewById(R.id.skip_text_container);
        ViewGroup skipButton = rootView.findViewById(R.id.skip_button);

        mEditButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flipping the mode changes getItemCount, so the adapter notification
                        // inside refreshUI is what adds or removes the trailing add cell.
                        mInEditMode = !mInEditMode;
                        refreshUI();
                    }
                }
        );
        skipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip leaves without changing the selected persona.
                        getActivity().onBackPressed();
                    }
                }
        );

        recycler.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        // Refetching on every resume lets a persona created in the add screen, which opens in a
        // separate activity, appear when the user comes back here.
        super.onResume();
        Concierge.getInstance().getPersonas(new Callback<List<Persona>>() {
            @Override
            public void update(List<Persona> data) {
                mPersonas.clear();
                mPersonas.addAll(data);
                mAdapter.notifyDataSetChanged();
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                Toast.makeText(getContext(), response.message(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Edit mode hides the skip row with INVISIBLE rather than GONE, so the row keeps its space and
     * the layout does not shift when toggling.
     */
    public void refreshUI() {
        if (mInEditMode) {
            mInstructionText.setText(R.string.delete_persona);
            mEditButton.setText(R.string.done);
            mSkipTextContainer.setVisibility(View.INVISIBLE);
        } else {
            mInstructionText.setText(R.string.select_persona);
            mEditButton.setText(R.string.edit);
            mSkipTextContainer.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The choice is saved to local preferences before the server call, then the persona is linked
     * to this device's mobile ID; the screen closes only once the server confirms.
     */
    public void setPersona(Persona persona) {
        InProgressMonitor.getInstance().increment();
        Persona.setPersonaPref(getContext(), persona);
        int id = MobileDevice.getMobileIdPref(getContext());

        Concierge.getInstance().updatePersona(persona.getPersonaId(), id, new Callback<Persona>() {
            @Override
            public void update(Persona data) {
                InProgressMonitor.getInstance().decrement();
                getActivity().onBackPressed();
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                InProgressMonitor.getInstance().decrement();
                Toast.makeText(getContext(), getString(R.string.failure_general),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    public class PersonaAdapter extends RecyclerView.Adapter<PersonaAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final FrameLayout mPersonaAvatar;
            public final ImageView mPersonaAvatarIcon;
            public final TextView mPersonaName;

            public ViewHolder(View view) {
                super(view);
                mPersonaAvatar = (FrameLayout) view.findViewById(R.id.avatar);
                mPersonaAvatarIcon = (ImageView) view.findViewById(R.id.avatar_icon);
                mPersonaName = (TextView) view.findViewById(R.id.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mInEditMode) {
                            // In edit mode positions map one-to-one onto mPersonas, because there
                            // is no add cell then.
                            Persona selectedPersona =
                                    getOuterAdapter().getOuterFragment().mPersonas.get(getAdapterPosition());
                            // Deleting the persona stored as current goes through confirmation,
                            // since that path also clears the stored preference; any other persona
                            // is deleted at once.
                            if (selectedPersona.getPersonaId() == Persona.getPersonaIdPref(getContext())) {
                                confirmDeletePersona(selectedPersona);
                            } else {
                                deletePersona(selectedPersona);
                            }
                        } else {
                            // Outside edit mode the last position equals mPersonas.size() and is
                            // the add cell: with 3 personas, positions 0 to 2 select a persona and
                            // position 3 opens AddPersonaFragment.
                            if (getAdapterPosition() == mPersonas.size()) {
                                GenericFragmentWrapperActivity.startWithFragment(getContext(), AddPersonaFragment.class, null, null, false);
                            } else {
                                Persona selectedPersona =
                                        getOuterAdapter().getOuterFragment().mPersonas.get(getAdapterPosition());
                                setPersona(selectedPersona);
                            }

                        }
                    }
                });
            }

            final PersonaAdapter getOuterAdapter() {
                return PersonaAdapter.this;
            }
        }

        final MultiUserManagementFragment getOuterFragment() {
            return MultiUserManagementFragment.this;
        }

        @Override
        public PersonaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.persona_grid_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only the trailing add cell passes this check, and that cell exists only outside edit
            // mode.
            if (!mInEditMode && position >= mPersonas.size()) {
                // The icon is hidden because holders are recycled and may still show a check or
                // close icon from a persona cell.
                holder.mPersonaAvatarIcon.setVisibility(View.GONE);
                holder.mPersonaAvatar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_add_persona));
                holder.mPersonaName.setText(R.string.add_new);
            } else {
                Persona persona = mPersonas.get(position);
                // Every persona cell sets its background, name and icon visibility again,
                // replacing whatever a recycled holder showed before, including the add-cell
                // drawable.
                holder.mPersonaAvatar.setBackgroundColor(persona.getAvatarColor());
                holder.mPersonaName.setText(persona.getName());
                int currpersonaId = Persona.getPersonaIdPref(getContext());

                // In edit mode every cell gets the close icon as a delete marker; otherwise only
                // the persona whose ID matches the stored preference gets a check mark.
                if (mInEditMode || persona.getPersonaId() == currpersonaId) {
                    holder.mPersonaAvatarIcon.setVisibility(View.VISIBLE);
                    int resource = mInEditMode ? R.drawable.ic_banner_close : R.drawable.ic_check_mark;
                    holder.mPersonaAvatarIcon.setImageDrawable(getResources().getDrawable(resource));
                } else {
                    holder.mPersonaAvatarIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * For example, 3 personas give 4 items outside edit mode and 3 inside it.
         */
        @Override
        public int getItemCount() {
            // item count will be one larger in selection mode (to account for adding)
            return mInEditMode ? mPersonas.size() : mPersonas.size() + 1;
        }
    }
}
