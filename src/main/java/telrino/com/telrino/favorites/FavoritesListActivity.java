package telrino.com.telrino.favorites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import telrino.com.telrino.FreeUsersLoader;
import telrino.com.telrino.R;
import telrino.com.telrino.contacts.NumbersActivity;
import telrino.com.telrino.crypto.DesCipher;
import telrino.com.telrino.crypto.KeyProvider;
import telrino.com.telrino.crypto.Logger;
import telrino.com.telrino.crypto.VibrationHelper;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;
import telrino.com.telrino.repository.Repository;
import telrino.com.telrino.sync.messaging.WearMessenger;

/**
 * Wearable screen listing favorites. Row 0 asks the phone to resend them; any other row either
 * places a call or opens NumbersActivity so the user can pick a number.
 */
public class FavoritesListActivity extends FreeUsersLoader {
    private WearableListView list;
    private Vibrator vibrator;
    private List<FavoritesRepository> favorites;
    private WearMessenger helper;
    private String tag = "FavoritesActivity";
    private RefreshReceiver refreshReceiver;

    /**
     * Counterpart of hideList: after a refresh it shows the list again and then calls load().
     */
    private void detachListener() {
        list.setVisibility(View.VISIBLE);
        load();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private List<FavoritesRepository> loadFavorites() {
        return FavoritesRepositoryImpl.getInstance().getFavorites();
    }

    /**
     * Required by the click listener; a tap above the list does nothing.
     */
    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Every KeyProvider access here is preceded by getKey(), and its return value is ignored.
     */
    private String getPreferenceValue() {
        KeyProvider.getKey();
        String preference = KeyProvider.vendorName(this);
        return preference;
    }

    /**
     * Called from onCreate and on every refresh broadcast. The favorites field and the adapter
     * always get the same list, so a click position indexes favorites directly.
     */
    private void populateList() {
        favorites = loadFavorites();
        list = (WearableListView) findViewById(R.id.wearable_list);
        list.setAdapter(new FavoritesAdapter(this, favorites));
        list.setClickListener(this);
    }

    private void initList() {
        populateList();
    }

    /**
     * Reuses one receiver instance. The action must match what ListenForHandHeldMessagesService
     * broadcasts after favorites change.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null)
            refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("BROADCAST_REFRESH_FAVORITES");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        int clickPosition = holder.k();
        VibrationHelper.vibrate(FavoritesListActivity.this, vibrator);

        // The first row asks the phone to resend the favorites.
        if (clickPosition == 0) {
            // The list stays hidden until a BROADCAST_REFRESH_FAVORITES arrives and the receiver
            // shows it again; the sync request carries an empty payload.
            hideList();
            helper.sendMessage(
                    FavoritesListActivity.this,
                    "/SYNC_FAVORITES_PATH",
                    "");
        } else {
            // Row 0 never reaches here, so index 0 of favorites serves as the sync row.
            FavoritesRepository favorite = favorites.get(clickPosition);
            // An empty numbers list falls into the else branch, where get(0) throws
            // IndexOutOfBoundsException.
            if (favorite.getNumbers().size() > 1) {
                Intent intent = new Intent(FavoritesListActivity.this, NumbersActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires FavoritesRepository to be Serializable.
                bundle.putSerializable("CONTACTS_SER_KEY", favorite);

                intent.putExtras(bundle);
                // Request code 11 must match the check in onActivityResult.
                startActivityForResult(intent, 11);
            } else {
                // The selected number is set before serializing so the call payload carries it.
                favorite.setSelectedNumber(favorite.getNumbers().get(0));
                String tel = Repository.getInstance().serialize(favorite);

                Logger.log(tag, favorite.toString());
                // Second vibration, for the call request, after the tap vibration above.
                VibrationHelper.vibrate(FavoritesListActivity.this, vibrator);
                helper.sendMessage(
                        FavoritesListActivity.this,
                        "/CALL_NUMBER_PATH",
                        tel);

                DesCipher.getInstance();
                String message = "Call started";
                DesCipher.showMessage(FavoritesListActivity.this,
                        message);
                finishWithResult();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(tag, "onActivityResult() requestCode " +
                requestCode + " resultCode " + resultCode);
        // Only an OK result from NumbersActivity closes this screen; anything else leaves the list
        // open.
        if (requestCode == 11 &&
                Activity.RESULT_OK == resultCode) {
            finishWithResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        String preference = getPreferenceValue();
        Logger.log(tag, "************* Wearable Activity ***************** " + preference);

        // Paired with unregisterRefreshReceiver in onDestroy.
        registerRefreshReceiver();
        helper = new WearMessenger();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
    }

    private void hideList() {
        attachListener();

        list.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the very list reference it is given; populateList swaps in a new adapter rather than
     * changing it.
     */
    private final static class FavoritesAdapter
            extends WearableListView.Adapter {

        private final LayoutInflater inflater;
        private List<FavoritesRepository> items;

        public FavoritesAdapter(
                Context context,
                List<FavoritesRepository> favoriteItems) {

            inflater = LayoutInflater.from(context);
            this.items = favoriteItems;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the item layout's root layout parameters are not applied.
            return new ItemViewHolder(inflater.inflate(R.layout.notif_preset_list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView view = itemHolder.nameView;
            view.setText(items.get(position).getName());

            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView nameView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_REFRESH_FAVORITES")) {
                // The new data is bound before the list is made visible and load() runs.
                populateList();
                detachListener();
            }
        }
    }
}
