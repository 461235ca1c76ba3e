package telrino.com.telrino.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.storage.AppLogger;

/**
 * In-app billing through the store's billing service (API version 3): setup, inventory query,
 * purchase flow and its activity result, consume and dispose. The inventory query and consume
 * run on a background thread and report on the main thread; nothing is reported after dispose.
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";

	// Response codes of the billing service
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// This helper's own error codes
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;

	public interface SetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private boolean setupDone;
	private boolean disposed;

	// The purchase flow in progress
	private int requestCode;
	private PurchaseFinishedListener purchaseListener;

	/**
	 * The store signs each purchase with the private half of the given key. This helper checks no
	 * signature: whether a purchase counts is PurchaseVerifier's token check.
	 */
	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
	}

	/** Connects to the billing service and checks that it sells in-app items. */
	public void startSetup(SetupFinishedListener listener) {
		try {
			service = IInAppBillingService.bind(context);
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
				return;
			}
		} catch (Exception e) {
			listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Billing service unavailable on device."));
			return;
		}
		setupDone = true;
		listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** The owned purchases, with the details of the owned products. */
	public void queryInventoryAsync(InventoryListener listener) {
		queryInventoryAsync(null, listener);
	}

	/** The owned purchases, with the details (price) of the owned products and of moreSkus. */
	public void queryInventoryAsync(final List<String> moreSkus, final InventoryListener listener) {
		checkSetupDone("queryInventory");
		final IInAppBillingService billingService = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(billingService, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!disposed) {
							listener.onQueryInventoryFinished(finalResult, finalInventory);
						}
					}
				});
			}
		}).start();
	}

	private Inventory queryInventory(IInAppBillingService billingService, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		try {
			Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData));
			}

			ArrayList<String> skus = new ArrayList<>(inventory.getSkusOfType(ITEM_TYPE_INAPP));
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) {
						skus.add(sku);
					}
				}
			}
			if (skus.isEmpty()) {
				return inventory;
			}
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			Bundle details = billingService.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
			response = details.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying prices of items).");
			}
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
			}
		} catch (IabException e) {
			throw e;
		} catch (Exception e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing the store's answer.", e);
		}
		return inventory;
	}

	/**
	 * Asks the store for the buy screen of sku and opens it. Its result comes back through the
	 * activity's onActivityResult, which must hand it to handleActivityResult. extraData goes to
	 * the store as developer payload and comes back with the purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			AppLogger.logDebug(TAG, "Unable to buy item, Error response: " + getResponseDescription(response));
			listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		Intent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		service.startBuyScreen(act, buyIntent, requestCode);
	}

	/**
	 * Handles the buy screen's result. Returns false for any other request code, so the activity
	 * handles those itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		if (data == null) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
			} catch (Exception e) {
				listener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Gives an owned purchase back to the store, so the product can be bought again. */
	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		checkSetupDone("consume");
		final IInAppBillingService billingService = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				if (purchase == null || purchase.purchaseToken.length() == 0) {
					result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token");
				} else {
					int response = billingService.consumePurchase(API_VERSION, context.getPackageName(), purchase.purchaseToken);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
					} else {
						result = new IabResult(response, "Error consuming sku " + purchase.getSku());
					}
				}
				final IabResult finalResult = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!disposed) {
							listener.onConsumeFinished(purchase, finalResult);
						}
					}
				});
			}
		}).start();
	}

	/** Lets go of the billing service. Nothing is reported after this. */
	public void dispose() {
		setupDone = false;
		disposed = true;
		service = null;
		purchaseListener = null;
	}

	/** A response code with its meaning, as IabResult shows it. */
	public static String getResponseDescription(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "2:Service Unavailable";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
			case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
			case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
			case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
			case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
			case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
			case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
			default: return code + ":Unknown";
		}
	}
}
