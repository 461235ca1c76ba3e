/*
 * Keeps the in-app product list shown as a menu and updates it from the store. getProducts builds
 * five WearableConfig entries from string and drawable resources on first use. queryInventory sets
 * up billing and asks for those keys; fillProducts then sets each entry's visibility, price footer
 * and enabled state through PurchaseVerifier, which also receives the known token list. quit
 * empties the list so the next getProducts call builds it again.
 */
package telrino.com.telrino.services2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.billing.BillingHelper;
import telrino.com.telrino.billing.IabResult;
import telrino.com.telrino.billing.Inventory;
import telrino.com.telrino.billing.SkuDetails;
import telrino.com.telrino.helpers.PurchaseVerifier;
import telrino.com.telrino.listener.SimpleCallback;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.storage.AppLogger;

public class ProductsManager implements Quittable, AppComponent {

    private static String TAG = "ProductsManager";

    private List<WearableConfig> products;
    /**
     * Starts empty. setKnownTokens swaps in the caller's list itself, and queryInventory hands the
     * current list to each new verifier.
     */
    private List<String> knownTokens = new ArrayList<>();

    protected ProductsManager() {
        AppLogger.logDebug(TAG,"ProductsManager CONS");
    }

    //Menu list
    public synchronized List<WearableConfig> getProducts(final Context context){
        // Rebuilds when the list is null or empty, for example after quit, and only then uses the
        // context. Entries keep a fixed order, and their keys double as the store SKUs that
        // queryInventory asks for.
        if ((products == null) || (products.size() == 0)) {

            products = new ArrayList<>();


            //Buy Speaker
            WearableConfig buyAppProduct = new WearableConfig("buy_wear_speaker_app");
            buyAppProduct.setTitle(context.getString(R.string.prod_title_buy_app));
            buyAppProduct.setSummary(context.getString(R.string.prod_buy_app_sub_title));
            buyAppProduct.setMessage(context.getString(R.string.prod_buy_app_detail));
            buyAppProduct.setIconResId(R.drawable.wear_speaker_green);
            products.add(buyAppProduct);

            //Ask me first
            WearableConfig askFirstProduct = new WearableConfig("advanced_ask_me_first_product");
            askFirstProduct.setTitle(context.getString(R.string.prod_title_ask_first));
            askFirstProduct.setSummary(context.getString(R.string.prod_sub_ask_first));
            askFirstProduct.setMessage(context.getString(R.string.adv_detailed_desc));
            askFirstProduct.setIconResId(R.drawable.icon_settings_watch_lg_advanced);
            products.add(askFirstProduct);

            //call contacts
            WearableConfig contactsProduct = new WearableConfig("view_contacts_product");
            contactsProduct.setTitle(context.getString(R.string.prod_title_contacts));
            contactsProduct.setSummary(context.getString(R.string.prod_sub_title_contacts));
            contactsProduct.setMessage(context.getString(R.string.contacts_detailed_desc));
            contactsProduct.setIconResId(R.drawable.icon_purchase_call_dial);
            products.add(contactsProduct);

            //colours
            WearableConfig coloursProduct = new WearableConfig("fun_colors_product");
            coloursProduct.setTitle(context.getString(R.string.prod_title_colors));
            coloursProduct.setSummary(context.getString(R.string.prod_sub_title_colors));
            coloursProduct.setMessage(context.getString(R.string.colors_detailed_desc));
            coloursProduct.setIconResId(R.drawable.icon_purchase_glowing_colors);
            products.add(coloursProduct);

            //ads
            WearableConfig adsProduct = new WearableConfig("no_ads_product");
            adsProduct.setTitle(context.getString(R.string.prod_title_no_ads));
            adsProduct.setSummary(context.getString(R.string.prod_sub_title_no_ads));
            adsProduct.setMessage(context.getString(R.string.no_ads_detailed_desc));
            adsProduct.setIconResId(R.drawable.noads);
            products.add(adsProduct);

        }
        return products;
    }


    public synchronized  WearableConfig getProductById(final String productId) {
        // Null until getProducts has built the list, and again after quit; matching is on the
        // exact key.
        if (products != null) {

            for (WearableConfig oldConfig : products) {
                if (oldConfig.getKey().equals(productId)) {
                    return oldConfig;
                }
            }
        }

        return null;
    }

    /**
     * Asks the store for its inventory and fills each product from it: the price into the footer,
     * an owned purchase that PurchaseVerifier accepts into enabled, known to the store into
     * visible. The callback runs on the main thread when done; when billing can't be set up or the
     * query fails, the products stay as they were.
     */
    public void queryInventory(final Context context, final SimpleCallback callback) {
        // This is the same list object the manager holds, so fillProducts changes entries that
        // callers already see.
        final List<WearableConfig> products = getProducts(context);
        final BillingHelper billingHelper = new BillingHelper(context, null);
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    AppLogger.logDebug(TAG, "Problem setting up In-app Billing: " + result);
                    // Billing is disposed on every path before the callback, and the callback runs
                    // even when nothing was updated.
                    billingHelper.dispose();
                    callback.onDone();
                    return;
                }
                List<String> skus = new ArrayList<>();
                for (WearableConfig product : products) {
                    skus.add(product.getKey());
                }
                billingHelper.queryInventoryAsync(skus, new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        billingHelper.dispose();
                        if (result.isSuccess()) {
                            PurchaseVerifier verifier = new PurchaseVerifier(context);
                            verifier.setKnownTokens(knownTokens);
                            fillProducts(products, inventory, verifier);
                        } else {
                            AppLogger.logDebug(TAG, "Failed to query inventory: " + result);
                        }
                        callback.onDone();
                    }
                });
            }
        });
    }

    /** The accounts whose products read as owned (the database's free-users list). */
    public synchronized void setKnownTokens(List<String> knownTokens) {
        this.knownTokens = knownTokens;
    }

    /**
     * Owning buy_wear_speaker_app enables every entry; otherwise each entry needs its own verified
     * purchase. An entry with no store details is hidden and keeps its old footer, but its enabled
     * state is still set.
     */
    private synchronized void fillProducts(List<WearableConfig> products, Inventory inventory, PurchaseVerifier verifier) {
        // "Unlock everything" owns every product.
        boolean ownsAll = verifier.verifyPurchase(inventory, "buy_wear_speaker_app");
        for (WearableConfig product : products) {
            SkuDetails details = inventory.getSkuDetails(product.getKey());
            product.setVisible(details != null);
            if (details != null) {
                product.setFooter(details.getPrice());
            }
            product.setEnabled(ownsAll || verifier.verifyPurchase(inventory, product.getKey()));
        }
    }

    @Override
    public synchronized void quit()
    {
        // The list is cleared in place before being dropped, so a caller still holding the list
        // from getProducts sees it empty.
        if (products != null) {
            products.clear();
        }
        products = null;
    }
}
