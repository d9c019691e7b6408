/*
 * Shows the preference screen and runs the premium upgrade through MainPurchaseFlow, which is
 * created and started in onCreate. Results come back by two routes. Purchase screens return
 * through onActivityResult, which passes them straight to the flow. Status arrives as
 * com.renvenex.purchaseFlow broadcasts, which mReceiver reads. onDestroy unregisters the receiver
 * before ending the flow.
 */
package com.sonyericsson.extras.liveware.extension.sensorsample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.renvenex.liveViewGallery.R;
import com.renvenex.liveViewGallery.mainPluginService;
import com.renvenex.vending.v3.MainPurchaseFlow;

/**
 * The settings of the LiveView plugin and the watch extension, and the upgrade that starts the
 * purchase.
 */
public class SamplePreferenceActivity extends PreferenceActivity {
    private MainPurchaseFlow purchaseFlow;

    /**
     * The action extra picks the case. A premium found by the start-up check, or a successful
     * purchase, marks the flow upgraded and disables the upgrade item. A failed purchase shows its
     * state extra in an alert, and any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (("checkPremium".equals(action) && intent.getBooleanExtra("mIsPremium", false))
                    || ("purchaseFinished".equals(action) && intent.getBooleanExtra("purchaseSuccess", false))) {
                purchaseFlow.setUpgraded(true);
                findPreference("upgrade").setEnabled(false);
            } else if ("purchaseFinished".equals(action)) {
                purchaseFlow.alert("Purchase failed: " + intent.getStringExtra("state"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        purchaseFlow = new MainPurchaseFlow(this, "", mainPluginService.SKU_PREMIUM, getPackageName());
        // The receiver is registered before initAndCheck, so a checkPremium broadcast sent by the
        // check isn't missed.
        registerReceiver(mReceiver, new IntentFilter("com.renvenex.purchaseFlow"));
        purchaseFlow.initAndCheck();

        findPreference("upgrade").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                purchaseFlow.purchaseSKU();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseFlow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        purchaseFlow.onDestroy();
        super.onDestroy();
    }
}
