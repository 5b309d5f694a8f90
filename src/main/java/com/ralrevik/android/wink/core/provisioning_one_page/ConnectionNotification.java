/*
 * Banner view with two sizes: small (fixed dimension height) with a status line and either a
 * spinner or a progress bar, and large (full height) with a done button and a checkmark. The owner
 * opens it, sets texts and starts a countdown. The view then re-posts itself as a Runnable every
 * 250 ms to advance the bar, and calls the DoneListener's onTimeout once the time is up. Taps on
 * the done button and on a clickable status line reach the same listener as onDone and onTryAgain.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

import java.util.Calendar;

public class ConnectionNotification extends FrameLayout implements Runnable {
	/**
	 * Countdown length in milliseconds, also used as the progress bar's maximum.
	 */
	public int mDuration;
	public long mStartTime;
	/**
	 * Pixel height of the small banner, used by close and openSmall.
	 */
	public int mSmallLayoutHeight;

	public TextView mConnectingDescription;
	public ProgressBar mProgressBar;
	public Button mDoneButton;
	public ProgressBar mSpinner;
	public TextView mDeviceAddedText;
	public LinearLayout mCheckmarkLayout;
	public ImageView mCheckmark;
	/**
	 * Only when true does a tap on the status line call onTryAgain.
	 */
	public boolean mConnectingTextClickable;
	public DoneListener mDoneListener;

	public ConnectionNotification(Context context) {
		super(context);
		init();
	}

	public ConnectionNotification(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConnectionNotification(Context context, AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Run by every constructor: inflates the banner into this view and starts at the small height.
	 */
	public final void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.connection_info_banner,
				this, true);

		mConnectingDescription = (TextView) findViewById(R.id.connecting_description);
		mConnectingDescription.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectingTextClickable && mDoneListener != null) {
					mDoneListener.onTryAgain();
				}
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mDoneButton = (Button) findViewById(R.id.done_button);
		mDoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDoneListener != null) {
					mDoneListener.onDone();
				}
			}
		});
		mSpinner = (ProgressBar) findViewById(R.id.spinner);
		mDeviceAddedText = (TextView) findViewById(R.id.devices_added);
		mCheckmark = (ImageView) findViewById(R.id.checkmark);
		// Level 0 is the checkmark at rest; flashCheckmark raises it to 1 for a moment.
		mCheckmark.setImageLevel(0);
		mCheckmarkLayout = (LinearLayout) findViewById(R.id.checkmark_layout);
		mSmallLayoutHeight = getResources().getDimensionPixelSize(R.dimen.connecting_height);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSmallLayoutHeight);
		setLayoutParams(params);
	}

	/**
	 * Example: 30 seconds gives a duration and bar maximum of 30000, so progress equals elapsed
	 * milliseconds; the first tick comes 250 ms later.
	 */
	public void startCountdown(int seconds) {
		mStartTime = Calendar.getInstance().getTimeInMillis();
		mDuration = seconds * 1000;
		mProgressBar.setMax(mDuration);
		mProgressBar.setProgress(0);
		postDelayed(this, 250);
	}

	/**
	 * Invisible rather than gone, so the banner keeps its small height in the layout.
	 */
	public void close() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = mSmallLayoutHeight;
		setVisibility(View.INVISIBLE);
		setLayoutParams(params);
		mDoneButton.setVisibility(View.INVISIBLE);
	}

	public void setOnDoneListener(DoneListener listener) {
		mDoneListener = listener;
	}

	public void setConnectingTextClickable(boolean clickable) {
		mConnectingTextClickable = clickable;
	}

	public void openLarge() {
		// Full height with the done button and checkmark row shown, used once devices have been
		// added.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(params);
		mDoneButton.setVisibility(View.VISIBLE);
		mCheckmarkLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Small height with done button and checkmark row removed, and makes the banner visible.
	 */
	public void openSmall() {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = mSmallLayoutHeight;
		setLayoutParams(params);
		mDoneButton.setVisibility(View.GONE);
		mCheckmarkLayout.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void setIndeterminate(boolean indeterminate) {
		if (indeterminate) {
			mSpinner.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} else {
			mSpinner.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setConnectingText(String text) {
		mConnectingDescription.setText(text);
	}

	public void setConnectingText(int resourceId) {
		mConnectingDescription.setText(resourceId);
	}

	public void setDeviceAddedText(String text) {
		mDeviceAddedText.setText(text);
	}

	public void setDeviceAddedText(int resourceId) {
		mDeviceAddedText.setText(resourceId);
	}

	public void setConnectingText(Spanned text) {
		mConnectingDescription.setText(text);
	}

	/**
	 * Shows level 1 for one second, then returns to level 0.
	 */
	public void flashCheckmark() {
		mCheckmark.setImageLevel(1);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mCheckmark.setImageLevel(0);
			}
		}, 1000);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending countdown ticks so none run after the view leaves the window.
		removeCallbacks(this);
	}

	@Override
	public void run() {
		long elapsed = Calendar.getInstance().getTimeInMillis() - mStartTime;
		if (elapsed > mDuration) {
			mProgressBar.setProgress(mDuration);
			if (mDoneListener != null) {
				mDoneListener.onTimeout();
			}
		} else {
			mProgressBar.setProgress((int)elapsed);
			postDelayed(this, 250);
		}
	}

	/**
	 * Callbacks for the done button, the end of the countdown and a tap on the clickable status
	 * line.
	 */
	public interface DoneListener {
		public void onDone();

		public void onTimeout();

		public void onTryAgain();
	}
}
