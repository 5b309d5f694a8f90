/*
 * Shows energy production against consumption as two values, a rounded percentage and a progress
 * bar. It can instead show an installation milestone list, and it can hold a service provider
 * dialog. init puts placeholder text in all three value fields, so setProduction and
 * setConsumption may arrive in either order. Each setter stores its value and calls
 * refreshPercentage, which fills the ratio only once both values are non-null. setServiceProvider
 * builds a new dialog on each call, and showDialog shows the last one built.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.energymonitor.MilestoneRecord;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnergyStatusView extends LinearLayout {

    public static final Logger log = LoggerFactory.getLogger(EnergyStatusView.class);

    public TextView mProductionValue;
    public TextView mConsumptionValue;
    public TextView mPercentage;
    public TextView mTitle;
    public TextView mTimeTitle;
    public TextView mConsumptionUnits;
    public TextView mProductionUnits;
    public TextView mRatioSubtitle;
    public ProgressBar mProgressBar;
    public ColorableImageView mArrow;
    /**
     * Null until a reading total arrives; refreshPercentage treats null as no value. The same
     * holds for mConsumption.
     */
    public Double mProduction;
    public Double mConsumption;
    public ViewGroup mSummary;
    public View mDashedLine;
    /**
     * Null until setServiceProvider runs; showDialog does nothing before then.
     */
    public MaterialDialog mDialog;

    public EnergyStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EnergyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnergyStatusView(Context context) {
        super(context);
        init();
    }

    public Double getProduction() {
        return mProduction;
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs. Values start
     * as placeholders and the bar starts at 0.
     */
    public final void init() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.energy_status, this, true);

        mProductionValue = (TextView) findViewById(R.id.production_value);
        mConsumptionValue = (TextView) findViewById(R.id.consumption_value);
        mPercentage = (TextView) findViewById(R.id.percentage);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_sunedison_progress);
        mTitle = (TextView) findViewById(R.id.title);
        mTimeTitle = (TextView) findViewById(R.id.time_title);
        mConsumptionUnits = (TextView) findViewById(R.id.consumption_units);
        mProductionUnits = (TextView) findViewById(R.id.production_units);
        mRatioSubtitle = (TextView) findViewById(R.id.energy_ratio_title);

        Context context = getContext();
        mPercentage.setText(context.getString(R.string.energy_percentage_format_no_value));
        mConsumptionValue.setText(context.getString(R.string.energy_format_no_value));
        mProductionValue.setText(context.getString(R.string.energy_format_no_value));
        mProgressBar.setProgress(0);
        mArrow = (ColorableImageView)findViewById(R.id.right_arrow);

        mSummary = (ViewGroup)findViewById(R.id.summary);
        mDashedLine = findViewById(R.id.grey_dashed_line);
    }

    public void setServiceProvider(final String title, String imageUrl, final String url, final String email, final String phone,
                                   final String address1, String address2, boolean isKioskMode) {
        // Inflated without a parent because it only becomes the content of the dialog built at the
        // end of this method.
        View serviceProviderLayout = LayoutInflater.from(getContext()).inflate(R.layout.service_provider_layout, null, false);
        ImageView imageView = (ImageView) serviceProviderLayout.findViewById(R.id.service_provider_logo);
        int size = Utils.scale(getContext(), 400);
        Glide.with(getContext()).load(imageUrl).apply(new RequestOptions().override(size, size).fitCenter()).into(imageView);
        TextView tvTitle = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_name);
        tvTitle.setText(title);
        TextView tvWebsite = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_website);
        if (url != null) {
            tvWebsite.setText(url);
            boolean validUrl = URLUtil.isNetworkUrl(url) || URLUtil.isValidUrl("http://" + url);
            if (!isKioskMode && validUrl) {
                tvWebsite.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (url.startsWith("http")) {
                            WebviewActivity.open(getContext(), url, title, false);
                        } else {
                            WebviewActivity.open(getContext(), "http://" + url, title, false);
                        }
                    }
                });
            } else {
                tvWebsite.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
            }
        } else {
            (serviceProviderLayout.findViewById(R.id.website_separator)).setVisibility(GONE);
            (serviceProviderLayout.findViewById(R.id.website_layout)).setVisibility(GONE);
        }

        TextView tvEmail = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_email);
        // Email and phone follow one pattern. Null hides the field and its separator, kiosk mode
        // shows plain dark text, and otherwise a tap starts an external action.
        if (email != null) {
            tvEmail.setText(email);
            if (isKioskMode) {
                tvEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
            } else {
                tvEmail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SEND carries the address in EXTRA_EMAIL and a fixed subject, and
                        // is shown through a chooser so the user picks the app.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.flex_energy_hub));
                        getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
                    }
                });
            }
        } else {
            (serviceProviderLayout.findViewById(R.id.email_separator)).setVisibility(GONE);
            (serviceProviderLayout.findViewById(R.id.email_layout)).setVisibility(GONE);
        }

        TextView tvPhone = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_phone);
        if (phone != null) {
            tvPhone.setText(phone);
            if (isKioskMode) {
                tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
            } else {
                tvPhone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        getContext().startActivity(intent);
                    }
                });
            }
        } else {
            (serviceProviderLayout.findViewById(R.id.phone_separator)).setVisibility(GONE);
            (serviceProviderLayout.findViewById(R.id.phone_layout)).setVisibility(GONE);
        }

        TextView tvAddress1 = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_address1);
        // The second address line is only considered when the first exists. A null second line
        // leaves its view unset, while a null first line hides the whole address block.
        if(address1 != null) {
            tvAddress1.setText(address1);
            TextView tvAddress2 = (TextView) serviceProviderLayout.findViewById(R.id.service_provider_address2);
            if (address2 != null) {
                tvAddress2.setText(address2);
            }
        } else {
            (serviceProviderLayout.findViewById(R.id.address_separator)).setVisibility(GONE);
            (serviceProviderLayout.findViewById(R.id.address_layout)).setVisibility(GONE);
        }

        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setView(serviceProviderLayout);
        builder.setPositiveButton(R.string.close, null);
        mDialog = builder.create();
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * A null value shows the placeholder and resets the ratio through refreshPercentage.
     * setConsumption does the same for the consumption row.
     */
    public void setProduction(Double production) {
        mProduction = production;
        if (mProduction != null) {
            mProductionValue.setText(getContext().getString(R.string.energy_format, mProduction));
        } else {
            mProductionValue.setText(getContext().getString(R.string.energy_format_no_value));
        }
        refreshPercentage();
    }

    public void setConsumption(Double consumption) {
        mConsumption = consumption;
        if (mConsumption != null) {
            mConsumptionValue.setText(getContext().getString(R.string.energy_format, mConsumption));
        } else {
            mConsumptionValue.setText(getContext().getString(R.string.energy_format_no_value));
        }
        refreshPercentage();
    }

    /**
     * setkWh and setkW put the same unit string on both value rows and pick the matching ratio
     * subtitle.
     */
    public void setkWh() {
        setUnits(R.string.kwh);
        setRatioTitle(R.string.energy_ratio);
    }

    public void setkW() {
        setUnits(R.string.kw);
        setRatioTitle(R.string.power_ratio);
    }

    public void setUnits(@StringRes int units) {
        mConsumptionUnits.setText(units);
        mProductionUnits.setText(units);
    }

    /**
     * A resource id of 0 hides the subtitle instead of resolving text; setTitle below follows the
     * same rule.
     */
    public void setRatioTitle(@StringRes int title) {
        if (title == 0) {
            mRatioSubtitle.setVisibility(GONE);
        } else {
            mRatioSubtitle.setText(title);
            mRatioSubtitle.setVisibility(VISIBLE);
        }
    }

    public void setTitle(@StringRes int resId) {
        if (resId == 0) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setText(resId);
            mTitle.setVisibility(VISIBLE);
        }
    }

    public void setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
    }

    /**
     * Null hides the time title; any other string, even an empty one, shows it.
     */
    public void setTimeTitle(final String title) {
        if (title == null) {
            mTimeTitle.setVisibility(GONE);
        } else {
            mTimeTitle.setText(title);
            mTimeTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX so it is not
     * scaled a second time.
     */
    public void setTimeTitleSize(int sizeResId) {
        float size = getContext().getResources().getDimension(sizeResId);
        mTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Replaces the title and the value summary with the milestone list shown in the installation
     * container.
     */
    public void setInstallationSteps(List<MilestoneRecord> milestoneRecords) {
        mTitle.setVisibility(GONE);
        mSummary.setVisibility(GONE);

        ViewGroup installationLayout = (ViewGroup) findViewById(R.id.installation_layout);
        ViewGroup installationContainer = (ViewGroup) findViewById(R.id.installation_container);
        installationContainer.setVisibility(VISIBLE);

        // Rows are only built while the list is empty, so later calls keep the first rows and
        // ignore new records.
        if (installationLayout.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (MilestoneRecord record : milestoneRecords) {
                View view = inflater.inflate(R.layout.service_installation_step, null, false);
                TextView tvDescription = (TextView) view.findViewById(R.id.installation_step_text);
                TextView tvSubmissionDate = (TextView) view.findViewById(R.id.installation_step_date);
                TextView tvNumber = (TextView) view.findViewById(R.id.installation_step_number);
                ImageView ivNumber = (ImageView) view.findViewById(R.id.installation_step_icon);
                ImageView ivCheckmark = (ImageView) view.findViewById(R.id.installation_step_checkmark);

                tvDescription.setText(record.description);

                try {
                    // Dates are read as year-month-day and shown with the month spelled out, the
                    // day without a leading zero, then the year. If parsing fails, the error is
                    // logged and the date view keeps its layout text.
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = input.parse(record.date);
                    SimpleDateFormat output = new SimpleDateFormat("MMMM d, yyyy");
                    tvSubmissionDate.setText(output.format(date));
                } catch (ParseException e) {
                    log.error("ParseException " + e.getMessage());
                }

                // A completed step shows a green dot with the checkmark and hides the number. A
                // pending step shows a grey dot with its step number and hides the checkmark.
                if(record.complete) {
                    tvDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_med_slate));
                    ivNumber.setImageResource(R.drawable.green_small_circle);
                    tvNumber.setVisibility(GONE);
                } else {
                    tvDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
                    ivNumber.setImageResource(R.drawable.grey_small_circle);
                    tvNumber.setText(String.valueOf(record.number));
                    ivCheckmark.setVisibility(GONE);
                }

                installationLayout.addView(view);
            }
        }
    }

    public final void refreshPercentage() {
        if (mProduction != null && mConsumption != null) {
            // Production as a whole-number percentage of consumption, e.g. 3.5 produced over 14.0
            // consumed gives round(350 / 14.0) = 25. Production above consumption yields values
            // over 100; the text shows them while the progress bar clamps to its maximum.
            int percent = (int) Math.round((mProduction * 100) / mConsumption);
            mPercentage.setText(getContext().getString(R.string.energy_percentage_format, percent));
            mProgressBar.setProgress(percent);
        } else {
            mPercentage.setText(getContext().getString(R.string.energy_percentage_format_no_value));
            mProgressBar.setProgress(0);
        }
    }

    /**
     * Re-applies the light slate tint and the chevron image each time it is shown.
     */
    public void showArrow(boolean show) {
        if (show) {
            mArrow.setVisibility(VISIBLE);
            mArrow.setColor(getContext().getResources().getColor(R.color.wink_light_slate));
            mArrow.setImageResource(R.drawable.ic_chevron_right);
        } else {
            mArrow.setVisibility(GONE);
        }
    }

    public void hideDashedLine() {
        mDashedLine.setVisibility(GONE);
    }

    public void showDashedLine() {
        mDashedLine.setVisibility(VISIBLE);
    }

    public void showSummary() {
        mSummary.setVisibility(VISIBLE);
    }
}
