/*
 * Lets the user choose a product to add. The user can browse a category tree read from the local
 * Realm store, search it, filter it by object type or by a device filter, or list products by
 * brand; choosing a UPC then opens its provisioning screen. startLoad reads the launch extras and
 * picks the mode. setCategory, loadQuery, showByBrand and the click handler each build a
 * ProductList and pass it to setProducts, which shows it and switches the grid between two columns
 * and one. Lists the user drills out of are kept on the mProducts stack so Back can restore them,
 * and a missing root category starts a server refresh whose completion event reruns startLoad.
 */
package com.ralrevik.android.wink.core.lorvonix_add_product;

import android.Manifest;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvonix.listeners.OpenProductsWebsiteAction;
import app.lorvonix.listeners.ProductRowBinder;
import app.lorvonix.listeners.ShowByBrandAction;
import app.lorvonix.listeners.StarterKitsRowBinder;

import com.ralrevik.android.wink.api.SupportedDevice;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.util.RealmHelper;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Category;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Manufacturer;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.Lorvonix;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.LorvonixRefresh;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.premium_services.setup_flow.DeviceFilter;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.barcode.BarcodeScanFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddALorvonixProduct extends BaseActivity
{

    public static final Logger log = LoggerFactory.getLogger(AddALorvonixProduct.class);
    public RecyclerView mRecyclerView;
    public ProductListAdapater mAdapter;
    public Category mCategory;
    /**
     * Back stack of the lists shown before the current one. Pushes happen only on drill-down
     * (category or brand clicks and showByBrand); search results replace the current list without
     * being pushed.
     */
    public Stack<ProductList> mProducts = new Stack<>();
    /**
     * Object type that loadQuery requires of each device, taken from the "object_key" extra;
     * "light_bulb" is matched more loosely than other values.
     */
    public String mQueryObject;
    public String mQuery;
    public String mDefaultHub;
    public DeviceFilter mDeviceFilter;
    public GridLayoutManager mGridLayoutManager;
    public Realm mRealm;
    /**
     * Set when the activity was opened on a specific category, so even the first list it shows is
     * not treated as the base layer with the header and brand rows.
     */
    public boolean mDirectCategory = false;
    /**
     * List currently in the adapter; it is what gets pushed when the user drills into a category
     * or brand.
     */
    public ProductList mProductList;
    public String mBrand;
    public GridItemDecoration mGridDecor;
    public String mSessionId;

    public AddALorvonixProduct()
    {
        mSessionId = UUID.randomUUID().toString();
    }

    /**
     * Two columns; the row of the last item gets no bottom divider.
     */
    public final void configureGrid()
    {
        mGridLayoutManager.setSpanCount(2);
        mGridDecor.setDecoratorOnBottomItems(false);
    }

    /**
     * One column; every item, including the last, gets a bottom divider.
     */
    public final void configureList()
    {
        mGridLayoutManager.setSpanCount(1);
        mGridDecor.setDecoratorOnBottomItems(true);
    }

    /**
     * Rebuilds the visible list either from the current category or from a scan of every UPC in
     * Realm. With no query text, no object type and no device filter, it shows mCategory again,
     * which starts a server refresh if mCategory is null.
     */
    public final void loadQuery(String query, boolean ignoringManufacturers)
    {
        //Texted in search bar or pushed product picker
        if(StringUtil.isNullOrEmpty(query) && StringUtil.isNullOrEmpty(mQueryObject) && mDeviceFilter == null)
        {
            setCategory(mCategory);
        }else
        {
            // Only primary UPCs whose supported device exists in Realm are considered; a matching
            // child device is listed under its parent's code instead of its own.
            RealmResults<UPC> upcs = mRealm.where(UPC.class).findAll();
            ProductList list = new ProductList(null);

            for(UPC upc : upcs)
            {
                if(!upc.isPrimary())
                {
                    //do not include child devices
                    continue;
                }

                SupportedDevice device = upc.getSupportedDevice(mRealm);
                if(device == null)
                {
                    continue;
                }

                SupportedDevice parentDevice = upc.getParentSupportedDevice(mRealm, device.getParentDevicePrimaryUpcCode());

                boolean containsQueryText = true;
                if(!StringUtil.isNullOrEmpty(query))
                {
                    // Every space-separated word must match. For example, "hue white" keeps a
                    // device only if both "hue" and "white" occur in its manufacturer or model
                    // name, compared in lower case; the manufacturer name is skipped when
                    // ignoringManufacturers is set. Hidden devices never match typed text.
                    String[] highlightStrings = query.toLowerCase().split(" ");
                    for(String queryString : highlightStrings)
                    {
                        if (!device.isHidden() && (!ignoringManufacturers && device.getManufacturerName() != null && device.getManufacturerName().toLowerCase().contains(queryString) ||
                                device.getModelName() != null && device.getModelName().toLowerCase().contains(queryString)))
                        {
                            containsQueryText = true;
                        }else
                        {
                            containsQueryText = false;
                            break;
                        }
                    }
                }else if ((device.isHidden() && parentDevice == null) || (parentDevice != null && parentDevice.isHidden())){
                    containsQueryText = false;
                }

                boolean containsObjectType = true;
                if(!StringUtil.isNullOrEmpty(mQueryObject))
                {
                    // For "light_bulb", binary switches also count, except the two valve codes
                    // listed here.
                    if(mQueryObject != null && mQueryObject.equalsIgnoreCase("light_bulb"))
                    {
                        if(!device.getObjectType().equals(mQueryObject) &&
                                (!device.getObjectType().equals("binary_switch") ||
                                        device.getPrimaryUpcCode().equals("waxman_shutoff_valve") ||
                                        device.getPrimaryUpcCode().equals("dome_valve")))
                        {
                            containsObjectType = false;
                        }
                    }else
                    {
                        containsObjectType = device.getObjectType().equals(mQueryObject);
                    }
                }

                boolean deviceFilterPasses = true;
                if(mDeviceFilter != null)
                {
                    deviceFilterPasses = mDeviceFilter.passesAllFilters(device);
                }

                if(containsQueryText && containsObjectType && deviceFilterPasses)
                {
                    //There is a query or an object to match
                    //a child device is listed through its parent device
                    if (parentDevice != null)
                    {
                        // A bare UPC carrying only the parent's primary code is enough for the
                        // factory to build the parent's row.
                        UPC parentUpc = new UPC();
                        parentUpc.setPrimaryCode(device.getParentDevicePrimaryUpcCode());
                        list.add(ProductElement.Factory.create(parentUpc, mRealm, false));
                    } else
                    {
                        //search list or light bulb list
                        list.add(ProductElement.Factory.create(upc, mRealm, false));
                    }
                }
            }
            // The search result replaces the current list without being pushed, so Back returns to
            // whatever is on top of the stack rather than to the list shown before the search.
            setProducts(list);
            configureList();
        }
    }


    @Override
    public void onBackPressed()
    {
        // When the stack is empty the activity closes; otherwise the previous list is restored.
        // mCategory changes only when that list belongs to a category, so brand and search lists
        // leave it as it was.
        if(mProducts.isEmpty())
        {
            super.onBackPressed();
        }else
        {
            ProductList previous = mProducts.pop();
            if(previous.getCategory() != null)
            {
                mCategory = previous.getCategory();
            }
            setProducts(previous);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Realm must be open before startLoad runs, because every load mode queries it.
        mRealm = RealmHelper.getDefaultInstance();

        setContentViewWithToolbar(R.layout.add_prod_lorvonix);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mGridLayoutManager = new GridLayoutManager(this, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Position 0 and the last two positions take the whole row. In the base layer
                // these are the header banner and the two text rows added by setCategory.
                if(position == 0 || position >= mAdapter.getItemCount()-2)
                {
                    return mGridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        mGridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // The adapter is created before setAdapter and startLoad, and the span lookup above reads
        // its item count.
        mAdapter = new ProductListAdapater(getContext());
        mAdapter.setEventListener(new ProductListAdapater.EventListener()
        {
            @Override
            public void onProductSelected(int position, ProductElement element)
            {
                // A category click pushes the current list and opens the chosen category. A UPC
                // click starts provisioning for that UPC. A text row runs its own action. A
                // manufacturer click pushes a list of that brand's non-hidden devices that have a
                // primary UPC.
                if(element instanceof CategoryElement)
                {
                    Category category = ((CategoryElement)element).getCategory();
                    mProducts.push(mProductList);
                    setCategory(category);
                }else if(element instanceof UpcElement)
                {
                    UPC upc = ((UpcElement)element).getUpc();
                    Intent intent = new Intent(AddALorvonixProduct.this, Product.getProvisioningActivityClass(User.retrieveAuthUser(), upc.getPrimaryCode()));

                    // The hub extra is passed on only when this activity was itself started with
                    // one.
                    if(mDefaultHub != null)
                    {
                        intent.putExtra("default_hub", mDefaultHub);
                    }

                    intent.putExtra("upc", upc.getPrimaryCode());

                    StringBuilder builder = new StringBuilder();
                    for(Iterator<ProductList> it = mProducts.iterator(); it.hasNext();)
                    {
                        ProductList list = it.next();
                        Category category = list.getCategory();
                        if(category != null)
                        {
                            builder.append(category.getType());
                            builder.append(",");
                        }
                    }

                    if(mProductList.getCategory() != null)
                    {
                        builder.append(mProductList.getCategory().getType());
                    }else if(builder.length() > 1)
                    {
                        builder.deleteCharAt(builder.length()-1);
                    }

                    startActivity(intent);
                }else if(element instanceof TextElement)
                {
                    ((TextElement) element).getOnClick().invoke();
                }else if(element instanceof ManufacturerElement)
                {
                    Manufacturer manufacturer = ((ManufacturerElement) element).getManufacturer();
                    mBrand = manufacturer.getName();
                    List<SupportedDevice> devices = manufacturer.getDevices(mRealm);
                    ProductList list = new ProductList();
                    list.setTitle(mBrand);
                    for(SupportedDevice device : devices)
                    {
                        UPC upc = device.getPrimaryUPC(mRealm);
                        if(upc != null && !device.isHidden())
                        {
                            list.add(ProductElement.Factory.create(upc, mRealm, false));
                        }
                    }
                    pushProducts(list);
                }
            }
        });
        mGridDecor = new GridItemDecoration(Utils.pixelsFromDP(getApplicationContext(), 1));
        mRecyclerView.addItemDecoration(mGridDecor);
        mRecyclerView.setAdapter(mAdapter);
        startLoad();
        // mDefaultHub is read after startLoad; this is fine because it is only used later, when a
        // UPC is clicked.
        mDefaultHub = getIntent().getStringExtra("default_hub");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.product_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.product_search_item));
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Typed and hint text in the search field are drawn in white.
        searchAutoComplete.setTextColor(getResources().getColor(R.color.white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.white));
        ComponentName searchableActivityName = getComponentName();
        SearchableInfo info = searchManager.getSearchableInfo(searchableActivityName);
        searchView.setSearchableInfo(info);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting does nothing more, because each keystroke in onQueryTextChange
                // already filters the list.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                mQuery = newText;
                // Clearing the text brings back the category list, unless an object type or device
                // filter is active; in that case the filtered device scan runs again.
                loadQuery(newText, false);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The Realm instance opened in onCreate is closed here; no Realm results may be used after
        // this.
        mRealm.close();
    }

    /**
     * The lorvonix refresh started by setCategory has finished. Reload from Realm on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LorvonixRefresh.LorvonixRefreshEvent event)
    {
        log.debug("onEventMainThread: got lorvonix refresh");
        // startLoad re-reads the same launch extras, so the reload lands on the same entry view.
        // The back stack is left as it is.
        startLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.product_barcode_item)
        {
            // open camera
            PackageManager pm = getPackageManager();
            // Without a camera the item is still consumed and nothing opens. The scanner opens
            // only after the camera permission is granted; a permanent denial shows the settings
            // dialog, and an ordinary denial does nothing.
            boolean deviceHasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            if (deviceHasCamera)
            {
                PermissionHandler handler = new PermissionHandler(Manifest.permission.CAMERA)
                {
                    @Override
                    public void onPermissionGranted()
                    {
                        Bundle bundle = new Bundle();
                        GenericFragmentWrapperActivity.startWithFragment(AddALorvonixProduct.this, BarcodeScanFragment.class, bundle);
                    }

                    @Override
                    public void onPermissionDeniedPermanently()
                    {
                        showApplicationPermissionDialog(
                                R.string.allow_camera_title,
                                R.string.allow_camera_message,
                                false);
                    }

                    @Override
                    public void onPermissionDenied()
                    {

                    }
                };
                handler.checkForPermission(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // mCategory is null until a category has been shown; this includes object, query and
        // filter modes, and a pending refresh, so in those cases every resume runs startLoad
        // again.
        if(mCategory == null)
        {
            // make sure we're loaded
            log.debug("onResume: no items loaded");
            startLoad();
        }
    }

    /**
     * Saves the current list on the back stack before showing the new one. It needs an earlier
     * setProducts call so that mProductList is set.
     */
    public final void pushProducts(ProductList list)
    {
        mProducts.push(mProductList);
        setProducts(list);
    }

    public final void setCategory(Category category)
    {
        // With no category in Realm, a forced refresh is requested and the screen is left as it
        // is; onEventMainThread reloads when the refresh finishes.
        if(category == null)
        {
            log.debug("setCategory: no items found! refresh from server..");
            Lorvonix.getInstance().refresh(getContext(), true);
            return;
        }
        mCategory = category;

        // Base layer means nothing has been pushed yet and the activity was not opened directly on
        // a category.
        boolean isBaseLayers = mProducts.isEmpty() && !mDirectCategory;
        ProductList list = new ProductList(category);
        list.setTitle(category.getName());

        // A leaf category lists its non-hidden UPCs, which are then sorted. Any other category
        // lists its non-hidden subcategories in "order_id" order.
        if(category.isLeaf())
        {
            for(UPC upc : category.getUpcs())
            {
                if(upc.isHidden(mRealm)) continue;

                list.add(ProductElement.Factory.create(upc, mRealm, isBaseLayers));
            }
            list.sort();

        }else
        {
            RealmResults<Category> subcategories = category.getSubcategories().sort("order_id");
            for(Category subcategory : subcategories)
            {
                if(subcategory.isHidden(mRealm)) continue;

                list.add(ProductElement.Factory.create(subcategory, mRealm, isBaseLayers));
            }
        }

        //
        // setup add a product header
        //
        if(isBaseLayers)
        {
            // The base layer is a grid with a header banner at index 0 and two full-width text
            // rows at the end. The banner's binder depends on the signed-in user's sensors bundle
            // flag.
            list.setGrid(true);

            List<ProductElement> elements = list.getItems();

            if(User.retrieveAuthUser() != null && User.retrieveAuthUser().hasSensorsBundleFlag()) {
                elements.add(0, new CustomBanner(R.layout.select_category_header, new StarterKitsRowBinder(this)));
            } else{
                elements.add(0, new CustomBanner(R.layout.select_category_header, new ProductRowBinder(this)));
            }

            elements.add(new TextElement(getString(R.string.browse_by_brand), new ShowByBrandAction(this)));
            elements.add(new TextElement(getString(R.string.shop_wink), new OpenProductsWebsiteAction(this)));
        }else
        {
            list.setGrid(false);
        }

        setProducts(list);
    }

    /**
     * This is the single place where the adapter, the title and the column count are updated, so
     * mProductList always matches what is on screen.
     */
    public final void setProducts(ProductList list)
    {
        mProductList = list;
        setTitle(mProductList.getTitle());
        mAdapter.setProducts(mProductList);
        if(list.isGrid())
        {
            configureGrid();
        }else
        {
            configureList();
        }
    }

    public final void showByBrand()
    {
        // Lists every non-hidden manufacturer in "order_id" order as a new pushed list titled all
        // brands.
        RealmResults<Manufacturer> manufacturers = mRealm.where(Manufacturer.class).findAll();
        manufacturers = manufacturers.sort("order_id");
        ProductList list = new ProductList();
        list.setTitle(getString(R.string.all_brands));

        for(Manufacturer manufacturer : manufacturers)
        {
            if(manufacturer.isHidden(mRealm)) continue;

            ProductElement element = ProductElement.Factory.create(manufacturer, mRealm, false);
            list.add(element);
        }
        pushProducts(list);
    }

    public final void startLoad()
    {
        // Extras are checked in this order: "category_key", "object_key", "query_key",
        // "device_filter", and otherwise the root "add_to_wink" category. Only the first key
        // present is used.
        Bundle extras = getIntent().getExtras();
        log.debug("startLoad: {}", Utils.bundleToString(extras));
        if(extras != null && extras.containsKey("category_key"))
        {
            String subcategoryCode = extras.getString("category_key");
            Category subcategory = mRealm.where(Category.class).equalTo("code", subcategoryCode).findFirst();
            mDirectCategory = true;
            // An unknown category code falls back to the root, but mDirectCategory is already
            // true, so the root is then shown without the base-layer header and brand rows.
            if(subcategory == null)
            {
                setCategory(mRealm.where(Category.class).equalTo("code", "add_to_wink").findFirst());
            } else
            {
                setCategory(subcategory);
            }
        } else if(extras != null && extras.containsKey("object_key"))
        {
            //Where the list gets populated by devices not categories
            mQueryObject = extras.getString("object_key");
            loadQuery("", false);
        } else if(extras != null && extras.containsKey("query_key"))
        {
            //Where the list gets populated by devices matching a query string
            loadQuery(extras.getString("query_key"), false);
        } else if(extras != null && extras.containsKey("device_filter"))
        {
            mDeviceFilter = (DeviceFilter) extras.getSerializable("device_filter");
            loadQuery("", false);
        }else
        {
            setCategory(mRealm.where(Category.class).equalTo("code", "add_to_wink").findFirst());
        }
    }
}
