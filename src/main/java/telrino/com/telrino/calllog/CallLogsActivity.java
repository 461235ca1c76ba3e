/*
 * Shows call log entries received as JSON and starts a call to the chosen entry. onCreate
 * registers a receiver, calls showWaiting and sends /SYNC_CALL_LOGS_PATH. The list is filled only
 * when a BROADCAST_REFRESH_CALL_LOGS intent arrives with its payload, which replaces callLogs,
 * sets the adapter and hides the waiting state. A tap wraps the chosen number in a single-entry
 * Contact list, sends it on /CALL_NUMBER_PATH, and finishes with RESULT_OK.
 */
package telrino.com.telrino.calllog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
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
import telrino.com.telrino.products.CallLog;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.services2.CallLogsJson;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class CallLogsActivity extends WearableListActivity {
    private WearableListView listView;
    private Vibrator vibrator;
    private SendMessageHelper messenger;
    private String tag = "CallLogsActivity";
    private List<CallLog> callLogs;
    private ProgressDialog progressDialog;
    private CallLogReceiver receiver;

    /**
     * Text colors per call type used by CallLogAdapter: red for missed, green for outgoing, blue
     * for incoming.
     */
    private static final int missedColor = Color.parseColor("#FF0000");
    private static final int outgoingColor = Color.parseColor("#008000");
    private static final int incomingColor = Color.parseColor("#0000FF");

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Retrieve the index of the clicked item:
        final int selectedPosition = viewHolder.getPosition();
        VibrationHelper.vibrateShort(this, vibrator);
        // The position indexes callLogs directly; clicks can only arrive after loadCallLogs has
        // set both the adapter and the click listener, so the list is non-null here.
        CallLog callLog = callLogs.get(selectedPosition);
        Contact entry = new Contact();
        PhoneNumber number = new PhoneNumber();
        number.setPhoneNumber(callLog.getNumber());
        entry.addPhoneNumber(number);
        entry.setNumberToCall(number);
        entry.setFirstName(number.getPhoneNumber()+"");
        // The contact is built from the number alone, with fixed marker strings in place of a
        // lookup key and display name, and the number is also used as the first name.
        entry.setLookupKey("NO_LOOKUP_KEY");
        entry.setDisplayName("NO_CONTACT_ID");
        // Serialised as a one-element list in the ContactsJson format.
        String favoriteString = new ContactsJson().toJson(Collections.singletonList(entry));
        DebugLog.logVerbose(tag, entry.toString());
        VibrationHelper.vibrateShort(this, vibrator);
        messenger.broadcastMessage(CallLogsActivity.this, "/CALL_NUMBER_PATH", favoriteString);

        ConfirmationHelper.show(CallLogsActivity.this, "Call started");
        // RESULT_OK lets an activity that started this one for a result react to the completed
        // call.
        finishWithResult();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        DebugLog.logVerbose(tag, "************* Wearable Activity ***************** " + loadPreference());
        // Registered before the sync request below is sent, so a reply broadcast cannot arrive
        // while no receiver is listening.
        registerCallLogReceiver();
        messenger = new SendMessageHelper();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        createProgressDialog();
        loadData();
        messenger.broadcastMessage(CallLogsActivity.this, "/SYNC_CALL_LOGS_PATH", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCallLogReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void loadData() {

        // Only shows the waiting state; the data itself arrives through CallLogReceiver.
        showWaiting();
    }


    private void loadCallLogs(String payload) {
        // Each refresh broadcast replaces callLogs and installs a new adapter instead of updating
        // the old one.
        callLogs = CallLogsJson.fromJson(payload);
        listView = findViewById(R.id.wearable_list);
        listView.setAdapter(new CallLogAdapter(this, callLogs));
        listView.setClickListener(this);
    }

    private void refresh(){
        hideWaiting();
    }


    private void finishWithResult() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private String loadPreference() {
        return DataStore.getInstance(this).getLoudSpeakerPreference();
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(CallLogsActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }

    private void registerCallLogReceiver() {
        if (receiver == null) {
            receiver = new CallLogReceiver();
        }
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        IntentFilter filter = new IntentFilter("BROADCAST_REFRESH_CALL_LOGS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterCallLogReceiver() {
        // receiver is set in onCreate, so this unregisters the instance registered there.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class CallLogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the only action in the filter; the payload comes from the CALL_LOGS_PAYLOAD
            // extra and is parsed before the waiting state is hidden.
            if (intent.getAction().equals("BROADCAST_REFRESH_CALL_LOGS")) {
                String payload = intent.getStringExtra("CALL_LOGS_PAYLOAD");
                loadCallLogs(payload);
                refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logVerbose(tag, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        // A child returning RESULT_OK for request code 11 makes this screen finish with RESULT_OK
        // as well, which passes the result up.
        if (requestCode == 11 && Activity.RESULT_OK == resultCode) {
            finishWithResult();
        }
    }

    private static final class CallLogAdapter extends WearableListView.Adapter {
        private final LayoutInflater inflater;
        private List<CallLog> entries;

        public static class CallLogViewHolder extends WearableListView.ViewHolder {
            private TextView label;

            public CallLogViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.name);

            }

        }

        public CallLogAdapter(Context context, List<CallLog> entries) {
            inflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            CallLogViewHolder itemHolder = (CallLogViewHolder) holder;
            TextView label = itemHolder.label;

            CallLog entry = entries.get(position);
            // getType must be non-null; a type other than these three leaves the label's current
            // text color as it is.
            if (entry.getType().equals("OUTGOING")) {
                label.setTextColor(outgoingColor);
            } else if (entry.getType().equals("INCOMING")) {
                label.setTextColor(incomingColor);
            } else if (entry.getType().equals("MISSED")) {
                label.setTextColor(missedColor);
            }
            // Each row has three lines: name, call type and date.
            label.setText(entry.getName() + "\n" + entry.getType() + "\n" + entry.getDate());
            itemHolder.itemView.setTag(position);

        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CallLogViewHolder(inflater.inflate(R.layout.call_logs_item, null));
        }
    }

}
