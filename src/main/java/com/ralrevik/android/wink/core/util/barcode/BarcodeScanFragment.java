package com.ralrevik.android.wink.core.util.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.util.RealmHelper;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.util.Utils;

import io.realm.Realm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Barcode scanner screen of "add a product". No camera is driven here: the screen shows a plain
 * view, and a code read by the scanner is handed to onBarcodeScanned, which opens the set-up
 * flow of the product with that UPC, the same way picking the product in the list does.
 */
public class BarcodeScanFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(BarcodeScanFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.scan_barcode);
        return view;
    }

    /**
     * Looks the scanned UPC up among the known products. A match starts its set-up flow and closes
     * the scanner; an unknown code leaves the scanner open with a toast.
     */
    public void onBarcodeScanned(String code) {
        log.debug("onBarcodeScanned: {}", code);
        if (getActivity() == null || code == null) {
            return;
        }
        String primaryCode = null;
        Realm realm = RealmHelper.getDefaultInstance();
        try {
            UPC upc = realm.where(UPC.class).equalTo("code", code.trim()).findFirst();
            if (upc != null) {
                primaryCode = upc.getPrimaryCode();
            }
        } finally {
            realm.close();
        }
        if (primaryCode == null) {
            Utils.showToast(getContext(), "No product found for barcode " + code, false);
            return;
        }
        Intent intent = new Intent(getActivity(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), primaryCode));
        intent.putExtra("upc", primaryCode);
        startActivity(intent);
        getActivity().finish();
    }
}
