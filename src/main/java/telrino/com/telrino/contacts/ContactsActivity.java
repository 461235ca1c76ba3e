package telrino.com.telrino.contacts;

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
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.crypto.KeyProvider;
import telrino.com.telrino.crypto.Logger;
import telrino.com.telrino.crypto.VibrationHelper;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;
import telrino.com.telrino.repository.PhoneNumber;
import telrino.com.telrino.repository.Repository;
import telrino.com.telrino.communication.messaging.WearMessenger;

/**
 * List of favourite contacts. A contact with one number is called from here, a contact with
 * several numbers opens NumbersActivity, and position 0 asks the phone to resync instead.
 */
public class ContactsActivity extends FreeUsersLoader {
    private String tag = "ContactsActivity";
    private List<FavoritesRepository> contacts;

    private WearableListView listView;
    private WearMessenger messenger;
    private Vibrator vibrator;
    private Repository numberResolver;
    private RefreshReceiver refreshReceiver;

    /**
     * Counterpart of hideList. It shows the list again after a refresh broadcast, then calls the
     * inherited load().
     */
    private void detachListener() {
        listView.setVisibility(View.VISIBLE);
        load();
    }


    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void a() {
    }

    private List<FavoritesRepository> loadContacts() {
        return FavoritesRepositoryImpl.getInstance().getContacts();
    }

    private String getDeviceId() {
        KeyProvider.getInstance();
        return KeyProvider.vendorName(this);
    }

    /**
     * Each call fetches a fresh list and builds a new adapter over it, so a refresh replaces both
     * together. Clicks index into the same list the adapter draws.
     */
    private void setupList() {
        contacts = loadContacts();
        listView = (WearableListView) findViewById(R.id.wearable_list);
        listView.setAdapter(new ContactsAdapter(this, contacts));
        listView.setClickListener(this);
    }

    /**
     * The instance is reused so that unregisterRefreshReceiver releases the same object. The
     * action string must match the check in RefreshReceiver.onReceive.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
        }
        IntentFilter filter = new IntentFilter("BROADCAST_REFRESH_CONTACTS");
        registerReceiver(refreshReceiver, filter);
    }

    private void hideList() {
        getKey();
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void a(WearableListView.p viewHolder) {
        int selectedPosition = viewHolder.k();
        VibrationHelper.vibrate(this, vibrator);

        // Position 0 hides the list and requests a sync. The list stays hidden until a refresh
        // broadcast arrives.
        if (selectedPosition == 0) {
            hideList();
            // Request contacts sync with phone
            messenger.sendMessage(this, "/SYNC_CONTACTS_PATH", "");
        } else {
            // Any other position is used directly as an index into contacts.
            FavoritesRepository c = contacts.get(selectedPosition);
            if (c.getNumbers().size() > 1) {
                Intent intent = new Intent(this, NumbersActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("CONTACTS_SER_KEY", c);
                intent.putExtras(b);
                // Request code 11 is matched in onActivityResult.
                startActivityForResult(intent, 11);
            } else {
                // This branch needs at least one number, because get(0) throws on an empty list.
                c.setSelectedNumber((PhoneNumber) c.getNumbers().get(0));
                String numberString = numberResolver.serialize(c);
                Logger.log(tag, c.toString());
                VibrationHelper.vibrate(this, vibrator);
                messenger.sendMessage(this, "/CALL_NUMBER_PATH", numberString);
                ConfirmationHelper.getInstance();
                ConfirmationHelper.show(this, "Call started");
                finishWithResult();
            }
        }
    }


    private void unregisterRefreshReceiver() {
        // Guarded for the case where no receiver was ever created.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(tag, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        // RESULT_OK from the child screen means a call was sent there, so this screen closes as
        // well.
        if (requestCode == 11
                || requestCode == 12
                || requestCode == 13
                || requestCode == 14) {
            if (RESULT_OK == resultCode) {
                finishWithResult();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_my);
        numberResolver = Repository.getInstance();
        String key = getDeviceId();
        Logger.log(tag, "************* Wearable Activity ***************** " + key);
        registerRefreshReceiver();
        messenger = new WearMessenger();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        setupList();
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

    private static final class ContactsAdapter
            extends WearableListView.f {
        private List<FavoritesRepository> contacts;

        private final LayoutInflater inflater;

        public ContactsAdapter(Context context, List<FavoritesRepository> c) {
            inflater = LayoutInflater.from(context);
            contacts = c;
        }

        @Override
        public int a() {
            return contacts.size();
        }

        @Override
        public WearableListView.p b(
                ViewGroup parent,
                int viewType) {
            return new ContactViewHolder(inflater.inflate(
                    R.layout.notif_preset_list_item,
                    null));
        }

        @Override
        public void b(WearableListView.p holder,
                                     int position) {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            contactHolder.label.setText(contacts.get(position).getName());
            holder.a.setTag(position);
        }

        public static class ContactViewHolder
                extends WearableListView.p {
            private TextView label;

            public ContactViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is rebuilt before it is shown again, so the newly synced contacts are what
            // becomes visible.
            if (intent.getAction().equals("BROADCAST_REFRESH_CONTACTS")) {
                setupList();
                detachListener();
            }
        }

    }
}
