package telrino.com.telrino.services2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.storage.AppLogger;

public class ProductsManager implements Quittable, AppComponent {

    private static String TAG = "ProductsManager";

    private List<WearableConfig> products;

    protected ProductsManager() {
        AppLogger.logDebug(TAG,"ProductsManager CONS");
    }

    //Menu list
    public synchronized List<WearableConfig> getProducts(final Context context){
        if ((products == null) || (products.size() == 0)) {

            products = new ArrayList<>();


            //Buy Speaker
            WearableConfig noAdsProduct = new WearableConfig("buy_wear_speaker_app");
            noAdsProduct.setTitle(context.getString(R.string.prod_title_buy_app));
            noAdsProduct.setSubTitle(context.getString(R.string.prod_buy_app_sub_title));
            noAdsProduct.setDescription(context.getString(R.string.prod_buy_app_detail));
            noAdsProduct.setIconResId(R.drawable.wear_speaker_green);
            products.add(noAdsProduct);

            //Ask me first
            WearableConfig subscriptionProduct = new WearableConfig("advanced_ask_me_first_product");
            subscriptionProduct.setTitle(context.getString(R.string.prod_title_ask_first));
            subscriptionProduct.setSubTitle(context.getString(R.string.prod_sub_ask_first));
            subscriptionProduct.setDescription(context.getString(R.string.adv_detailed_desc));
            subscriptionProduct.setIconResId(R.drawable.icon_settings_watch_lg_advanced);
            products.add(subscriptionProduct);

            //call contacts
            WearableConfig contactsProduct = new WearableConfig("view_contacts_product");
            contactsProduct.setTitle(context.getString(R.string.prod_title_contacts));
            contactsProduct.setSubTitle(context.getString(R.string.prod_sub_title_contacts));
            contactsProduct.setDescription(context.getString(R.string.contacts_detailed_desc));
            contactsProduct.setIconResId(R.drawable.icon_purchase_call_dial);
            products.add(contactsProduct);

            //colours
            WearableConfig coloursProduct = new WearableConfig("fun_colors_product");
            coloursProduct.setTitle(context.getString(R.string.prod_title_colors));
            coloursProduct.setSubTitle(context.getString(R.string.prod_sub_title_colors));
            coloursProduct.setDescription(context.getString(R.string.colors_detailed_desc));
            coloursProduct.setIconResId(R.drawable.icon_purchase_glowing_colors);
            products.add(coloursProduct);

            //ads
            WearableConfig adsProduct = new WearableConfig("no_ads_product");
            adsProduct.setTitle(context.getString(R.string.prod_title_no_ads));
            adsProduct.setSubTitle(context.getString(R.string.prod_sub_title_no_ads));
            adsProduct.setDescription(context.getString(R.string.no_ads_detailed_desc));
            adsProduct.setIconResId(R.drawable.noads);
            products.add(adsProduct);

        }
        return products;
    }


    public synchronized  WearableConfig getProductById(final String productId) {
        if (products != null) {

            for (WearableConfig oldConfig : products) {
                if (oldConfig.getKey().equals(productId)) {
                    return oldConfig;
                }
            }
        }

        return null;
    }

    @Override
    public synchronized void quit()
    {
        products.clear();
        products = null;
    }
}
