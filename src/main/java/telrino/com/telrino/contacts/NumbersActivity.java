/*
 * Lists the phone numbers of one contact received as JSON and sends a call request for the tapped
 * number. onCreate deserializes the contact stored under CONTACTS_SER_KEY, then setupList shows
 * one row per number. onClick records the chosen number, serializes the contact again, broadcasts
 * it on the call path and finishes with RESULT_OK. That result lets the caller's onActivityResult
 * close the caller too.
 */
package telrino.com.telrino.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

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

public class NumbersActivity extends WearableListActivity {
    private String tag = "NumbersActivity";

    /**
     * Must be set before setupList, since the adapter reads its numbers for the row count and the
     * labels.
     */
    private Contact contact;
    private WearableListView listView;
    private SendMessageHelper messenger;
    private Vibrator vibrator;
    private ContactsJson contactsJson;

    /**
     * Returns the stored value that onCreate logs.
     */
    private String getPreferenceValue() {
        return DataStore.getInstance(this).getLoudSpeakerPreference();
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Relies on contact already being deserialized in onCreate.
     */
    private void setupList() {
        listView = findViewById(R.id.wearable_list);
        listView.setAdapter(new NumbersAdapter(this, contact));
        listView.setClickListener(this);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Row positions map directly to indexes in getPhoneNumbers, in the same order the adapter
        // shows. Example: tapping row 1 calls the second number.
        int selectedPosition = viewHolder.getPosition();
        PhoneNumber num = contact.getPhoneNumbers().get(selectedPosition);
        contact.setNumberToCall(num);
        // Same one-element list form ContactsActivity sends for single-number contacts, so the
        // receiving side gets one format from both screens.
        String contactJson = contactsJson.toJson(Collections.singletonList(contact));
        DebugLog.logVerbose(tag, contact.toString());
        VibrationHelper.vibrateShort(this, vibrator);
        messenger.broadcastMessage(this, "/CALL_NUMBER_PATH", contactJson);
        ConfirmationHelper.show(this, "Call started");
        // RESULT_OK is what makes ContactsActivity finish as well when it handles request 11.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_my);
        contactsJson = new ContactsJson();
        String key = getPreferenceValue();
        DebugLog.logVerbose(tag, "************* Wearable Activity ***************** " + key);

        // The extra key must match the one ContactsActivity stores. If the extra is missing,
        // fromJson gives an empty list and get(0) throws.
        Intent intent = getIntent();
        // Deserialize the contact passed by ContactsActivity
        contact = contactsJson.fromJson(intent.getStringExtra("CONTACTS_SER_KEY")).get(0);
        messenger = new SendMessageHelper();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        setupList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One row per phone number of the single contact, each labelled with the raw number string.
     */
    private static final class NumbersAdapter
            extends WearableListView.Adapter {
        private Contact contact;

        private final LayoutInflater inflater;

        public NumbersAdapter(Context context, Contact c) {
            inflater = LayoutInflater.from(context);
            contact = c;
        }

        @Override
        public int getItemCount() {
            return contact.getPhoneNumbers().size();
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            return new NumbersViewHolder(inflater.inflate(R.layout.notif_preset_list_item, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder,
                                     int position) {
            NumbersViewHolder numberViewHolder = (NumbersViewHolder) holder;
            numberViewHolder.label.setText(contact.getPhoneNumbers().get(position).getPhoneNumber());
            // Stores the row position on the item view.
            holder.itemView.setTag(position);
        }

        public static class NumbersViewHolder
                extends WearableListView.ViewHolder {
            private TextView label;

            public NumbersViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.name);
            }
        }
    }
}
