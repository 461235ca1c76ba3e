/*
 * Shows the stored contacts in a wearable list and turns a tap into either a sync request or a
 * call request sent as a message. onCreate loads the contacts from DataStore, registers a receiver
 * for the refresh broadcast and builds the list. A tap on position 0 hides the list and asks for a
 * sync, and the receiver rebuilds and shows the list again when the refresh action arrives. A
 * contact with several numbers is handed as JSON to NumbersActivity under request 11, and an OK
 * result from that screen finishes this one too.
 */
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

import java.util.Collections;
import java.util.List;

import telrino.com.telrino.WearableListActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class ContactsActivity extends WearableListActivity {
    private String tag = "ContactsActivity";
    /**
     * Shared by the adapter and onClick: tapped positions index straight into this list, so
     * setupList replaces it and the adapter together to keep them aligned.
     */
    private List<Contact> contacts;

    private WearableListView listView;
    private SendMessageHelper messenger;
    private Vibrator vibrator;
    private ContactsJson contactsJson;
    private RefreshReceiver refreshReceiver;

    /**
     * Counterpart of hideList. It shows the list again after a refresh broadcast and hides the wait
     * indicator.
     */
    private void showList() {
        listView.setVisibility(View.VISIBLE);
        hideWaiting();
    }


    /**
     * Reports RESULT_OK with an empty intent so that a screen which started this one for a result
     * can close as well.
     */
    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    private List<Contact> loadContacts() {
        return DataStore.getInstance(this).getContacts();
    }

    private String getPreferenceValue() {
        return DataStore.getInstance(this).getLoudSpeakerPreference();
    }

    /**
     * Reloads from DataStore on every call, both at creation and on each refresh broadcast, and
     * attaches a new adapter so the rows match the freshly loaded list.
     */
    private void setupList() {
        contacts = loadContacts();
        listView = findViewById(R.id.wearable_list);
        listView.setAdapter(new ContactsAdapter(this, contacts));
        listView.setClickListener(this);
    }

    /**
     * The receiver is created once and then reused, so unregisterRefreshReceiver removes the same
     * instance that was registered.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
        }
        // This action string must equal the one checked in RefreshReceiver.onReceive and the one
        // the sender broadcasts, or the refresh is never seen.
        IntentFilter filter = new IntentFilter("BROADCAST_REFRESH_CONTACTS");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Shows the wait indicator while a sync is pending. The list stays invisible until the refresh
     * broadcast calls showList.
     */
    private void hideList() {
        showWaiting();
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        int selectedPosition = viewHolder.getPosition();
        // Vibrates on every tap. The single-number branch below vibrates a second time before
        // sending.
        VibrationHelper.vibrateShort(this, vibrator);

        // Position 0 always means sync, even though the adapter binds contacts.get(0) to that row,
        // so the first contact is never called from here.
        if (selectedPosition == 0) {
            hideList();
            // Request contacts sync with phone
            messenger.broadcastMessage(this, "/SYNC_CONTACTS_PATH", "");
        } else {
            Contact c = contacts.get(selectedPosition);
            // Example: a contact with 2 numbers opens the chooser, while one with 1 number is
            // called directly with get(0). A contact with no numbers makes get(0) throw
            // IndexOutOfBoundsException.
            if (c.getPhoneNumbers().size() > 1) {
                Intent intent = new Intent(this, NumbersActivity.class);
                Bundle b = new Bundle();
                // The contact travels as a one-element JSON list under this key. NumbersActivity
                // reads the same key and takes element 0.
                b.putString("CONTACTS_SER_KEY", contactsJson.toJson(Collections.singletonList(c)));
                intent.putExtras(b);
                // Request code 11 is one of the codes onActivityResult accepts for closing this
                // screen.
                startActivityForResult(intent, 11);
            } else {
                c.setNumberToCall(c.getPhoneNumbers().get(0));
                String contactJson = contactsJson.toJson(Collections.singletonList(c));
                DebugLog.logVerbose(tag, c.toString());
                VibrationHelper.vibrateShort(this, vibrator);
                // The call request carries the whole contact with its chosen number, serialized in
                // the same one-element list form used for NumbersActivity.
                messenger.broadcastMessage(this, "/CALL_NUMBER_PATH", contactJson);
                ConfirmationHelper.show(this, "Call started");
                finishWithResult();
            }
        }
    }


    /**
     * Only unregisters a receiver that was actually created.
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logVerbose(tag, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        // Any of the codes 11 to 14 closes this screen on RESULT_OK. A cancelled or other result
        // leaves the list open so the user can choose again.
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
        // Must exist before any tap, because onClick serializes with it.
        contactsJson = new ContactsJson();
        // The preference value is only logged here.
        String key = getPreferenceValue();
        DebugLog.logVerbose(tag, "************* Wearable Activity ***************** " + key);
        // Paired with unregisterRefreshReceiver in onDestroy, so the receiver lives as long as the
        // activity.
        registerRefreshReceiver();
        messenger = new SendMessageHelper();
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

    /**
     * Binds each contact's first name to one row. It keeps the list reference it was given, which
     * is why setupList builds a new adapter whenever the list is reloaded.
     */
    private static final class ContactsAdapter
            extends WearableListView.Adapter {
        private List<Contact> contacts;

        private final LayoutInflater inflater;

        public ContactsAdapter(Context context, List<Contact> c) {
            inflater = LayoutInflater.from(context);
            contacts = c;
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(
                ViewGroup parent,
                int viewType) {
            return new ContactViewHolder(inflater.inflate(
                    R.layout.notif_preset_list_item,
                    null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            contactHolder.label.setText(contacts.get(position).getFirstName());
            // Stores the row position on the item view.
            holder.itemView.setTag(position);
        }

        public static class ContactViewHolder
                extends WearableListView.ViewHolder {
            private TextView label;

            public ContactViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * An inner class so that it can call setupList and showList on this activity. Reloading before
     * showing ends the wait begun by hideList.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_REFRESH_CONTACTS")) {
                setupList();
                showList();
            }
        }

    }
}
