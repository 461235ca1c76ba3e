/*
 * Base activity for a product's buy screen. onCreate reads the product from the intent, builds the
 * progress dialog and buy button, wires the listeners and starts asynchronous billing setup;
 * onResume sets the button text from the product's state. A button tap launches the purchase flow.
 * Its result returns through onActivityResult to BillingHelper and then to
 * purchaseFinishedListener, which verifies the purchase and hands off to the subclass's
 * onPurchased. The screen ends through finishWithResult. getBuyIntent builds the launching intent
 * for each known product key.
 */
package telrino.com.telrino.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.billing.BillingHelper;
import telrino.com.telrino.billing.IabResult;
import telrino.com.telrino.billing.Inventory;
import telrino.com.telrino.billing.Purchase;
import telrino.com.telrino.crypto.DesCipher;
import telrino.com.telrino.helpers.PurchaseVerifier;
import telrino.com.telrino.products.ContactPhoto;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;

public abstract class BuyActivityBase extends Activity implements AppComponent {

    // OTHER
    private static final int REQUEST_CODE_BUY_WEAR = 102;

    private static final String TAG = "BuyActivityBase";

    /** Extra key of the item being sold. */
    private static final String EXTRA_PURCHASE_ITEM = "fsdfsfggvdxxxfsfsdf";

    private WearableConfig purchaseItem;


    private BillingHelper billingHelper;
    private BillingHelper.PurchaseFinishedListener purchaseFinishedListener;
    private BillingHelper.InventoryListener inventoryListener;

    private List<ContactPhoto> bitmaps;

    // VIEWS
    private Button buyButton;
    private ProgressDialog progressDialog;
    private PurchaseVerifier purchaseVerifier;

    /**
     * Set only when billing setup succeeds; queryInventory refuses to query until then.
     */
    private boolean setupDone;

    /**
     * Allows one automatic relaunch after an already-owned response: onCreate sets it and the
     * first retry clears it.
     */
    private boolean retryPurchase;

    /**
     * setResult comes before finish so the caller receives the code. -1 is Activity.RESULT_OK, and
     * finishWithError passes -99.
     */
    private void finishWithResult(int result) {
        setResult(result, new Intent());
        this.unbindBilling();
        progressDialog.cancel();
        finish();
    }

    /**
     * Before setup completes, this shows a toast and hands the given listener a failed result with
     * a null inventory instead of querying.
     */
    private void queryInventory(BillingHelper.InventoryListener listener) {
        if (setupDone) {
            billingHelper.queryInventoryAsync(inventoryListener);
        } else {
            Toast.makeText(this, "Could not load. Restart app", Toast.LENGTH_LONG).show();
            listener.onQueryInventoryFinished(new IabResult(2342345, "not ready"), null);
        }
    }

    /**
     * An auto-speaker setting overrides everything and shows a disabled "Free!". Otherwise a
     * purchased product disables the button, and an unpurchased one shows its footer, with "Buy
     * all" for the bundle key, e.g. footer X gives "Buy all X".
     */
    private void updateButtonText(boolean purchased) {
        if (PreferenceUtil.getInstance().isAutoSpeakerEnabled()) {
            buyButton.setText("Free!");
            buyButton.setEnabled(false);
        } else {
            if (purchased) {
                buyButton.setText("Purchased");
                buyButton.setEnabled(false);
            } else {
                if (purchaseItem.getKey().equals("buy_wear_speaker_app")) {
                    buyButton.setText("Buy all " + purchaseItem.getFooter());
                } else {
                    buyButton.setText("Buy " + purchaseItem.getFooter());
                }
            }
        }
    }

    /**
     * Starts the purchase of the current product with the verifier's token; any exception ends the
     * screen with the -99 error result.
     */
    private void launchPurchase() {
        try {
            billingHelper.launchPurchaseFlow(BuyActivityBase.this, purchaseItem.getKey(), REQUEST_CODE_BUY_WEAR,
                    purchaseFinishedListener, purchaseVerifier.getEncodedToken());
        } catch (Exception e) {
            e.printStackTrace();
            this.finishWithError();
        }
    }

    /**
     * Returns the decrypted text of a fixed encoded constant, which setupBilling passes to the
     * BillingHelper constructor.
     */
    private String getPublicKey(){
        DesCipher des = new DesCipher();

        return des.decrypt("zqb58MbRtV7A5XxDPBuIELSHv7CD9jjz9yz+GOOaMrqDdQehPLHm6xcKKp4QD1Csmo02JOkbN/Oi\n" +
                "    e7vbQ4f/0J9bE5sHulin12RvY7kei8NHeluT7xakNlBrMmJvrA9cCutGjc8gc7iVEjLGEy/FGBJg\n" +
                "    3LcEgjgQvwk0RixDdTf6WkJNLHT0uZPBmzwlf6lTsxEvYZbFJ0djEGce678A6j0QVKD8QH2VyoF4\n" +
                "    Mo94DIQ3YjT7+1nfTvQPeTFwBgomAjm2qmKPoHVLeRFvllsZFka3VQwp8ysF51hdnyI8Snw9z0FX\n" +
                "    qWYVHm+dNDitfdXr4C56Gavsinnz6k9MOhof41tlSBVppmN4ImvpLkMt4tvQOEw7P7os0uUVij9e\n" +
                "    s46q2S7C7ftQYILOZlmq4tWdM3RA2REF9ReS4ATsCIogp61Qj1tPUPe+xnAw6RJK2FOj5QhgP9QI\n" +
                "    fs7iiO1UXQwt0xPtt8kO67C3EfexfH/byHuZ0xqa82Kf9EEB/TX326azh4ckRImNzxJhBgOzaWHP\n" +
                "    NA==");
    }

    private void setupBilling() {
        try {
            billingHelper = new BillingHelper(this, getPublicKey());
            // Setup is asynchronous. On success the callback later sets setupDone; on failure it
            // finishes without setting a result, which leaves the caller with RESULT_CANCELED.
            billingHelper.startSetup(
                    new BillingHelper.SetupFinishedListener() {
                        @Override
                        public void onSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                AppLogger.logDebug(TAG, "Problem setting up In-app Billing: " + result);
                                finish();
                            } else {
                                setupDone = true;
                            }
                            AppLogger.logDebug(TAG, "Hooray, IAB is fully set up! " + result);
                        }
                    });
        } catch (Exception e) {
            // An exception here is only printed; setupDone stays false, so inventory queries are
            // refused.
            e.printStackTrace();
        }
    }

    private void initListeners() {
        // initViews must run first, since this attaches to buyButton.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchase();
            }
        });

        purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IabResult result, Purchase purchase) {
                try {
                    if (result.isFailure()) {
                        AppLogger.logVerbose(TAG, "Error purchasing: " + result);

                        // ITEM ALREADY PURCHASED
                        if (result.getResponse() == 7) {
                            // Already-owned path: query the inventory, consume this product's
                            // owned purchase, then relaunch the purchase once. Any later consume
                            // only shows a toast.
                            inventoryListener = new BillingHelper.InventoryListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    if (result.isFailure()) {
                                        // handle error
                                        finishWithError();
                                        return;
                                    }
                                    billingHelper.consumeAsync(inventory.getPurchase(purchaseItem.getKey()),
                                            (purchase1, result1) -> {
                                                if (retryPurchase) {
                                                    retryPurchase = false;
                                                    launchPurchase();
                                                } else {
                                                    Toast.makeText(BuyActivityBase.this, "Please try again.", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            };


                            // The query is asynchronous; the consume and the retry both happen
                            // inside the listener above.
                            queryInventory(inventoryListener);

                        } else {
                            finishWithError();
                        }

                        return;
                    }

                    // A purchase whose SKU differs from this screen's product is ignored, and the
                    // screen stays open.
                    if (purchase.getSku().equals(purchaseItem.getKey())) {

                        // Only a purchase that passes the verifier's license check reaches
                        // onPurchased. The progress dialog shown first stays up until
                        // finishWithResult cancels it.
                        if (purchaseVerifier.verifyLicense(purchase)) {

                            progressDialog.show();
                            onPurchased();

                        } else {
                            finishWithError();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the result ends the screen with the error
                    // result.
                    e.printStackTrace();
                    finishWithError();
                }
            }
        };
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while onPurchased runs.
        progressDialog.setCancelable(false);

        buyButton = (Button) findViewById(R.id.buy_btn);
    }

    /**
     * Drops references after destroy. It runs last in onDestroy because recycleImages and
     * unbindBilling still read bitmaps and billingHelper.
     */
    private void clearFields() {
        billingHelper = null;

        buyButton = null;
        purchaseItem = null;

        purchaseFinishedListener = null;
        progressDialog = null;
        purchaseVerifier = null;
        bitmaps = null;
    }

    private void finishWithError() {
        finishWithResult(-99);
    }

    // UTILS
    private void unbindBilling() {
        // Disposes the helper if present and nulls it, so a second call does nothing and
        // onActivityResult then drops results.
        AppLogger.logDebug(TAG, "BASE unBindFromInAppBilling");
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    /**
     * Decodes the raw resource passed as inputStream into a bitmap and shows it in the view with
     * the given id. It records the pair so recycleImages can release it. The list exists only
     * after onCreate.
     */
    public void loadImage(int inputStream, int parentViewID) {
        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(inputStream));
        ImageView imageView = (ImageView) findViewById(parentViewID);
        imageView.setImageBitmap(bitmap);
        bitmaps.add(new ContactPhoto(imageView, bitmap));

    }

    /**
     * Marks the product enabled, sends the refresh broadcast, and finishes with RESULT_OK (-1).
     */
    public void onPurchaseSuccess() {
        purchaseItem.setEnabled(true);
        sendBroadcast(new Intent("REFRESH_DATA_INTENT"));
        finishWithResult(-1);
    }

    /**
     * Called after a verified purchase of this screen's product, while the progress dialog is
     * showing.
     */
    abstract void onPurchased();

    /**
     * The buy screen of a product: its Buy*Activity with the product under the extra key onCreate
     * reads. Null for a key that has no screen.
     */
    public static Intent getBuyIntent(Context context, String productKey) {
        Class<? extends BuyActivityBase> screen;
        switch (productKey) {
            case "buy_wear_speaker_app": screen = BuyUnlockWearSpeakerActivity.class; break;
            case "advanced_ask_me_first_product": screen = BuyAdvancedAskActivity.class; break;
            case "view_contacts_product": screen = BuyContactsActivity.class; break;
            case "fun_colors_product": screen = BuyColorsActivity.class; break;
            case "no_ads_product": screen = BuyNoAdsActivity.class; break;
            default: return null;
        }
        // getProducts runs before getProductById; the product found is the one placed in the
        // extra.
        ProductsManager productsManager = ManagerFactory.getInstance().getManager(ProductsManager.class);
        productsManager.getProducts(context);
        WearableConfig product = productsManager.getProductById(productKey);
        return new Intent(context, screen).putExtra(EXTRA_PURCHASE_ITEM, product);
    }

    public void recycleImages() {
        // Each view is cleared before its bitmap is recycled, so no view keeps a recycled bitmap.
        // The list is then nulled, so this runs once per instance, from onDestroy.
        for (ContactPhoto contactPhoto : bitmaps) {
            ImageView view = contactPhoto.getImageView();
            Bitmap bitmap = contactPhoto.getBitmap();
            if (view != null) {
                view.setImageBitmap(null);
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        bitmaps = null;
        System.gc();
    }

    /**
     * CALLBACKS
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logVerbose(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // After unbindBilling the helper is null and results are dropped. A true return from
        // handleActivityResult means the helper took the result; otherwise the result goes to the
        // superclass.
        if (billingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            AppLogger.logVerbose(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Reset for each new instance, so each one allows a single already-owned retry.
        retryPurchase = true;

        // The product arrives serialized in the extra that getBuyIntent writes; everything below
        // uses it, starting with the log line.
        purchaseItem = (WearableConfig) getIntent().getSerializableExtra(EXTRA_PURCHASE_ITEM);
        AppLogger.logVerbose(TAG, "onCreate() PROD_ID " + purchaseItem.getKey());
        purchaseVerifier = new PurchaseVerifier(this);
        bitmaps = new ArrayList<>();
        // Views first, then the listeners that attach to them, then billing setup, whose callback
        // may arrive later.
        initViews();
        initListeners();
        setupBilling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Images, then billing, then the fields, since the first two read fields that the last one
        // clears.
        recycleImages();
        unbindBilling();
        clearFields();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the button reflects the product's current enabled
        // state.
        updateButtonText(purchaseItem.isEnabled());
    }
}
