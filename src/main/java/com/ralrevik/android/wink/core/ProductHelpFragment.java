/*
 * Shows help for one product, built from fragment arguments read in onCreate before any view
 * exists. onViewCreated binds the action bar, WebView, reset button, collapsible blink-up section
 * and contact banner, then configureView fills them from those arguments. The WebView shows a FAQ
 * page or an offline message, and the reset button opens one of three reset flows. The banner is
 * later told whether the user's last wink_plus purchase is still active. A flag decides whether
 * closing dismisses the fragment or goes back, and whether the activity's action bar is hidden
 * while this screen is shown.
 */
package com.ralrevik.android.wink.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ResetProductFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.help.ContactUsBanner;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductHelpFragment extends BaseFragment
{

	public static final Logger log = LoggerFactory.getLogger(ProductHelpFragment.class);
	public Product mProduct;
	public String mOverrideUrl;
	public WebView mWebView;
	public LinearLayout mBlinkUpHelp;
	public TextView mBlinkUpHeader;
	public ScrollView mBlinkUpBody;
	public ContactUsBanner mContactUsBanner;
	public ConfigurableActionBar mActionBar;
	public Button mResetButton;
	public boolean mIsBlinkupProduct;
	public boolean mCanExcludeDevice;
	/**
	 * When true, the activity's action bar is hidden while this fragment is resumed, and dismiss()
	 * uses the base dismissal instead of back navigation.
	 */
	public boolean mShowActionBarOnDismiss;
	public Product.Instructions mResetInstructions;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.help_fragment, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mActionBar = (ConfigurableActionBar)view.findViewById(R.id.custom_action_bar);
		mActionBar.setVisibility(View.VISIBLE);
		mActionBar.setTitle(getString(R.string.help));
		mActionBar.setRightVisible(false);
		mActionBar.setShowEdit(false);
		mActionBar.setDoneEnabled(false);
		mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener()
		{
			@Override public void onCancel()
			{
				// Cancel is the only action bar button that does anything; it closes the screen
				// through dismiss().
				dismiss();
			}

			@Override public void onDone()
			{

			}

			@Override public void onEdit()
			{

			}
		});

		mWebView = (WebView)view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Phone links open the dialer instead of loading. Every other link loads in this
				// same WebView, and returning true means no link is handed to another app.
				if (url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The action bar spinner runs from page start until onPageFinished.
				mActionBar.showProgress(true);
			}

			@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override public void onPageFinished(WebView view, String url)
			{
				mActionBar.showProgress(false);
			}
		});

		mResetButton = (Button) view.findViewById(R.id.reset_button);
		mResetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// When several flags are set, the blink-up reset fragment wins, then
				// deprovisioning, then the instruction page. With none set nothing runs, which
				// matches the button being hidden in configureView.
				if (mIsBlinkupProduct)
				{
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), ResetProductFragment.class, null);
				}else if(mCanExcludeDevice) {
					startDeprovisioningFlow();
				}else if (mResetInstructions != null){
					WebviewActivity.open(getActivity(), mResetInstructions);
				}
			}
		});

		mBlinkUpHelp = (LinearLayout)view.findViewById(R.id.blinkup_help);
		mBlinkUpHeader = (TextView)view.findViewById(R.id.blinkup_help_header);
		mBlinkUpHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The header toggles the body between shown and gone; mBlinkUpBody is assigned
				// below, before any click can arrive.
				mBlinkUpBody.setVisibility(mBlinkUpBody.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		mBlinkUpBody = (ScrollView)view.findViewById(R.id.blinkup_help_body);

		mContactUsBanner = (ContactUsBanner)view.findViewById(R.id.contact_section);
		// configureView needs every view above to be bound and the arguments from onCreate to be
		// read.
		configureView();
		// Updates the banner later: no purchase means not a member; otherwise membership holds
		// while the purchase is unexpired.
		Cashier.getInstance().getLastPurchase("wink_plus", new Callback<Purchase>()
		{
			@Override
			public void update(Purchase purchase)
			{
				if (purchase != null)
				{
					mContactUsBanner.setIsWinkPlusMember(!purchase.isExpired());
				}
				else
				{
					mContactUsBanner.setIsWinkPlusMember(false);
				}
			}
		}, null);
	}

	public final void configureView()
	{
		mContactUsBanner.setProduct(mProduct);
		mContactUsBanner.setParentFragment(this);

		// override_url wins, then the product's FAQ URL, then this default; for example, with no
		// override and a product whose getFaqUrl is null, the default page loads.
		String url = "http://www.help-site.example/help/faq";
		if (mOverrideUrl != null)
		{
			url = mOverrideUrl;
		}
		else if (mProduct != null && mProduct.getFaqUrl() != null)
		{
			url = mProduct.getFaqUrl();
		}
		mWebView.setVisibility(View.VISIBLE);
		// When offline, the product_help_error string is shown as UTF-8 HTML instead of requesting
		// the page.
		if (RestManager.isConnected(getActivity()))
		{
			mWebView.loadUrl(url);
		}
		else
		{
			mWebView.loadData(getString(R.string.product_help_error), "text/html; charset=UTF-8", null);
		}
		mBlinkUpHelp.setVisibility(mIsBlinkupProduct ? View.VISIBLE : View.GONE);

		// The button is visible exactly when the click handler has a flow to run.
		mResetButton.setVisibility((mIsBlinkupProduct || mCanExcludeDevice || mResetInstructions !=null) ? View.VISIBLE : View.GONE);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments must be set. configureView allows mProduct to be null, but
		// startDeprovisioningFlow does not.
		mProduct = Product.getProduct(getActivity(), getArguments().getString("upc_extra"));
		mIsBlinkupProduct = getArguments().getBoolean("is_blinkup_product_extra");
		mCanExcludeDevice = getArguments().getBoolean("can_exclude_device_extra");
		String resetInstructions = getArguments().getString("reset_instructions");
		if (resetInstructions != null)
		{
			// Reset instructions arrive as JSON text and are parsed here once; with none, the
			// instruction-page option is off.
			mResetInstructions = GsonSingle.getInstance().fromJson(resetInstructions, Product.Instructions.class);
		}
		mOverrideUrl = getArguments().getString("override_url");
		mShowActionBarOnDismiss = getArguments().getBoolean("show_action_bar");
	}

	@Override public void onResume()
	{
		super.onResume();
		// Hidden here and restored in onPause, so the two must stay paired.
		if(mShowActionBarOnDismiss) {
			Utils.hideActionBar(getActivity());
		}
	}

	@Override public void onPause()
	{
		super.onPause();
		if(mShowActionBarOnDismiss) {
			Utils.showActionBar(getActivity());
		}
	}

	@Override public void dismiss()
	{
		// With the flag set, the base dismissal is used; otherwise the host activity's back
		// handling closes this screen.
		if (mShowActionBarOnDismiss)
		{
			super.dismiss();
		}
		else
		{
			getActivity().onBackPressed();
		}
	}

	public final void startDeprovisioningFlow()
	{
		// The activity class comes from the logged-in user and the product's provisioning UPC, and
		// the boolean extra under the deprovision key marks this launch as a deprovisioning one.
		Intent intent = new Intent(getActivity(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), mProduct.getProvisioningUpc()));
		intent.putExtra("upc", mProduct.getProvisioningUpc());
		intent.putExtra("com.ralrevik.android.wink.core.deprovision", true);
		startActivity(intent);
	}
}
