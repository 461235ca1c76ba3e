/*
 * RecyclerView adapter that lists store items, one WearableConfig per row, and reports Buy and
 * More info clicks to a StoreItemListener. Each bind sets the icon from a drawable cache, the
 * title, summary and message, and a price label chosen from preference flags and the item's
 * enabled state. Only unpurchased items outside the free promo get a Buy handler that forwards to
 * the listener; under the free promo the Buy button shows a toast instead.
 */
package telrino.com.telrino.adaptors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.storage.PreferenceUtil;

/**
 * Adapter which displays the store items
 */
public class StoreAdaptor extends RecyclerView.Adapter<StoreAdaptor.StoreViewHolder> implements AppComponent {

    private final List<WearableConfig> items;
    private final Resources resources;
    private final Context context;

    public interface StoreItemListener {
        void onBuyClicked(WearableConfig wearableConfig);

        void onMoreInfoClicked(WearableConfig config);
    }

    private final StoreItemListener listener;

    /**
     * Two configs with the same key get the same drawable, even if their icon resource ids differ.
     */
    private final Map<String, Drawable> drawableCache;


    /**
     * Cached by config key in the caller's map, so adapters sharing that map reuse the drawables.
     */
    private Drawable loadDrawable(WearableConfig config) {
        String key = config.getKey();
        Drawable drawable = drawableCache.get(key);
        if(drawable == null) {
            // Loaded only on a cache miss; later rows with this key reuse the stored object.
            drawable =  resources.getDrawable(config.getIconResId());
            drawableCache.put(key, drawable);
        }
        return drawable;
    }


    public StoreAdaptor(Context context, List<WearableConfig> wearableConfigs, Map<String, Drawable> drawableCache, StoreItemListener listener) {
        Color.parseColor("#FF0000");
        Color.parseColor("#000000");
        Color.parseColor("#00FF33");
        Color.parseColor("#FFFFFF");
        Color.parseColor("#ffcc0000");
        this.items = wearableConfigs;
        this.drawableCache = drawableCache;
        this.context = context;
        resources = context.getResources();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView price;
        private View moreInfoLayout;
        private TextView moreInfoText;
        private View buyButton;
        private TextView subTitle;

        public StoreViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.prodImage);
            title = itemView.findViewById(R.id.prodTitle);
            subTitle = itemView.findViewById(R.id.subTitle);
            description = itemView.findViewById(R.id.prodDesc);
            price = itemView.findViewById(R.id.prodPrice);
            moreInfoLayout = itemView.findViewById(R.id.moreInfo);
            moreInfoText = itemView.findViewById(R.id.moreInfoText);
            buyButton = itemView.findViewById(R.id.buyBtn);
        }
    }

    @Override
    public void onBindViewHolder(StoreViewHolder storeViewHolder, int position) {
        final WearableConfig config = items.get(position);
        // A null entry is skipped, so that row keeps the views and listeners from its previous
        // binding.
        if(config != null) {
            storeViewHolder.image.setImageDrawable(loadDrawable(config));
            if(config.getKey().equals("buy_wear_speaker_app")) {
                boolean isRandomColorEnabled = PreferenceUtil.getInstance().isRandomColorEnabled();
                // The half-price title shows only when the promo is on and random color is off;
                // e.g. promo on with random color on falls back to the config title.
                if(PreferenceUtil.getInstance().isPromoOn() && !isRandomColorEnabled) {
                    storeViewHolder.title.setText(context.getString(R.string.half_price_sale));
                } else {
                    storeViewHolder.title.setText(config.getTitle());
                }
            } else {
                storeViewHolder.title.setText(config.getTitle());
            }
            storeViewHolder.moreInfoText.setText("More info");
            storeViewHolder.subTitle.setText(config.getSummary());
            storeViewHolder.description.setText(config.getMessage());
            // If free promo
            if (PreferenceUtil.getInstance().isAutoSpeakerEnabled()) {
                storeViewHolder.price.setText("Free!");
                storeViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Free for a short period only!", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // An enabled config is labelled Purchased and gets no new Buy handler here.
                if (config.isEnabled()) {
                    storeViewHolder.price.setText("Purchased");
                } else {
                    // The footer is appended to the label, e.g. a footer of "$1.99" gives "Buy All
                    // $1.99" for the bundle key and "Buy $1.99" for other items.
                    if(config.getKey().equals("buy_wear_speaker_app")) {
                        storeViewHolder.price.setText("Buy All " + config.getFooter());
                    } else {
                        storeViewHolder.price.setText("Buy " + config.getFooter());
                    }
                    storeViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives the config captured at bind time, the item
                            // this row showed when it was bound.
                            listener.onBuyClicked(config);
                        }
                    });
                }
            }
            storeViewHolder.moreInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreInfoClicked(config);
                }
            });
        }
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the item's layout params without
        // adding it to the parent, which RecyclerView does itself.
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_store_item, viewGroup, false);
        return new StoreViewHolder(rowView);
    }
}
