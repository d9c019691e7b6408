/*
 * Runs in-app billing for one product through IabHelper and reports each outcome as a broadcast
 * Intent with action "com.renvenex.purchaseFlow", sent only to myPackage, whose "action" extra is
 * checkPremium, purchaseFinished or consumeFinished. Though it extends Activity, it is built with
 * the four-argument constructor around an outside Context, which every preference, broadcast and
 * dialog call uses. initAndCheck or initAndConsume creates mHelper, runs the asynchronous setup
 * and then an inventory query, and mGotInventoryListener takes the check or consume path according
 * to the consuming flag. purchaseSKU needs an mHelper that has finished setup, its result has to
 * be passed to onActivityResult, and onDestroy releases the helper.
 */
package com.renvenex.vending.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renvenex.util.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainPurchaseFlow extends Activity {
	// Debug tag, for logging
    static final String TAG = "TrivialDrive";
    
    // Test SKU, used when "test" is passed as the SKU
    static final String SKU_TEST = "android.test.purchased";
 
    
    /**
     * Product id that is checked, bought and consumed; the four-argument constructor replaces it.
     */
    private String SKU_PREMIUM = "premium";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    // Does the user have the premium upgrade?
    boolean mIsPremium = false;
    
    
    private String base64EncodedPublicKey = "";
    
    /**
     * Package that every broadcast is addressed to through setPackage, so only that app's
     * receivers get them.
     */
    private String myPackage = "";
    
   
    
    /**
     * Set only by the four-argument constructor; after the no-argument one it stays null, and
     * every method here that reads it needs it set.
     */
    private Context ctxt;
    public MainPurchaseFlow() 
    {

    }
    
  public MainPurchaseFlow(Context context, String key, String SKU, String pkg) {
    	ctxt = context;	
		base64EncodedPublicKey = key;
		// Passing "test" swaps in the static test product id, while any other value is used as
		// given; SKU must not be null, since equals is called on it.
		if(SKU.equals("test")) {
			SKU_PREMIUM = SKU_TEST;
		} else {
			SKU_PREMIUM = SKU;
		}
		
    	myPackage = pkg;
    	act = this;
		
	}
    
  public Activity act;
  
 
     
            
     
    /**
     * Local upgrade flag stored under "Upgraded" in the default SharedPreferences and false when
     * unset; initAndCheck relies on it without asking the billing service.
     */
    public Boolean isUpgraded() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		Boolean upgraded = prefs.getBoolean("Upgraded", false);
		
		return upgraded;
	}
	
	/**
	 * commit writes synchronously, so an isUpgraded call made right after sees the new value.
	 */
	public void setUpgraded(Boolean upgraded) {
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxt);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Upgraded", upgraded);
		editor.commit();
	}
	
    /**
     * Picks the branch in mGotInventoryListener. Only initAndConsume sets it and nothing here
     * resets it, so once a consume has started, every later inventory result on this instance
     * takes the consume path.
     */
    private Boolean consuming = false;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after queryInventoryAsync. In consume mode, a missing helper or a failed query
        // broadcasts consumeSuccess false; otherwise the owned purchase of SKU_PREMIUM goes to
        // consumeAsync, and mConsumeFinishedListener sends the final broadcast. In check mode
        // every outcome broadcasts checkPremium, with mIsPremium true only when the inventory
        // holds a purchase of SKU_PREMIUM that passes verifyDeveloperPayload.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            
            //consume the product
            
            Intent intent = new Intent("com.renvenex.purchaseFlow");
	    	intent.setPackage(myPackage);
	    	
            if(consuming) {
            	
            	logging.output("CONSUMING!!!!!!");
            	
               
            	intent.putExtra("action", "consumeFinished");
            	if (mHelper == null) {
    	        	intent.putExtra("consumeSuccess", false);
    	        	ctxt.sendBroadcast(intent);
    	        	return;      
            	}
                // Is it a failure?
                if (result.isFailure()) {
                    logging.output("Failed to consume inventory: " + result);
                    
                    intent.putExtra("consumeSuccess", false);
        	        ctxt.sendBroadcast(intent);
                    return;
                }
            	mHelper.consumeAsync(inventory.getPurchase(SKU_PREMIUM), mConsumeFinishedListener);
            	
            } else {
	            // Have we been disposed of in the meantime? If so, quit.
	            
	            intent.putExtra("action", "checkPremium");
	            if (mHelper == null) {
	            	logging.output("mHelper is null");
	            	intent.putExtra("mIsPremium", false);
	            	ctxt.sendBroadcast(intent);
	            	return;	
	            }
	            	
	    
	            // Is it a failure?
	            if (result.isFailure()) {
	           		
	            	logging.output("fail message = " + result.mMessage);
	            	logging.output("fail message = " + result.getMessage());
	                logging.output("Failed to query inventory: " + result);
	                intent.putExtra("mIsPremium", false);
	             
	                ctxt.sendBroadcast(intent);
	    
	                return;
	            }
	   
	            else {
	            	logging.output("Query inventory was successful.");
	            	
	            	logging.output("SKU_PREMIUM = " + SKU_PREMIUM);
	           
		            // Check for purchased items here
		            
		            // Do we have the premium upgrade?
		            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
		                
		        	logging.output("PremiumPurchase = " + premiumPurchase);
		        
		            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
		          
		            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
		    
		            intent.putExtra("mIsPremium", mIsPremium);
		            
		            ctxt.sendBroadcast(intent);
	            }
	           
            }
        }

    };
    
    /**
     * When the stored flag already says upgraded, no helper is created and checkPremium with
     * mIsPremium true is broadcast at once. Otherwise the answer comes later through
     * mGotInventoryListener, and a setup that fails returns without any broadcast.
     */
    public void initAndCheck() {
    	
		if(!isUpgraded()) {
	        // Create the helper, passing it our context and the public key to verify signatures with
	        Log.d(TAG, "Creating IAB helper.");
	        mHelper = new IabHelper(ctxt, base64EncodedPublicKey);
	
	        // enable debug logging only when log messages are shown
	        if(logging.showLogMessages) {
	        	mHelper.enableDebugLogging(true);
	        } 
	        
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        Log.d(TAG, "Starting setup.");
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");
	
	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                    logging.output("Problem setting up in-app billing: " + result);
	                    return;
	                }
	
	                // Have we been disposed of in the meantime? If so, quit.
	                if (mHelper == null) return;
	
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                logging.output("Setup successful. Querying inventory.");
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });
		} else {
			Intent intent = new Intent("com.renvenex.purchaseFlow");
	    	intent.setPackage(myPackage);
	    	intent.putExtra("action", "checkPremium");
	    	intent.putExtra("mIsPremium", true);	    	
            ctxt.sendBroadcast(intent);
		}
    }
    
    /**
     * Clears the local upgrade flag first, so even if setup fails, the next initAndCheck asks the
     * billing service again. consuming is set before setup so that the inventory result takes the
     * consume branch; debug logging is always on here.
     */
    public void initAndConsume() {
        
    	setUpgraded(false);
    	consuming = true;
	
        Log.d(TAG, "Creating CONSUME IAB helper.");
        mHelper = new IabHelper(ctxt, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logging.output("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                logging.output("Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish a purchase
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
    	= new IabHelper.OnIabPurchaseFinishedListener() {
        // Called by mHelper when a purchase started in purchaseSKU ends. It broadcasts
        // purchaseFinished with purchaseSuccess and a state of alreadyOwned, success, error or
        // noSku.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	logging.output("IN PURCHASE FINISHED LISTENER");
        	
        	
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            Intent intent = new Intent("com.renvenex.purchaseFlow");
	    	intent.setPackage(myPackage);
	    	intent.putExtra("action", "purchaseFinished");

            // an already owned item counts as a successful upgrade
           	Pattern p = Pattern.compile("Item Already Owned");
           	// The text of the result is searched before the failure checks, so an "Item Already
           	// Owned" response, which comes back as a failure, still ends as success without
           	// needing mHelper or a purchase object.
           	Matcher m = p.matcher(result.toString());
           	if (m.find()) 
           	{
           		
           		
           		Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                mIsPremium = true;
                
                intent.putExtra("purchaseSuccess", true);
        		intent.putExtra("state", "alreadyOwned");
                
                ctxt.sendBroadcast(intent);
           	} else {
           		
           		// The three checks that follow each broadcast state error and return, in this
           		// order: helper disposed, billing failure, payload check.
           		if (mHelper == null) {
           			logging.output("mHelper in purchase is null!!");
           			intent.putExtra("purchaseSuccess", false);
            		intent.putExtra("state", "error");
        			ctxt.sendBroadcast(intent);
        			return;
           		}
           		if (result.isFailure()) {
           			logging.output("Error purchasing: " + result);
           			intent.putExtra("purchaseSuccess", false);
            		intent.putExtra("state", "error");
        			ctxt.sendBroadcast(intent);
        			return;
                }        
                if (!verifyDeveloperPayload(purchase)) {
                	logging.output("Error purchasing. Authenticity verification failed.");
                	intent.putExtra("purchaseSuccess", false);
            		intent.putExtra("state", "error");
        			ctxt.sendBroadcast(intent);
        			return;
                }
       
                Log.d(TAG, "Purchase successful.");
   
                
                
               
                // A valid purchase of any other product is reported as noSku rather than success.
                if (purchase.getSku().equals(SKU_PREMIUM)) {
                	
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                    mIsPremium = true;
                    
                    
                    intent.putExtra("purchaseSuccess", true);
            		intent.putExtra("state", "success");
            		
                    ctxt.sendBroadcast(intent);

                }
                else
                {
                	logging.output("COULD NOT FIND THE RIGHT SKU!!");
                	intent.putExtra("purchaseSuccess", false);
            		intent.putExtra("state", "noSku");
        			ctxt.sendBroadcast(intent);
        			return;
                }
           	}
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Last step of the consume path; consumeSuccess is true only when mHelper still exists and
        // the billing result succeeded.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
        	Intent intent = new Intent("com.renvenex.purchaseFlow");
	    	intent.setPackage(myPackage);
	    	intent.putExtra("action", "consumeFinished");
	    	
        	if (mHelper == null) {
   	        	intent.putExtra("consumeSuccess", false);
   	        	ctxt.sendBroadcast(intent);
   	        	return;      
           	}
        	
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                intent.putExtra("consumeSuccess", true);
    	        ctxt.sendBroadcast(intent);
            }
            else {
            	logging.output("Error while consuming: " + result);
            	intent.putExtra("consumeSuccess", false);
	        	ctxt.sendBroadcast(intent);
	        	return;
            }
            
        }
    };

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();

        // The payload is not checked; every purchase is accepted.
        return true;
    }

    
    
    
    /**
     * Starts the purchase on ctxt, which must be an Activity, or the cast throws
     * ClassCastException. mHelper must already exist from initAndCheck or initAndConsume, with
     * setup finished. The result comes back through onActivityResult with request code RC_REQUEST
     * and then reaches mPurchaseFinishedListener.
     */
    public void purchaseSKU() {
		String payload = "";
		
		logging.output("STARTING THE PURCHASE!!");
		
		mHelper.launchPurchaseFlow((Activity) ctxt, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
	    
		logging.output("PAYLOAD = " + payload);
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // Setting mHelper to null is what the listeners' null checks look for, so callbacks that
        // arrive after this broadcast a failure or stop instead of using a disposed helper.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    /**
     * ctxt has to be able to show a window, such as an Activity, for the dialog to appear; the OK
     * button only dismisses it.
     */
    public void alert(String message) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(ctxt);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show(); 
	}

    

    /**
     * Returns early without calling super when mHelper is null. Otherwise mHelper gets the first
     * chance at the result, and only a result it does not claim goes on to the Activity default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
        	logging.output("MHELPER IS NULL ON RESULT");
        	
        	return;
        }
        
        
     
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // there was no existing subscription purchase in process, so pass it in to the
            // super
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        
    }



    
}
