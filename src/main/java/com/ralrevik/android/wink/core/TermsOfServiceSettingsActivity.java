/*
 * Shows a read-only copy of a terms document from the settings screens, reusing the terms layout
 * with the accept/decline buttons, label and divider hidden. The optional "tos_type" and
 * "tos_title" intent extras pick which terms to fetch and the toolbar title; when "tos_title" is
 * missing the standard terms title is used. The text is fetched with User.fetchTermsOfService and
 * shown scrollable, or replaced by an error string on failure.
 */
package com.ralrevik.android.wink.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.util.Utils;

public class TermsOfServiceSettingsActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Stays null when the extra is absent, and is then passed to fetchTermsOfService as null.
        String tosType = null;
        if (intent.hasExtra("tos_type")) {
            tosType = intent.getStringExtra("tos_type");
        }

        String title = null;
        if (intent.hasExtra("tos_title")) {
            title = intent.getStringExtra("tos_title");
        }

        setContentViewWithToolbar(R.layout.wink_core_terms_of_service);
        Utils.setActionBarTitle(this,
                title == null ? getResources().getString(R.string.wink_core_terms_and_conditions) : title);

        LinearLayout acceptDeclineLayout = (LinearLayout)findViewById(R.id.tos_accept_decline_layout);
        acceptDeclineLayout.setVisibility(View.GONE);

        TextView label = (TextView) findViewById(R.id.tos_label);
        label.setVisibility(View.GONE);
        View divider = findViewById(R.id.divider_view);
        divider.setVisibility(View.GONE);

        final TextView content = (TextView)findViewById(R.id.tos_content);

            content.setTextColor(getResources().getColor(R.color.wink_dark_slate));

            // Unlike TermsOfServiceActivity, no intent-supplied text is used here; the content
            // always comes from the server's "text" member.
            User.fetchTermsOfService(this, tosType, new JsonResponseHandler() {
                @Override
                public void onFailure(Throwable e, String errorMessage){
                    content.setText(getResources().getString(R.string.wink_core_terms_and_conditions_retrieve_error));
                }

                @Override
                public void onSuccess(JsonObject json) {
                    content.setText(json.get("text").getAsString());
                    content.setMovementMethod(new ScrollingMovementMethod());
                }
            });
    }
}
