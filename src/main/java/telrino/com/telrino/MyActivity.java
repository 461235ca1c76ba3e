/*
 * Builds a wearable list whose rows either store a loud speaker choice or open another screen.
 * setupList picks the row labels from the extended-mode flag, and highlightCurrentOption scrolls
 * to the row for the stored value. onClick maps the clicked index back to an action using the same
 * flag. After a speaker choice is saved, the value read back from DataStore is sent on the
 * /PREFERENCE path, a confirmation is shown and the activity finishes. Dialler, contacts and
 * favorites are started for a result, so a successful return from them closes this screen as well.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import telrino.com.telrino.contacts.ContactsActivity;
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.dialler.DiallerActivity;
import telrino.com.telrino.favorites.FavoritesListActivity;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

/**
 * Preference screen for the loud speaker setting. Which option array is shown, and how a clicked
 * index is read, both depend on DataStore.isExtendedMode.
 */
public class MyActivity extends WearableListActivity {
    /**
     * Row labels in display order; onClick and highlightCurrentOption hard-code these indices, so
     * reordering or inserting an entry means updating both switches.
     */
    public static final String[] basicOptions = {"Ask me first", "Speaker On", "Speaker Off", "About"};
    /**
     * The three navigation rows come first here, so each speaker option sits three places later
     * than in basicOptions: Speaker On is index 1 there and 4 here.
     */
    public static final String[] allOptions = {"* Dialler *", "* Contacts *", "* Favorites *", "Ask me first", "Speaker On", "Speaker Off", "About"};
    private WearableListView listView;
    private Vibrator vibrator;
    private SendMessageHelper messenger;
    private String tag = "MyActivity";

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Retrieve the index of the clicked item:
        final int selectedPosition = viewHolder.getPosition();
        VibrationHelper.vibrateShort(this, vibrator);
        // Assigned on every branch that reaches the broadcast below; branches that open another
        // screen return early and skip the broadcast, the confirmation and finish.
        String checked;

        // The mode is read again at click time and has to match the one setupList used, otherwise
        // the index is mapped against the wrong array.
        if (!isExtendedMode()) {
            switch (selectedPosition) {
                case 0:
                    savePreference("LOUD_SPEAKER_ASK_FIRST");
                    checked = "Ask me first";
                    break;
                case 1:
                    savePreference("LOUD_SPEAKER_ON");
                    checked = "Speaker On";
                    break;
                case 2:
                    savePreference("LOUD_SPEAKER_OFF");
                    checked = "Speaker Off";
                    break;
                case 3:
                    openAbout();
                    return;
                default:
                    return;
            }
        } else {
            switch (selectedPosition) {
                case 0:
                    openDialler();
                    return;
                case 1:
                    openContacts();
                    return;
                // favorites
                case 2:
                    openFavorites();
                    return;
                case 3:
                    checked = "Ask me first";
                    savePreference("LOUD_SPEAKER_ASK_FIRST");
                    break;
                case 4:
                    checked = "Speaker On";
                    savePreference("LOUD_SPEAKER_ON");
                    break;
                case 5:
                    checked = "Speaker Off";
                    savePreference("LOUD_SPEAKER_OFF");
                    break;
                case 6:
                    openAbout();
                    return;
                default:
                    return;
            }
        }
        // Sends the value read back from DataStore rather than the local label, so the payload is
        // whatever savePreference just stored, e.g. LOUD_SPEAKER_ON after a tap on Speaker On.
        messenger.broadcastMessage(MyActivity.this, "/PREFERENCE", getPreferenceValue());

        ConfirmationHelper.show(MyActivity.this, checked);
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        DebugLog.logVerbose(tag, "************* Wearable Activity ***************** " + getPreferenceValue());

        messenger = new SendMessageHelper();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        setupList();
        // Must run after setupList, because it scrolls the layout manager of the list view that
        // setupList assigns.
        highlightCurrentOption();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void setupList() {
        listView = findViewById(R.id.wearable_list);
        listView.setAdapter(isExtendedMode() ? new OptionAdapter(this, allOptions) : new OptionAdapter(this, basicOptions));
        listView.setClickListener(this);
    }

    private String getPreferenceValue() {
        return DataStore.getInstance(this).getLoudSpeakerPreference();
    }

    private void savePreference(String preference) {
        DataStore.getInstance(this).setLoudSpeakerPreference(preference);
    }

    private boolean isExtendedMode() {
        return DataStore.getInstance(this).isExtendedMode();
    }

    private void openDialler() {
        Intent intent = new Intent(this, DiallerActivity.class);
        startActivityForResult(intent, 12);
    }

    private void openContacts() {
        Intent intent = new Intent(this, ContactsActivity.class);
        startActivityForResult(intent, 10);
    }

    private void openFavorites() {
        Intent intent = new Intent(this, FavoritesListActivity.class);
        startActivityForResult(intent, 13);
    }

    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Reverses onClick's mapping, turning the stored value into a row index; the value must be
     * non-null, since a switch on a null String throws NullPointerException.
     */
    private void highlightCurrentOption() {
        String option = getPreferenceValue();
        int pos;
        if (!isExtendedMode()) {
            switch (option) {
                case "LOUD_SPEAKER_ASK_FIRST":
                    pos = 0;
                    break;
                case "LOUD_SPEAKER_ON":
                    pos = 1;
                    break;
                case "LOUD_SPEAKER_OFF":
                    pos = 2;
                    break;
                default:
                    pos = 0;
                    break;
            }
            listView.getLayoutManager().scrollToPosition(pos);
        } else {
            switch (option) {
                case "LOUD_SPEAKER_ASK_FIRST":
                    pos = 3;
                    break;
                case "LOUD_SPEAKER_ON":
                    pos = 4;
                    break;
                case "LOUD_SPEAKER_OFF":
                    pos = 5;
                    break;
                // In extended mode row 0 is the Dialler entry, so an unrecognised value lands
                // there instead of on a speaker option.
                default:
                    pos = 0;
                    break;
            }
            listView.getLayoutManager().scrollToPosition(pos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logVerbose(tag, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
        // Codes 10, 12 and 13 are the ones used by openContacts, openDialler and openFavorites, so
        // when one of those screens returns RESULT_OK this one finishes too; About is started
        // without a result and never arrives here.
        if ((requestCode == 10 || requestCode == 12 || requestCode == 13 || requestCode == 14) && Activity.RESULT_OK == resultCode) {
            finish();
        }
    }


    private static final class OptionAdapter extends WearableListView.Adapter {
        private final LayoutInflater inflater;
        private String[] items;

        public static class OptionViewHolder extends WearableListView.ViewHolder {
            private TextView label;

            public OptionViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.name);
            }
        }

        public OptionAdapter(Context context, String[] types) {
            inflater = LayoutInflater.from(context);
            this.items = types;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            OptionViewHolder itemHolder = (OptionViewHolder) holder;
            TextView label = itemHolder.label;
            label.setText(items[position]);
            itemHolder.itemView.setTag(position);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_ attributes on the row layout's root are
            // not applied against the list.
            return new OptionViewHolder(inflater.inflate(R.layout.notif_preset_list_item, null));
        }
    }
}
