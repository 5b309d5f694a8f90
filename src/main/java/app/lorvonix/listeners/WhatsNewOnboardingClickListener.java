/*
 * Click handler that shows the what's-new onboarding for the bright bundle. It builds a
 * BundleService for the bundle and asks the application which fragment class to use. It creates
 * that fragment reflectively and has it show the service through the activity's support fragment
 * manager.
 */
package app.lorvonix.listeners;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.model.BundleService;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;

public final class WhatsNewOnboardingClickListener implements View.OnClickListener
{
    public final AddALorvonixProduct activity;

    public WhatsNewOnboardingClickListener(AddALorvonixProduct activity)
    { this.activity = activity; }

    @Override
    public final void onClick(View it)
    {
        // The service carries the "HasShownBundle" key plus the bundle's name and advertisement
        // string resources. The first argument is null and two int arguments are 0.
        BundleService brightBundle = new BundleService(null,
                "HasShownBundle",
                R.string.wink_bright,
                0,
                0,
                R.string.wink_bright_advertisement_text);

        // The cast requires the activity's application to be a WinkCoreApplication, or it throws
        // ClassCastException.
        WinkCoreApplication app = (WinkCoreApplication)activity.getApplication();
        Class<? extends WinkCoreApplication.BaseWhatsNewFragment> cls = app.getWhatsNewOnboardingClass();

        try
        {
            // newInstance needs an accessible no-argument constructor. If instantiation or access
            // fails, only the exception message is logged and no fragment is shown.
            WinkCoreApplication.BaseWhatsNewFragment fragment = cls.newInstance();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragment.showServiceFragment(brightBundle, fragmentManager);
        }catch(InstantiationException e)
        {
            AddALorvonixProduct.log.error(e.getMessage());
        }catch (IllegalAccessException e)
        {
            AddALorvonixProduct.log.error(e.getMessage());
        }
    }
}
