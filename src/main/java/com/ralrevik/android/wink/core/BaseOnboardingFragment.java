/*
 * Shows a coachmark image as a transparent dialog with no title, and dismisses it when the image
 * is tapped. onCreate resolves the device keys passed under "provisioned_keys" into mDevices, one
 * retrieve per key. onCreateView sizes the image to the screen minus a 50 dp margin and loads the
 * file that the subclass names in getCoachmarksFileName.
 */
package com.ralrevik.android.wink.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOnboardingFragment extends DialogFragment {
   public List<WinkDevice> mDevices = new ArrayList<>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Extract the provisioned devices from arguments
      Bundle bundle = getArguments();
      // Without arguments, or without the key, mDevices stays empty.
      if (bundle != null && bundle.containsKey("provisioned_keys")) {
         List<String> provisionedKeys = bundle.getStringArrayList("provisioned_keys");
         if (provisionedKeys != null) {
            for (String key : provisionedKeys) {
               mDevices.add(WinkDevice.retrieve(key));
            }
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // make dialog background transparent
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
      getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

      View v = inflater.inflate(R.layout.simple_onboarding, container, false);

      ImageView imageView = (ImageView) v.findViewById(R.id.imageViewOnboarding);
      String sharpFileName = getCoachmarksFileName();

      Display display = getActivity().getWindowManager().getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);

      // A null file name keeps the layout's own sizing and loads nothing, but tapping still
      // dismisses.
      if (sharpFileName != null) {
         // The same margin comes off both dimensions; for example, if offset is 150 on a 1080 by
         // 1920 screen, the image is 930 by 1770.
         int offset = Utils.pixelsFromDP(getActivity(), 50.0f);

         int width = outMetrics.widthPixels - offset;
         int height = outMetrics.heightPixels - offset;

         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
         layoutParams.gravity = Gravity.CENTER;
         imageView.setLayoutParams(layoutParams);
         Utils.loadCoachmark(getActivity(), sharpFileName, imageView);
      }

      imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dismiss();
         }
      });

      return v;
   }

   /**
    * Names the coachmark to load, or null for none.
    */
   public abstract String getCoachmarksFileName();
}
