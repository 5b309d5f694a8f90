/*
 * A list section that shows place-autocomplete suggestions followed by one trailing "current
 * location" row, and reports the picked place through ResultCallback. update() fetches suggestions
 * with autocomplete() on the calling thread, then posts the list swap and adapter refresh to the
 * main looper. Tapping a suggestion starts ReturnWithLatLng on the thread pool to look up its
 * coordinates by reference, and the callback fires from onPostExecute. Tapping the last row hands
 * over mCurrentPlace, which updateCurrentLocation fills and autocomplete also uses to bias
 * results.
 */
package com.ralrevik.android.wink.core.util.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteSection extends Section {

    public static final Logger log = LoggerFactory.getLogger(AutoCompleteSection.class);

    /**
     * Implemented by the host to receive the chosen place, either a suggestion after its
     * coordinate lookup or mCurrentPlace.
     */
    public interface ResultCallback {
        void onResultSelected(PlacesResult result);
    }

    public ResultCallback mResultCallback = null;
    public List<PlacesResult> mPlaces;
    /**
     * Never reassigned, so the last row, the location bias in autocomplete and
     * updateCurrentLocation all share this one object.
     */
    public PlacesResult mCurrentPlace = new PlacesResult();

    public AutoCompleteSection(Context context) {
        super(context);
    }

    @Override
    public boolean isRowEnabled(int row) {
        return true;
    }

    @Override
    public int getRowCount() {
        // Rows are the suggestions plus one trailing current-location row; e.g. 3 suggestions give
        // 4 rows with index 3 as current location, and a null list gives that single row.
        return mPlaces != null ? mPlaces.size() + 1 : 1;
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public String getRowViewType(int row) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public View getHeaderView(View reusableView, ViewGroup parent) {
        View view = mFactory.getEmptyHeaderListViewItem(reusableView);
        return view;
    }

    @Override
    public View getRowView(int row, View reusableView, ViewGroup parent) {
        View view = null;
        // A row index equal to the list size is the extra last row.
        if (mPlaces == null || row == mPlaces.size()) {
            view = mFactory.getIconTextListViewItem(reusableView, mContext.getString(R.string.location_current_location), R.drawable.ic_location_current, R.color.wink_blue);
        } else {
            PlacesResult place = mPlaces.get(row);
            view = mFactory.getTextListViewItem(reusableView, place.description);
        }
        return view;
    }

    @Override
    public void onItemClick(boolean heading, int row) {
        // Uses the same row mapping as getRowView, so the last row selects mCurrentPlace directly
        // with no network lookup.
        if (mPlaces == null || row == mPlaces.size()) {
            log.debug("onItemClick: row:{}, currentPlace:{}", row, mCurrentPlace);
            if (mResultCallback != null) {
                mResultCallback.onResultSelected(mCurrentPlace);
            }
        } else {
            PlacesResult result = mPlaces.get(row);
            log.debug("onItemClick: row:{}, result:{}", row, result);
            ReturnWithLatLng task = new ReturnWithLatLng();
            // The thread-pool executor lets lookups run concurrently instead of queuing on
            // AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
        }
    }

    /**
     * Resolves a suggestion's coordinates with a place-details request keyed by its reference,
     * then passes the place to the callback on the main thread.
     */
    public class ReturnWithLatLng extends AsyncTask<PlacesResult, Void, PlacesResult> {
        private static final String API_KEY = "YOUR_PLACES_API_KEY";

        @Override
        public PlacesResult doInBackground(PlacesResult... args) {
            HttpURLConnection conn = null;
            Double[] latlng = null;
            // The argument object is changed in place and returned, so the entry in mPlaces gains
            // latlng as well.
            PlacesResult result = args[0];
            String placeId = result.reference;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("&reference=");
                sb.append(URLEncoder.encode(placeId, "utf8"));
                String urlString = "https://maps.googleapis.com/maps/api/place/details/json?sensor=true&key=" + API_KEY + sb.toString();
                URL url = new URL(urlString);

                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Create a JSON object hierarchy from the results
                JsonObject jsonObj = new JsonParser().parse(in).getAsJsonObject();

                String status = jsonObj.get("status").getAsString();
                // Only an "OK" status sets coordinates; any other status returns the place with
                // latlng null.
                if (status != null && status.equals("OK")) {
                    JsonObject jsonResult = jsonObj.getAsJsonObject("result");
                    JsonObject jsonGeometry = jsonResult.getAsJsonObject("geometry");
                    JsonObject jsonLocation = jsonGeometry.getAsJsonObject("location");

                    double lat = jsonLocation.get("lat").getAsDouble();
                    double lng = jsonLocation.get("lng").getAsDouble();
                    latlng = new Double[]{lat, lng};
                }

            } catch (Exception e) {
                // On any failure the place is still returned, so the callback fires even without
                // coordinates.
                result.latlng = latlng;
                return result;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            result.latlng = latlng;
            return result;
        }

        @Override
        public void onPostExecute(final PlacesResult result) {
            if (mResultCallback != null) {
                mResultCallback.onResultSelected(result);
            }
        }
    }

    public void setResultCallback(ResultCallback resultCallback) {
        mResultCallback = resultCallback;
    }

    /**
     * The request runs on the calling thread; only the assignment and refresh are posted, so
     * mPlaces is written on the main thread. A null result from a failed request leaves only the
     * current-location row.
     */
    public void update(String input) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<PlacesResult> places = autocomplete(input);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlaces = places;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void updateCurrentLocation(Location location) {
        // A null location keeps the previous coordinates, and the description is rebuilt whenever
        // coordinates exist.
        if (location != null) {
           mCurrentPlace.latlng = new Double[] {location.getLatitude(), location.getLongitude() };
        }
        if (mCurrentPlace.latlng != null) {
            mCurrentPlace.description = Utils.getLocationStringFromLatLong(getContext(), mCurrentPlace.latlng);
        }
    }

    /**
     * Returns null on any exception and an empty list when no prediction carries a description.
     */
    public final ArrayList<PlacesResult> autocomplete(String input) {
        ArrayList<PlacesResult> resultList = null;

        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            sb.append("?sensor=false&key=YOUR_PLACES_API_KEY");
            sb.append("&types=geocode");
            // Biases results toward known coordinates, e.g. latlng {12.5, 34.25} appends
            // "&location=12.5,34.25".
            sb.append(mCurrentPlace.latlng != null ?
                    ("&location=" + mCurrentPlace.latlng[0] + "," + mCurrentPlace.latlng[1]) : "");
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));


            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Create a JSON object hierarchy from the results
            JsonObject jsonObj = new JsonParser().parse(in).getAsJsonObject();
            JsonArray predsJsonArray = jsonObj.getAsJsonArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList<PlacesResult>();
            for (JsonElement predictionsElement : predsJsonArray) {
                JsonObject jsonObject = predictionsElement.getAsJsonObject();
                // Predictions without a description are skipped; when one is present its reference
                // is read as well.
                if (jsonObject != null && jsonObject.has("description")) {
                    PlacesResult result = new PlacesResult();
                    result.description = jsonObject.get("description").getAsString();
                    result.reference = jsonObject.get("reference").getAsString();
                    resultList.add(result);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultList;
    }
}
