/*
 * Shows the watch's stored favorite contacts in a WearableListView and turns a tap into a message
 * to the paired phone. onCreate registers the refresh receiver, creates the message helper and
 * vibrator, and then loads the favorites from DataStore into an adapter that shares the same list
 * as the favorites field. Tapping row 0 hides the list and asks the phone to resync, and
 * RefreshReceiver reloads and shows the list when the refresh broadcast arrives. Tapping any other
 * row opens NumbersActivity under request code 11 for a contact with several numbers, or sends a
 * call message and finishes with RESULT_OK.
 */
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

import java.util.Collections;
import java.util.List;

import telrino.com.telrino.WearableListActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.contacts.NumbersActivity;
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class FavoritesListActivity extends WearableListActivity {
    private WearableListView list;
    private Vibrator vibrator;
    /**
     * The same list instance is handed to the adapter, so a click position indexes both the row
     * and this list; populateList replaces it on each reload.
     */
    private List<Contact> favorites;
    private SendMessageHelper helper;
    private String tag = "FavoritesActivity";
    /**
     * Created lazily and kept, so the instance registered in onCreate is the one onDestroy
     * unregisters.
     */
    private RefreshReceiver refreshReceiver;

    /**
     * Counterpart of hideList: after a refresh it shows the list again and hides the wait indicator.
     */
    private void showList() {
        list.setVisibility(View.VISIBLE);
        hideWaiting();
    }

    /**
     * An empty RESULT_OK intent tells whoever started this screen that a call was placed, either
     * here directly or through NumbersActivity.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private List<Contact> loadFavorites() {
        return DataStore.getInstance(this).getFavorites();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * The stored speaker mode, which onCreate logs.
     */
    private String getPreferenceValue() {
        return DataStore.getInstance(this).getLoudSpeakerPreference();
    }

    /**
     * Re-reads favorites from DataStore and binds a fresh adapter. It also assigns list, which
     * showList and hideList depend on, so it must run before either of them.
     */
    private void populateList() {
        favorites = loadFavorites();
        list = findViewById(R.id.wearable_list);
        list.setAdapter(new FavoritesAdapter(this, favorites));
        list.setClickListener(this);
    }

    private void initList() {
        populateList();
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver == null)
            refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter("BROADCAST_REFRESH_FAVORITES");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onClick(WearableListView.ViewHolder holder) {
        // The adapter shows favorites in list order, so this position is also the index into
        // favorites.
        int clickPosition = holder.getPosition();
        VibrationHelper.vibrateShort(FavoritesListActivity.this, vibrator);

        // The first row asks the phone to resend the favorites.
        if (clickPosition == 0) {
            hideList();
            helper.broadcastMessage(
                    FavoritesListActivity.this,
                    "/SYNC_FAVORITES_PATH",
                    "");
        } else {
            Contact favorite = favorites.get(clickPosition);
            // A contact with more than one number goes to NumbersActivity to pick one. With
            // exactly one number it is called directly, and an empty number list makes get(0)
            // throw IndexOutOfBoundsException.
            if (favorite.getPhoneNumbers().size() > 1) {
                Intent intent = new Intent(FavoritesListActivity.this, NumbersActivity.class);
                Bundle bundle = new Bundle();
                // The contact travels as ContactsJson, which NumbersActivity reads back.
                bundle.putString("CONTACTS_SER_KEY", new ContactsJson().toJson(Collections.singletonList(favorite)));

                intent.putExtras(bundle);
                // Request code 11 is the one onActivityResult checks before closing this screen.
                startActivityForResult(intent, 11);
            } else {
                // The chosen number is set before serialising, so the JSON sent on the call path
                // carries it.
                favorite.setNumberToCall(favorite.getPhoneNumbers().get(0));
                String contactJson = new ContactsJson().toJson(Collections.singletonList(favorite));

                DebugLog.logVerbose(tag, favorite.toString());
                VibrationHelper.vibrateShort(FavoritesListActivity.this, vibrator);
                helper.broadcastMessage(
                        FavoritesListActivity.this,
                        "/CALL_NUMBER_PATH",
                        contactJson);

                ConfirmationHelper.show(FavoritesListActivity.this, "Call started");
                finishWithResult();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logVerbose(tag, "onActivityResult() requestCode " +
                requestCode + " resultCode " + resultCode);
        // Only an OK result from NumbersActivity closes this screen; a cancelled pick leaves the
        // list on screen.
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
        DebugLog.logVerbose(tag, "************* Wearable Activity ***************** " + preference);

        // Registered before the list exists, but a refresh arriving early is handled because
        // populateList assigns list itself before showList runs.
        registerRefreshReceiver();
        helper = new SendMessageHelper();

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

    /**
     * INVISIBLE keeps the list's layout space while the wait indicator shows; showList reverses
     * both steps.
     */
    private void hideList() {
        showWaiting();

        list.setVisibility(View.INVISIBLE);
    }

    private final static class FavoritesAdapter
            extends WearableListView.Adapter {

        private final LayoutInflater inflater;
        private List<Contact> items;

        public FavoritesAdapter(
                Context context,
                List<Contact> favoriteItems) {

            inflater = LayoutInflater.from(context);
            this.items = favoriteItems;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(R.layout.notif_preset_list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView view = itemHolder.nameView;
            // Each row shows only the contact's first name.
            view.setText(items.get(position).getFirstName());

            // Each row view carries its adapter position as its tag.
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

                nameView = itemView.findViewById(R.id.name);
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // populateList runs before showList, so the list is rebuilt from the freshly stored
            // favorites before it becomes visible again.
            if (intent.getAction().equals("BROADCAST_REFRESH_FAVORITES")) {
                populateList();
                showList();
            }
        }
    }
}
