/*
 * Lets the user choose the start and stop points of a route for one dial of a cloud clock, using
 * two text fields with place suggestions, two current-location buttons and a map with a from and a
 * to marker. Typing in a field runs the adapter's filter, which asks the Places autocomplete
 * service for suggestions and stores their references in locationReferenceList. Picking a
 * suggestion starts a details lookup that sets mSelectedLatLng. Committing a field through
 * parseLocation uses those coordinates, or else the Geocoder, and passes them to setMapMarkers.
 * setMapMarkers redraws both markers, writes the result into mDial.channel_configuration and
 * pushes the whole clock back to the service through saveLocation.
 */
package com.ralrevik.android.wink.core.devices.nimbus.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.EditTextBackListener;
import com.ralrevik.android.wink.core.ui.ListenerAutoCompleteTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits mDial in place; the clock comes from the intent's object_key and the dial from its
 * dial_index.
 */
public class NimbusTrafficActivity extends BaseActivity {

    /**
     * Slot in mCloudClock.dials that saveLocation writes mDial back into.
     */
    public int dialIndex;

    public Dial mDial;
    public GoogleMap mMap;

    public SupportMapFragment mMapFragment;
    public Geocoder mGC;
    public Location mLocation;

    /**
     * Display text of the last clicked suggestion; parseLocation uses the fetched coordinates only
     * when the field text still equals this string.
     */
    public String mSelectedLocationString;
    /**
     * Latitude and longitude from the last details lookup, or null when that lookup failed.
     */
    public double [] mSelectedLatLng;

    /**
     * Both markers are replaced on each setMapMarkers call, and moveToLocation does nothing until
     * both exist.
     */
    public Marker mFromMarker;
    public Marker mToMarker;

    public ListenerAutoCompleteTextView mFromText;
    public ListenerAutoCompleteTextView mToText;

    public CloudClock mCloudClock;
    public OnBackTextListener backListener = new OnBackTextListener();

    /**
     * References from the latest autocomplete response, in the same order as the suggestions, so a
     * clicked position indexes its reference; both adapters write this one shared list.
     */
    public ArrayList<String> locationReferenceList = new ArrayList<>();

    /**
     * True from a suggestion click until its details lookup finishes; parseLocation waits while it
     * is set.
     */
    public boolean executing = false;

    /**
     * Closing the keyboard with back commits the field, just as an editor action does.
     */
    public class OnBackTextListener implements EditTextBackListener {

        private OnBackTextListener() {}

        @Override
        public void onImeBack(TextView view) {
            parseLocation(view);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.nimbus_traffic_layout);

        mFromText = (ListenerAutoCompleteTextView)findViewById(R.id.from_location);
        // The fixed id 100 marks the start field; parseLocation tests for it.
        mFromText.setId(100);
        mFromText.setOnEditTextImeBackListener(backListener);
        // Each field gets its own adapter, so the filter-ignore counter and the location bias are
        // kept per field.
        mFromText.setAdapter(new PlacesAutoCompleteAdapter());
        mFromText.setOnEditorActionListener(new LocationEditTextListener());
        mFromText.setOnItemClickListener(new LocationSelectListener());

        mToText = (ListenerAutoCompleteTextView) findViewById(R.id.to_location);
        // Id 101 marks the stop field; any id other than 100 is treated as the stop end.
        mToText.setId(101);
        mToText.setOnEditTextImeBackListener(backListener);
        mToText.setAdapter(new PlacesAutoCompleteAdapter());
        mToText.setOnEditorActionListener(new LocationEditTextListener());
        mToText.setOnItemClickListener(new LocationSelectListener());

        // The map fragment is created in code and committed asynchronously, so the map is only
        // obtained later through getMapAsync in setUpMapIfNeeded.
        mMapFragment = new SupportMapFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.map_layout, mMapFragment, null);
        ft.commit();

        ColorableImageView fromGps = (ColorableImageView)findViewById(R.id.from_gps);
        fromGps.setOnClickListener(new CurrentLocationListener());
        // Ids 200 and 201 are the cases CurrentLocationListener switches on.
        fromGps.setId(200);

        ColorableImageView toGps = (ColorableImageView)findViewById(R.id.to_gps);
        toGps.setOnClickListener(new CurrentLocationListener());
        toGps.setId(201);

        mGC = new Geocoder(this);

        String objectKey = getIntent().getStringExtra("object_key");
        // Precondition: object_key must name a CloudClock that WinkDevice.retrieve can return, or
        // the cast and the dials lookup fail.
        mCloudClock = (CloudClock)WinkDevice.retrieve(objectKey);
        // Defaults to the first dial when no index is passed.
        dialIndex = getIntent().getIntExtra("dial_index", 0);
        mDial = mCloudClock.dials[dialIndex];

        final ViewTreeObserver observer = findViewById(mMapFragment.getId()).getViewTreeObserver();

        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Refits the camera after each layout pass, but only once the map and both
                    // markers exist.
                    if (mMap != null && mFromMarker != null
                            && mToMarker != null) {
                        moveToLocation();
                    }
                }
            });
        }

        //Setting title to Choose a Route
        Utils.setActionBarTitle(this,getResources().getString(R.string.nimbus_choose_route));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but only requests the map while mMap is still null.
        setUpMapIfNeeded();

        getCurrentLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Stored even when null, so currentLatLng then returns null.
                mLocation = location;

                // Both adapters get the fix so that later suggestion queries are biased toward it;
                // a null fix keeps their previous bias.
                if (location != null) {
                    ((PlacesAutoCompleteAdapter)mFromText.getAdapter())
                            .setCurrLatLng(new double []{location.getLatitude(), location.getLongitude()});
                    ((PlacesAutoCompleteAdapter)mToText.getAdapter())
                            .setCurrLatLng(new double[]{location.getLatitude(), location.getLongitude()});
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // Returns the clock id to the caller as the result.
        bundle.putString("object_id", mCloudClock.getId());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    public class CurrentLocationListener implements View.OnClickListener {

        private CurrentLocationListener() {}

        @Override
        public void onClick(View view) {

            // Without a fix, currentLatLng gives null, and setMapMarkers then shows the location
            // error unless it can still fill the end from mLocation.
            switch (view.getId()) {
                case 200: /* start location */
                    mDial.channel_configuration.start_lat_lng = currentLatLng();
                    break;
                case 201: /* stop location */
                    mDial.channel_configuration.stop_lat_lng = currentLatLng();
                    break;
            }

            // Passing true makes setMapMarkers store the coordinates and refill both fields by
            // reverse geocoding.
            setMapMarkers(mDial.channel_configuration.start_lat_lng, mDial.channel_configuration.stop_lat_lng, true);
            moveToLocation();
        }
    }

    /**
     * Fits the camera to the box spanning both markers; for markers at (40, -74) and (41, -73) the
     * box runs from (40, -74) to (41, -73), shown in an 800 by 800 pixel area with 50 pixels of
     * inset.
     */
    public final void moveToLocation() {

        if (mFromMarker != null && mToMarker != null) {
            ArrayList<LatLng> mMarkerArray = new ArrayList<>(Arrays.asList(mFromMarker.getPosition(), mToMarker.getPosition()));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : mMarkerArray) {
                builder.include(latLng);
            }

            int padding = 50; // offset from edges of the map in pixels

            LatLngBounds bounds = builder.build();

            CameraUpdate camUpd;
            // Giving an explicit size lets this run before the map view has been measured.
            camUpd = CameraUpdateFactory.newLatLngBounds(bounds, 800, 800, padding);
            mMap.moveCamera(camUpd);
        }
    }

    public class LocationSelectListener implements AdapterView.OnItemClickListener {

        private LocationSelectListener() {}

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Guards against a position past the end of the list, which can happen when a newer,
            // shorter response has replaced the references.
            if (locationReferenceList != null && locationReferenceList.size() > i) {
                // Set before the task starts, so a parseLocation raised by the same selection
                // waits for its coordinates instead of geocoding.
                executing = true;
                new RetrieveSelectedLatLng().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, locationReferenceList.get(i));

                if (adapterView != null && adapterView.getItemAtPosition(i) != null) {
                    // Kept for parseLocation to match against the field text.
                    mSelectedLocationString = adapterView.getItemAtPosition(i).toString();
                }
            }
        }
    }

    /**
     * Handle search, done and next actions as well as the enter key
     */
    public class LocationEditTextListener implements TextView.OnEditorActionListener {

        private LocationEditTextListener() {}

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, done and next actions and an enter key press all commit the field; returning
            // false leaves the default handling, such as moving focus, in place.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
                    || (actionId == EditorInfo.IME_ACTION_NEXT)
                    || ((null != event) && (KeyEvent.ACTION_DOWN == event.getAction())
                    && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()))) {
                parseLocation(v);
            }
            return false;
        }
    }

    /**
     * Resolves the field's text to coordinates and stores it as the start or stop of the route.
     * Nothing is changed when the text equals the name already stored for that end.
     */
    public final void parseLocation(final TextView view) {

        // While a details lookup runs, it retries every 100 ms on the main thread, so a
        // just-selected suggestion is resolved from its fetched coordinates.
        if (executing) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    parseLocation(view);
                }
            }, 100);

            return;
        }

        boolean isStartLocation = (view.getId() == 100);

        String locationString = view.getText() != null
                ? view.getText().toString() : null;

        boolean hasNewLocation = false;

        // True when the text is unchanged from the stored name for that end, in which case the
        // route is left as it is.
        hasNewLocation = isStartLocation
                ? (mDial.channel_configuration.start_location != null
                && mDial.channel_configuration.start_location.equals(locationString))
                : (mDial.channel_configuration.stop_location != null
                && mDial.channel_configuration.stop_location.equals(locationString));

        if (hasNewLocation) {
            return;
        }

        boolean storedLatLng = false;
        double [] latLng = null;

        /** Check in response set **/
        if (locationString != null && locationString.equals(mSelectedLocationString) &&
                mSelectedLatLng != null) {
            // Reuses the details-lookup result for the picked suggestion.
            latLng = mSelectedLatLng;
            storedLatLng = true;
        }

        /** If not found, try and parse with google **/
        if (!storedLatLng) {
            // Falls back to the Geocoder's first match for the typed text.
            LatLng result = locationFromText(locationString);

            if (result != null) {
                latLng = new double[]{result.latitude, result.longitude};
            }
        }

        // Rejects a missing result and the exact point (0, 0).
        if (latLng == null || (latLng[0] == 0.0 && latLng[1] == 0.0)) {
            Utils.showToast(getContext(), R.string.nimbus_location_error);
        } else {

            if (isStartLocation) {
                mDial.channel_configuration.start_lat_lng = latLng;
                mDial.channel_configuration.start_location = locationString;
            } else {
                mDial.channel_configuration.stop_lat_lng = latLng;
                mDial.channel_configuration.stop_location = locationString;
            }

            // For geocoded text, newLocation is true, so setMapMarkers reverse-geocodes both ends
            // and may replace the typed name with the found address; a picked suggestion keeps its
            // text.
            setMapMarkers(mDial.channel_configuration.start_lat_lng,
                    mDial.channel_configuration.stop_lat_lng, (!storedLatLng));

            moveToLocation();
        }
    }

    /**
     * Current fix as a latitude and longitude pair, or null before any fix.
     */
    public final double [] currentLatLng() {

        if (mLocation != null) {
            return new double [] { mLocation.getLatitude(), mLocation.getLongitude()};
        }

        return null;
    }

    /**
     * Returns the first Geocoder match, or null when there is no match or an IOException occurs.
     */
    public final LatLng locationFromText(String text) {
        try {
            List<Address> locations = mGC.getFromLocationName(text, 1);

            if (locations.size() > 0) {
                Address location = locations.get(0);
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        catch (IOException ex) {}

        return null;
    }

    /**
     * Redraws both markers and saves the route; an end that is null is filled from the current
     * fix, and newLocation then makes the coordinates and field texts be rewritten.
     */
    public final void setMapMarkers(double [] start, double [] end, boolean newLocation) {

        if (mMap == null) {
            // The map may not be ready yet, in which case this only requests it and the method
            // stops.
            setUpMapIfNeeded();
        }

        if (mMap == null) {
            return;
        }

        // Removes the old markers so that only the new pair is shown.
        mMap.clear();

        // A missing start is filled from the fix and counts as new, so it is stored and named; the
        // end is handled the same way below.
        if (start == null && mLocation != null) {
            start = currentLatLng();
            newLocation = true;
        }

        if (end == null && mLocation != null) {
            end = currentLatLng();
            newLocation = true;
        }

        if (start != null && end != null) {

            mFromMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(start[0], start[1]))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.nimbus_map_marker_from)));

            mToMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(end[0], end[1]))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.nimbus_map_marker_to)));

            if (newLocation) {
                mDial.channel_configuration.start_lat_lng = start;
                mDial.channel_configuration.stop_lat_lng = end;

                // Null names make setTextValues reverse-geocode both ends.
                setTextValues(null, null, start, end);
            }

            // Saves on every successful redraw, including the first one from setMapConfig.
            saveLocation();

        } else {
            // Shown when an end has no coordinates and there is no fix to fall back on.
            Utils.showToast(getContext(), R.string.nimbus_location_error);
        }
    }

    /**
     * Runs only once the map exists and location permission is held, which setMyLocationEnabled
     * needs; it draws the stored route and fills the fields with the stored names.
     */
    public final void setMapConfig() {
        mMap.setMyLocationEnabled(true);
        setMapMarkers(mDial.channel_configuration.start_lat_lng, mDial.channel_configuration.stop_lat_lng, false);
        setTextValues(mDial.channel_configuration.start_location,
                mDial.channel_configuration.stop_location,
                mDial.channel_configuration.start_lat_lng,
                mDial.channel_configuration.stop_lat_lng);
    }

    public final void saveLocation() {

        // mDial is the object being edited, so after a successful update it is also placed into
        // the replacement clock on the next save.
        mCloudClock.dials[dialIndex] = mDial;

        mCloudClock.update(getApplicationContext(), new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice winkDevice) {
                // Keeps the clock the service returned for later saves and for the back result.
                mCloudClock = (CloudClock) winkDevice;
            }

            @Override
            public void onFailure(Throwable throwable, String latLon) {
                Utils.showToast(getContext(), R.string.failure_settings, false);
            }
        });
    }


    /**
     * Fills both fields; a null name with known coordinates is reverse-geocoded into "street,
     * city, state" and stored in the dial. For example, address line "1 Main St", locality
     * "Springfield" and admin area "IL" give "1 Main St, Springfield, IL".
     */
    public final void setTextValues(String startString, String stopString,
                               double [] startLatLng, double [] stopLatLng) {

        if ((startString == null || stopString == null) && mGC != null) {
            try {
                if (startString == null && startLatLng != null) {
                    List<Address> locations = mGC.getFromLocation(startLatLng[0], startLatLng[1], 1);

                    if (locations.size() > 0) {
                        Address location = locations.get(0);

                        int max = location.getMaxAddressLineIndex();

                        // A name is built only when the address has at least two lines, that is,
                        // when the maximum index is above 0; otherwise the name stays null.
                        if (max > 0) {
                            String street = location.getAddressLine(0);
                            String city = location.getLocality();
                            String state = location.getAdminArea();

                            startString = street + ", " + city + ", " + state;

                            mDial.channel_configuration.start_location = startString;
                        }
                    }
                }

                if (stopString == null && stopLatLng != null) {
                    List<Address> locations = mGC.getFromLocation(stopLatLng[0], stopLatLng[1], 1);

                    if (locations.size() > 0) {
                        Address location = locations.get(0);

                        int max = location.getMaxAddressLineIndex();

                        if (max > 0) {
                            String street = location.getAddressLine(0);
                            String city = location.getLocality();
                            String state = location.getAdminArea();

                            stopString = street + ", " + city + ", " + state;

                            mDial.channel_configuration.stop_location = stopString;
                        }
                    }
                }
            } catch (IOException e) {
                Utils.showToast(getContext(), R.string.nimbus_location_error);
            }
        }

        PlacesAutoCompleteAdapter fromAdapter =
                (PlacesAutoCompleteAdapter)mFromText.getAdapter();
        PlacesAutoCompleteAdapter toAdapter =
                (PlacesAutoCompleteAdapter)mToText.getAdapter();

        // setText triggers a filter pass, and the raised counter makes that pass skip its network
        // query so no suggestion list pops up.
        if (fromAdapter != null) { fromAdapter.incrementFilterIgnore(); }
        mFromText.setText(startString);
        // Puts the cursor at the end of the new text.
        mFromText.setSelection(mFromText.length());

        if (toAdapter != null) { toAdapter.incrementFilterIgnore(); }
        mToText.setText(stopString);
        mToText.setSelection(mToText.length());
    }

    /**
     * Creates the Geocoder if needed and, while there is no map, either requests it or asks the
     * user to install Google Maps.
     */
    public final void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.

        if (mGC == null) {
            mGC = new Geocoder(this);
        }

        if (mMap == null) {

            if (isGoogleMapsInstalled()) {
                // When the map arrives, it is configured at once if permission is held, or else
                // after the permission prompt grants it.
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                            mMap = map;

                            if (mMap != null) {
                                if (hasLocationPermission()) {
                                    setMapConfig();
                                } else {
                                    askForLocationPermission();
                                }
                            }
                    }
                });
            }
            else {
                // Google Maps not installed

                WinkDialogBuilder builder = new WinkDialogBuilder(this);
                builder.setMessage(R.string.nimbus_install_maps);
                // The dialog cannot be dismissed; its only button leads to the install page.
                builder.setCancelable(false);
                builder.setPositiveButton(com.ralrevik.android.wink.core.R.string.install, getGoogleMapsListener());
                builder.create().show();
            }
        }
    }

    /**
     * Checks only fine location permission.
     */
    public final boolean hasLocationPermission() {
        return( ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public final void askForLocationPermission() {

        // Granting configures the map, a single denial closes the screen, and a permanent denial
        // shows the settings dialog.
        new PermissionHandler(Manifest.permission.ACCESS_FINE_LOCATION) {
            @Override
            public void onPermissionGranted() {
                NimbusTrafficActivity.this.setMapConfig();
            }
            @Override
            public void onPermissionDenied() {
                NimbusTrafficActivity.this.finish();
            }
            @Override
            public void onPermissionDeniedPermanently() {
                NimbusTrafficActivity.this.showApplicationPermissionDialog(R.string.allow_location_title, R.string.allow_location_message, true);
            }
        }.checkForPermission(this);
    }

    public final boolean isGoogleMapsInstalled() {

        try {
            // Throws NameNotFoundException when the Maps package is absent, which yields false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );

            return true;

        } catch(PackageManager.NameNotFoundException e) {}

        return false;
    }

    /**
     * Opens the store page for Google Maps and closes this screen.
     */
    public final MaterialDialog.SingleButtonCallback getGoogleMapsListener() {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Open the Play Store page for Google Maps

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(i);
                finish();
            }
        };
    }

    /**
     * Fetches the coordinates of one suggestion reference from the Places details service off the
     * main thread. The result is null on a network error, a JSON error or a status other than OK.
     */
    public class RetrieveSelectedLatLng extends AsyncTask<String, Void, double []> {

        private RetrieveSelectedLatLng() {}

        @Override
        public double[] doInBackground(String... place) {

            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();

            double [] rVal = null;

            try {
                // The reference is URL-encoded before it is put into the query.
                URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?sensor=true"
                        + "&key=YOUR_PLACES_API_KEY"
                        + "&reference=" + URLEncoder.encode(place[0], "utf8"));
                conn = (HttpURLConnection) url.openConnection();
                // Reads the whole response body in 1024-character chunks.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (Exception e) {
                // A failed request returns null; the finally block still disconnects.
                return rVal;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonResults.toString());

                String status = jsonObj.getString("status");

                // Only an OK status yields coordinates, read from result.geometry.location.
                if (status != null && status.equals("OK")) {
                    JSONObject result = jsonObj
                            .getJSONObject("result");

                    JSONObject geoJSONObject = result
                            .getJSONObject("geometry").getJSONObject("location");

                    rVal = new double [] {
                            geoJSONObject.getDouble("lat"),
                            geoJSONObject.getDouble("lng")};
                }

            } catch (JSONException e) {
                return null;
            }

            return rVal;
        }

        @Override
        public void onPostExecute(double [] latLng) {
            // Runs on the main thread; a null result makes parseLocation fall back to geocoding,
            // and clearing the flag releases any waiting parseLocation.
            mSelectedLatLng = latLng;
            executing = false;
        }
    }



    /**
     * Serves suggestions from mResultList rather than from the ArrayAdapter's own list, which is
     * why getCount and getItem are overridden.
     */
    public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        public ArrayList<String> mResultList;
        public double [] mCurrLatLng;
        /**
         * Number of coming filter passes to skip, raised by setTextValues before each programmatic
         * setText.
         */
        public int mFilterIgnore;

        public PlacesAutoCompleteAdapter() {
            super(NimbusTrafficActivity.this, R.layout.list_item, R.id.title);
        }

        @Override
        public int getCount() {
            // Zero until the first non-empty response.
            return mResultList != null ? mResultList.size() : 0;
        }

        @Override
        public String getItem(int position) {
            if (mResultList != null &&  mResultList.size() > position) {
                return mResultList.get(position);
            }

            return null;
        }

        public void incrementFilterIgnore() {
            ++mFilterIgnore;
        }

        /**
         * Only affects later queries; the suggestions already shown stay as they are.
         */
        public void setCurrLatLng(double [] currLatLng) {
            this.mCurrLatLng = currLatLng;
            notifyDataSetChanged();
        }

        @Override
        public android.widget.Filter getFilter() {
            android.widget.Filter filter = new android.widget.Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        if (mFilterIgnore > 0) {
                            --mFilterIgnore;
                        }
                        else {
                            // Retrieve the autocomplete results.
                            List<String> locations = autocomplete(constraint.toString());

                            // Assign the data to the FilterResults
                            filterResults.values = locations;
                            filterResults.count = locations.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    if (isPresent()) {
                        if (results != null) {

                            // Only a non-empty list replaces the shown suggestions; an empty or
                            // missing list leaves mResultList as it was and just invalidates the
                            // views.
                            if (results.values != null && results.values instanceof ArrayList
                                    && ((ArrayList) results.values).size() > 0) {
                                try {
                                    if (mResultList != null) {
                                        // Empties the old list before it is replaced by the new
                                        // one.
                                        mResultList.clear();
                                    }
                                    mResultList = (ArrayList<String>) results.values;
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    //no-op
                                }
                            } else {
                                // The API did not return any results, invalidate the data set.
                                notifyDataSetInvalidated();
                            }
                        } else {
                            // No results, invalidate the data set.
                            notifyDataSetInvalidated();
                        }
                    }
                }
            };
            return filter;
        }

        /**
         * Queries Places autocomplete for geocode results and returns the suggestion texts,
         * replacing locationReferenceList with their references. With a bias of {47.6, -122.3} and
         * input "Main St", the query gains "&location=47.6,-122.3" and "&input=Main+St".
         */
        public final ArrayList<String> autocomplete(String input) {
            ArrayList<String> resultList = new ArrayList<String>();

            ArrayList<String> reference = new ArrayList<>();

            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();

            try {
                StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
                sb.append("?sensor=false"
                        + "&key=YOUR_PLACES_API_KEY"
                        + "&types=geocode"
                        + (mCurrLatLng != null
                        ? "&location=" + mCurrLatLng[0] + "," + mCurrLatLng[1] : ""));

                sb.append("&input=" + URLEncoder.encode(input, "utf8"));
                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (Exception e) {
                // A network failure returns an empty list and leaves locationReferenceList
                // unchanged, because the return skips the assignment below.
                return resultList;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                // Create a JSON object hierarchy from the results
                JSONObject jsonObj = new JSONObject(jsonResults.toString());

                // Extract the Place descriptions from the results
                JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

                // Extract the Place descriptions from the results
                resultList = new ArrayList<>(predsJsonArray.length());
                // Sized to the number of predictions, so that each suggestion's reference sits at
                // the same position.
                reference = new ArrayList<>(predsJsonArray.length());

                for (int i = 0; i < predsJsonArray.length(); i++) {
                    JSONObject e = predsJsonArray.getJSONObject(i);

                    // The description and the reference are added in the same step; a JSON error
                    // keeps the entries read before it.
                    if (e != null && e.getString("description") != null) {
                        resultList.add(e.getString("description"));
                        reference.add(e.getString("reference"));
                    }
                }
            } catch (JSONException e) {
                //no-op
            }

            // Written from the worker thread, and read by LocationSelectListener when an item is
            // clicked.
            locationReferenceList = reference;
            return resultList;
        }

        /**
         * Marks each row's title as selected so that long text scrolls; any exception is swallowed
         * and the recycled view is returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            try {
                rowView = super.getView(position, convertView, parent);

                if (rowView != null) {

                    TextView title = rowView.findViewById(R.id.title);
                    //For rolling text
                    title.setSelected(true);
                }

            }
            catch (Exception ex) {
                //no-op
            }
            return rowView;
        }
    }
}
