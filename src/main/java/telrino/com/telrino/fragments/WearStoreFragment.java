/*
 * Lists the visible wearable products in a RecyclerView and swaps to a refresh panel when there
 * are none. Each time the screen is set up, it binds views, reloads products, builds a new adapter
 * that shares the drawable cache, and updates the empty state. Buy and more-info taps both pass
 * the product key to the host's onFailure, and the refresh button calls the host's onFinished. On
 * each resume it asks the server registrar for the promo state, stores the answer as a preference
 * flag and rebuilds the list.
 */
package telrino.com.telrino.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.adaptors.StoreAdaptor;
import telrino.com.telrino.listener.ErrorCallback;
import telrino.com.telrino.listener.InfoCallback;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.products.WearableConfig;
import telrino.com.telrino.services2.ManagerFactory;
import telrino.com.telrino.services2.ProductsManager;
import telrino.com.telrino.services2.ServerRegistrar;

public class WearStoreFragment extends Fragment implements AppComponent, StoreAdaptor.StoreItemListener {

  private View rootView;
  private ErrorCallback host;
  private RecyclerView storeList;
  private Button refreshButton;
  private View refreshLayout;
  private List<WearableConfig> products;
  /**
   * A Hashtable made in onCreate; it is handed to every adapter and cleared in onDestroy.
   */
  private Map<String, Drawable> drawableCache;
  private StoreAdaptor storeAdapter;

  public WearStoreFragment() {
    AppLogger.log("WearStoreFragment", "WearStoreFragment()");
    setRetainInstance(true);
  }

  private void setupView() {
    // The order matters: views must be bound before use, and products must be loaded before the
    // adapter and empty state read them.
    bindViews();
    loadProducts();
    setupAdapter();
    setupRefreshButton();
    updateEmptyState();
  }

  private void setupRefreshButton() {

    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          // Any exception from the host shows a dialog asking the user to update Google Play
          // Services.
          host.onFinished();
        } catch (Exception e) {
          e.printStackTrace();
          showErrorDialog("Please update Google Play Services");
        }
      }

      private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  private void loadProducts() {
    // Builds a new list on each call and keeps only products whose isVisible returns true.
    products = new ArrayList<>();
    for (WearableConfig p : ManagerFactory.getInstance().getManager(ProductsManager.class)
                                          .getProducts(getActivity())) {
      if (p.isVisible()) {
        products.add(p);
      }
    }
  }

  private void setupAdapter() {
    storeList.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter shares drawableCache, so drawables survive refreshStore calls until onDestroy
    // clears the cache.
    storeAdapter = new StoreAdaptor(getActivity(), products, drawableCache, this);
    storeList.setAdapter(storeAdapter);
  }

  private void bindViews() {

    storeList = rootView.findViewById(R.id.storeList);
    refreshButton = rootView.findViewById(R.id.refresh_btn);
    refreshLayout = rootView.findViewById(R.id.refreshLayout);
  }

  private void updateEmptyState() {
    // An empty list hides the RecyclerView and shows the refresh panel with its button; otherwise
    // the reverse.
    if (products.size() == 0) {
      storeList.setVisibility(View.GONE);
      refreshLayout.setVisibility(View.VISIBLE);
    }
    else {
      storeList.setVisibility(View.VISIBLE);
      refreshLayout.setVisibility(View.GONE);
    }
  }

  private void clearViews() {
    AppLogger.log("WearStoreFragment", "nullAll()");
    rootView = null;
    host = null;
    products = null;
    refreshButton = null;
    storeAdapter = null;
    drawableCache = null;
    refreshLayout = null;
  }

  public void refreshStore() {
    setupView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_store_layout, container, false);
    setupView();
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    host = (ErrorCallback) getActivity();
  }

  @Override
  public void onBuyClicked(WearableConfig product) {
    AppLogger.log("WearStoreFragment", "onPurchaseClicked() " + product);
    // Buy taps and more-info taps are handled the same way, by passing the product key to the
    // host.
    host.onFailure(product.getKey());
  }

  @Override
  public void onMoreInfoClicked(WearableConfig product) {
    AppLogger.log("WearStoreFragment", "onMoreInfoClicked() " + product);
    host.onFailure(product.getKey());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    drawableCache = new Hashtable<>();
    AppLogger.log("WearStoreFragment", "onCreate()");
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    AppLogger.log("WearStoreFragment", "onDestroy()");

    // The cache is cleared while the reference still exists; clearViews sets it to null just
    // after.
    drawableCache.clear();
    clearViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The promo state is checked on each resume, next to rebuilding the list from the current
    // products.
    ServerRegistrar.getInstance().checkPromoState(new ServiceCallback());
    refreshStore();
  }

  private class ServiceCallback implements InfoCallback {
    @Override
    public void onInfo(String data) {

      try {
        // Boolean.valueOf gives true only for "true" in any case, so "TRUE" enables promo while
        // "1" or null disables it.
        boolean enabled = Boolean.valueOf(data);

        if (enabled) {
          PreferenceUtil.getInstance().enablePromo();
        }
        else {
          PreferenceUtil.getInstance().disablePromo();
        }
      }
      catch (Exception e) {
        e.printStackTrace();

        // If storing the flag throws, the promo is disabled as a fallback, and a second failure is
        // ignored.
        try {
          PreferenceUtil.getInstance().disablePromo();
        }
        catch (Exception ignored) {
        }
      }
    }

    @Override
    public void onError(String error) {

      try {
        // A server error is treated as promo off.
        PreferenceUtil.getInstance().disablePromo();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
