/*
 * Shows the favourite contacts that ContactManager loads and blocks the screen with a progress
 * dialog while work is pending. onCreate binds the views, wires the buttons and starts the first
 * load. The activity passes itself to ContactManager as both observer and load listener, and each
 * callback that changes views posts its work with runOnUiThread. Picking a phone entry returns
 * through onActivityResult, which reads the entry's lookup key and hands a new ContactInfo to
 * ContactManager. The dialog is shown before each request and hidden on load, failure or a false
 * loading flag.
 */
package telrino.com.telrino.favorites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import telrino.com.telrino.R;
import telrino.com.telrino.adapters.ContactAdapter;
import telrino.com.telrino.model.contacts.ContactInfo;
import telrino.com.telrino.listeners.ContactsLoadListener;
import telrino.com.telrino.listeners.ContactsObserver;
import telrino.com.telrino.managers.ContactManager;

public class FavoritesActivity extends Activity implements ContactsObserver, ContactsLoadListener {
	
	/**
	 * The dialog cannot be cancelled, so it stays up until one of the callbacks dismisses it.
	 */
	private ProgressDialog progressDialog;
	ListView contactListView;
	ContactAdapter contactAdapter;
	LinearLayout emptyView;

    /**
     * Holds the list from the latest onContactsLoaded call, which the posted runnable reads later.
     */
    List contacts;
	private Button addButton;
	private Button removeButton;

	/**
	 * The progress shown in onActivityResult stays visible until a ContactManager callback
	 * dismisses it.
	 */
	private void handleActivityResult(int requestCode, Intent data){
		final ContactInfo cI = readContact(requestCode, data);
		ContactManager.getInstance().addContact(cI, this);
	}

    /**
     * This must run before setClickListeners and loadContacts, because both use the fields set
     * here.
     */
    private void bindViews() {
        addButton = (Button) findViewById(R.id.add_contact);
        removeButton = (Button) findViewById(R.id.remove_contact);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        contactListView = (ListView) findViewById(R.id.contact_list_view);
        emptyView = (LinearLayout)findViewById(R.id.empty_favorites_view);
    }

    private void setClickListeners()
    {
        // The picker lists phone rows, so the returned URI points at a single phone entry, which
        // readContact then queries.
        addButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Run the contact picker to get the contact ID.
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                );
                // 31413 is the request code checked in onActivityResult
                startActivityForResult( contactPickerIntent, 31413 );
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The dialog is shown before the request so that whichever callback arrives first can dismiss
     * it.
     */
    private void loadContacts() {
        showProgress();
        ContactManager.getInstance().loadContacts(this, this);
    }

    final void dismissProgress() {
        progressDialog.cancel();
    }

    private void showProgress() {
        // The guard keeps repeated calls, such as onLoadingChanged(true) right after loadContacts,
        // from showing the dialog again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    final void refreshContacts() {
        // The dialog is hidden here, and loadContacts shows it again straight away.
        dismissProgress();
        loadContacts();
    }

    final void cancelLoading() {
        ContactManager.getInstance().cancelLoading(this);
    }

    /**
     * Asks the picked URI for the display name, number and lookup key, but only the lookup key
     * goes into the returned ContactInfo. The requestCode argument is not read.
     */
    public ContactInfo readContact( int requestCode, Intent data ) {

        Uri uri = data.getData();
        // Build basic query
        String information_to_request[] = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.LOOKUP_KEY
        };

        // Contain the information to process return result from Contacts List
        Cursor cursor = getContentResolver().query(uri, information_to_request, null, null, null);

        // Only the first row of the result is read.
        cursor.moveToFirst();
        // Retrieve contact info and returns result
        String lookup =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        cursor.close();
        return new ContactInfo(lookup);
    }

    @Override
    public void onContactsCleared() {
    }

    @Override
    public void onContactsLoaded(List contacts) {
        this.contacts = contacts;
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // An empty list hides the list view and shows the empty_favorites_view layout
                // instead. Otherwise a new adapter is built over the list on every load.
                if(FavoritesActivity.this.contacts.isEmpty()) {
                    contactListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    contactListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
            	    // Once the contacts have actually been loaded, instantiate new contact adapter.
                    contactAdapter = new ContactAdapter(FavoritesActivity.this, FavoritesActivity.this.contacts);
                    contactListView.setAdapter(contactAdapter);
                	contactAdapter.notifyDataSetChanged();
                }
                // The dialog is dismissed on both branches.
                dismissProgress();
            }
        });
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag drives the dialog directly: false hides it, and true shows it if it is
                // not already showing.
                if (!isLoading) {
                    dismissProgress();
                } else {
                    showProgress();
                }
            }
        });
    }

    @Override
    public void onContactsUpdated() {
    }

    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed load shows a long toast and also dismisses the dialog, because the
                // dialog cannot be closed by the user.
                Toast.makeText(FavoritesActivity.this.getApplicationContext(), R.string.contact_load_failed, Toast.LENGTH_LONG).show();
                dismissProgress();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retrive data from the contact list
        if ( resultCode == Activity.RESULT_OK ) {
        	// Only results for the picker's request code 31413 are handled. A cancelled pick never
        	// reaches this point, so it shows no progress.
        	if(requestCode == 31413) {
        		showProgress();
                handleActivityResult(resultCode, data);
        	}
        }
    }

    @Override
    public void onCreate( Bundle savedInstance ) {
        super.onCreate( savedInstance );

        // The layout must be set before bindViews, because findViewById searches this content
        // view.
        setContentView(R.layout.contacts_list);

        bindViews();
        setClickListeners();
        loadContacts();
    }

}
