/*
 * Drives MainPurchaseFlow against IabHelper, whose owned state is set through the static setOwned
 * and so outlives a test unless the @After resets it. The flow answers by broadcasting
 * "com.renvenex.purchaseFlow" intents, which listen collects. Each answer names its step in the
 * "action" extra and carries the outcome in another extra.
 */
package com.renvenex.vending.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainPurchaseFlowTest {
	private final Context ctxt = RuntimeEnvironment.getApplication();
	private final List<Intent> answers = new ArrayList<Intent>();
	private final MainPurchaseFlow flow = new MainPurchaseFlow(ctxt, "", "premium", ctxt.getPackageName());

	/**
	 * Idles the main looper first so pending broadcasts reach the receiver; if none has arrived,
	 * the list lookup throws.
	 */
	private Intent lastAnswer() {
		shadowOf(Looper.getMainLooper()).idle();
		return answers.get(answers.size() - 1);
	}

	private void listen() {
		ctxt.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, new IntentFilter("com.renvenex.purchaseFlow"));
	}

	@After
	public void emptyTheStore() {
		IabHelper.setOwned("premium", false);
	}

	@Test
	public void consumingReportsSuccessForAnOwnedPurchaseAndFailureForNone() {
		listen();
		IabHelper.setOwned("premium", true);
		flow.setUpgraded(true);
		flow.initAndConsume();
		assertEquals("consumeFinished", lastAnswer().getStringExtra("action"));
		assertTrue(lastAnswer().getBooleanExtra("consumeSuccess", false));
		// A successful consume also clears the upgrade flag.
		assertFalse(flow.isUpgraded());

		flow.initAndConsume();
		// With nothing owned any more, consuming fails, and a fresh flow's check confirms premium
		// is gone.
		assertFalse(lastAnswer().getBooleanExtra("consumeSuccess", true));
		new MainPurchaseFlow(ctxt, "", "premium", ctxt.getPackageName()).initAndCheck();
		assertEquals("checkPremium", lastAnswer().getStringExtra("action"));
		assertFalse(lastAnswer().getBooleanExtra("mIsPremium", true));
	}

	@Test
	public void theUpgradeFlagIsTheOneTheWatchReadsAndSkipsTheStore() {
		listen();
		flow.setUpgraded(true);
		assertTrue(flow.isUpgraded());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ctxt).getBoolean("Upgraded", false));
		// With the flag set, the check answers premium without creating a helper, so mHelper stays
		// null.
		flow.initAndCheck();
		assertTrue(lastAnswer().getBooleanExtra("mIsPremium", false));
		assertEquals(null, flow.mHelper);
	}
}
