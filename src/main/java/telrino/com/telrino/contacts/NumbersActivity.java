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

import telrino.com.telrino.FreeUsersLoader;
import telrino.com.telrino.R;
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.crypto.KeyProvider;
import telrino.com.telrino.crypto.Logger;
import telrino.com.telrino.crypto.VibrationHelper;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.PhoneNumber;
import telrino.com.telrino.repository.Repository;
import telrino.com.telrino.communication.messaging.WearMessenger;

/**
 * Second step for contacts with several numbers. It lists them, sends a call for the chosen one
 * and returns RESULT_OK to ContactsActivity.
 */
public class NumbersActivity extends FreeUsersLoader {
    private String tag = "NumbersActivity";

    private FavoritesRepository contact;
    private WearableListView listView;
    private WearMessenger messenger;
    private Vibrator vibrator;
    private Repository numberResolver;

    /**
     * Returns the KeyProvider value that onCreate logs. Nothing is detached here.
     */
    private String detachListener() {
        KeyProvider.getInstance();
        return KeyProvider.vendorName(this);
    }

    @Override
    public void a() {
    }

    private void setupList() {
        listView = (WearableListView) findViewById(R.id.wearable_list);
        listView.setAdapter(new NumbersAdapter(this, contact));
        listView.setClickListener(this);
    }

    @Override
    public void a(WearableListView.p viewHolder) {
        int selectedPosition = viewHolder.k();
        // The position indexes getNumbers() in the same order NumbersAdapter renders the rows.
        PhoneNumber num = (PhoneNumber) contact.getNumbers().get(selectedPosition);
        contact.setSelectedNumber(num);
        String numberString = numberResolver.serialize(contact);
        Logger.log(tag, contact.toString());
        VibrationHelper.vibrate(this, vibrator);
        messenger.sendMessage(this, "/CALL_NUMBER_PATH", numberString);
        ConfirmationHelper.getInstance();
        ConfirmationHelper.show(this, "Call started");
        // RESULT_OK is what makes ContactsActivity finish too. Without it the user would land back
        // on the contact list.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.activity_my);
        numberResolver = Repository.getInstance();
        String key = detachListener();
        Logger.log(tag, "************* Wearable Activity ***************** " + key);

        // The extra key must match the one ContactsActivity stores. If the extra is missing,
        // contact stays null, and the adapter built in setupList reads its numbers.
        Intent intent = getIntent();
        // Deserialize the contact passed by ContactsActivity
        contact = (FavoritesRepository) intent.getSerializableExtra("CONTACTS_SER_KEY");
        messenger = new WearMessenger();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // setupList must run after contact is assigned, because the adapter keeps the reference it
        // is given.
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

    private static final class NumbersAdapter
            extends WearableListView.f {
        private FavoritesRepository contact;

        private final LayoutInflater inflater;

        public NumbersAdapter(Context context, FavoritesRepository c) {
            inflater = LayoutInflater.from(context);
            contact = c;
        }

        @Override
        public int a() {
            // One row per stored number.
            return contact.getNumbers().size();
        }

        @Override
        public WearableListView.p b(ViewGroup parent,
                                                      int viewType) {
            return new NumbersViewHolder(inflater.inflate(R.layout.notif_preset_list_item, null));
        }

        @Override
        public void b(WearableListView.p holder,
                                     int position) {
            NumbersViewHolder numberViewHolder = (NumbersViewHolder) holder;
            numberViewHolder.label.setText(((PhoneNumber) contact.getNumbers().get(position)).getNumber());
            holder.a.setTag(position);
        }

        public static class NumbersViewHolder
                extends WearableListView.p {
            private TextView label;

            public NumbersViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.name);
            }
        }
    }
}
