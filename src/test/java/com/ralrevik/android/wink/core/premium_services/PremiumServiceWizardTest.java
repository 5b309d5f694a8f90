package com.ralrevik.android.wink.core.premium_services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.engine.settings.UpdateAccountFragment;
import com.ralrevik.android.wink.core.model.PremiumService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PremiumServiceWizardTest {
    @Test
    public void anUnpaidServiceOpensItsWizardWithTheFeatureOnSale() {
        AppTest.signInAndLoad(AppTest.newUser());
        PremiumService service = PremiumService.getAllPremiumServices(RuntimeEnvironment.getApplication()).stream()
                .filter(s -> s.getFeatureFlag() == null && !"doorman".equals(s.getGeppettoId())
                        && !"home_alerts".equals(s.getGeppettoId())).findFirst().get();
        AppTest.server().add("features", JsonParser.parseString("{\"supported_feature\":\""
                + service.getSupportedFeature() + "\",\"name\":\"Service\",\"price\":4.99}").getAsJsonObject(), null);
        Activity host = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, GenericFragmentWrapperActivity
                .getStartIntent(RuntimeEnvironment.getApplication(), UpdateAccountFragment.class)).setup().get();
        PremiumServiceWizard.openWizardOrSettings(host, service);
        Intent[] next = {null};
        assertTrue(AppTest.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null
                && next[0].getSerializableExtra("fragment") == PremiumServiceFlowFragment.class, 10000));
        GenericFragmentWrapperActivity flow = Robolectric.buildActivity(GenericFragmentWrapperActivity.class, next[0])
                .setup().get();
        AppTest.settle(500);
        assertTrue(flow.mFragment instanceof PremiumServiceFlowFragment && flow.mFragment.getView() != null);
        assertFalse(flow.isFinishing());
    }
}
