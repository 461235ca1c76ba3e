/*
 * Screen that lists favorite contacts through a presenter and lets the user add a favorite from
 * the system contact picker or remove several at once. A picked contact's lookup key is read from
 * the picker's result and handed to the presenter, and the presenter's callbacks refresh the
 * wearable and reload the list. Long-press selection runs in a modal action mode. The delete
 * action stores that mode, a confirmation dialog removes the favorites, and finishing the mode
 * clears the selection and restores the toolbar color. The views are filled by ButterKnife, so
 * bind must run before any setup touches them.
 */
package telrino.com.telrino.presentation.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.R;
import telrino.com.telrino.adaptors.FavoritesAdaptor;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.listener.BaseListener;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.ui.presenter.FavoritesPresenter;
import telrino.com.telrino.ui.contract.SpeakerView;

public class FavoritesActivity extends BaseProgressActivity implements BaseListener, SpeakerView {

    ListView listView;
    View fab;
    View noFavLinLayout;
    View spinner;
    /**
     * Set when the delete action is tapped so the confirmation dialog's OK handler can finish the
     * same action mode, and null before that.
     */
    private ActionMode actionMode;
    /**
     * The list currently shown. showItems replaces it, and confirmRemoveSelected hands it to the
     * presenter.
     */
    private List<Contact> contacts;

    private FavoritesPresenter presenter;
    private FavoritesAdaptor adapter;
    Toolbar mToolbar;

    /**
     * Starts the adapter on an empty list so the ListView has an adapter before the presenter
     * delivers any data.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contacts = new ArrayList<>(0);
        adapter = new FavoritesAdaptor(this);
        adapter.setContacts(contacts);
        listView.setAdapter(adapter);
    }

    private void loadFavorites() {
        presenter.loadContacts();
    }

    private void refreshWearable() {
       presenter.refreshWearableContacts();
    }

    private void reloadFavorites() {
        loadFavorites();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);

        // With no action bar installed there is nothing to style, so the title and up-arrow setup
        // is skipped.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.favorites);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_up_btn);
        // SRC_ATOP keeps the arrow's shape and replaces its pixels with white.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Reached only from onActivityResult after the request code and RESULT_OK have both matched.
     */
    private void handleContactPicked(int resultCode, Intent data) {
        Favorite favorite = readContact(resultCode, data);
        presenter.addFavorite(favorite);
    }

    @Override
    public void initPresenter() {
        this.presenter = new FavoritesPresenter(this);
    }

    /**
     * Hands the whole displayed list to the presenter, not only the checked rows.
     */
    public void confirmRemoveSelected() {
        presenter.confirmRemoveFavorites(contacts);
    }

    public void resetToolbarColor() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
    }

    /**
     * A count of 1 uses the string resource. Any other count, including 0, builds the plural text,
     * so 3 gives "Remove 3 favorites?".
     */
    @Override
    public String getRemoveConfirmationTitle(int count) {
        if (count == 1) {
            return getString(R.string.remove_favourite);
        } else {
            return "Remove " + count + " favorites?";
        }
    }

    /**
     * Expects an intent whose data URI points at a phone row, which the picker returns because
     * addContact restricts it to the phone content type. Name, number and lookup key are
     * projected, but only the lookup key goes into the Favorite, and resultCode is not read here.
     */
    public Favorite readContact(int resultCode, Intent data) {

        Uri contactData = data.getData();

        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};

        Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
        // The return value of moveToFirst is not checked, so an empty result would make the
        // following getString throw.
        cursor.moveToFirst();

        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
        // The cursor is closed as soon as the key is read so it is not held while the Favorite is
        // built.
        cursor.close();

        return new Favorite(lookupKey);
    }

    @Override
    public void showMessage(String message) {}

    /**
     * The OK button removes the given favorites and then finishes the stored action mode, which
     * triggers onDestroyActionMode. Cancel only dismisses the dialog and leaves the action mode
     * open.
     */
    @Override
    public void showOptions(String message, final List<Favorite> favorites) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.removeFavorites(favorites);
                // actionMode is assigned in onActionItemClicked just before the confirmation is
                // requested, so it is set when this dialog comes from the delete action.
                actionMode.finish();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.create().show();
    }

    @Override
    public void showItems(List<Contact> contacts) {
        // Each call replaces the list and the adapter data and installs new selection and click
        // listeners, so the newest listener's checkedCount starts again at 0.
        this.contacts = contacts;
        adapter.setContacts(contacts);
        adapter.notifyDataSetChanged();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        // The multi-choice mode listener needs API 11. Below that, no contextual selection is set
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                // Counts checked rows for the action mode title. It is reset when the mode is
                // created and when delete is tapped.
                private int checkedCount = 0;

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {
                    if (checked) {
                        checkedCount++;
                        adapter.setSelected(position, checked);
                        // Only the 0 to 1 transition recolors the toolbar. Further checks leave it
                        // as it is.
                        if (checkedCount == 1) {
                            setToolbarColor(R.color.accent);
                        }

                    } else {
                        checkedCount--;
                        adapter.removeAt(position);
                    }
                    // For example, two checks followed by one uncheck give "1 selected".
                    mode.setTitle(checkedCount + " selected");
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.item_delete) {
                        // The count is cleared before confirming, and the mode is kept so the
                        // dialog can finish it after removal.
                        checkedCount = 0;
                        FavoritesActivity.this.actionMode = mode;
                        confirmRemoveSelected();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    checkedCount = 0;
                    // Inflates the context menu that holds item_delete, which is the only item
                    // onActionItemClicked handles.
                    mode.getMenuInflater().inflate(R.menu.fav_list_item_context, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs however the mode ends, whether by the OK button or by dismissing it:
                    // selection is cleared and the toolbar returns to the primary color.
                    adapter.clearSelection();
                    resetToolbarColor();
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(FavoritesActivity.this, "dsadasds", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Triggered by the fab click wired in the binding class. The request code passed here must
     * equal the one checked in onActivityResult.
     */
    public void addContact() {
        final Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, 31413);
    }

    @Override
    public void hideLoading() {
        spinner.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        spinner.setVisibility(View.VISIBLE);
    }

    public void setToolbarColor(int color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
    }

    @Override
    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        noFavLinLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContactAlreadyAdded() {
        Toast.makeText(this, getString(R.string.contact_lready_added), Toast.LENGTH_SHORT).show();
        // The list is reloaded even though nothing was added.
        reloadFavorites();
    }

    @Override
    public void onFavoritesUpdated() {
        // The wearable is refreshed before the list reloads. refresh() follows the same order.
        refreshWearable();
        reloadFavorites();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31413 && resultCode == RESULT_OK) {
            handleContactPicked(resultCode, data);
        }

    }

    /**
     * super.onCreate builds the progress dialog and the presenter first, so the presenter exists
     * when loadFavorites runs. ButterKnife.bind must come before setupToolbar and setupList
     * because they use mToolbar and listView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_list);
        ButterKnife.bind(this);
        setupToolbar();
        setupList();
        loadFavorites();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, but the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showListView() {
        listView.setVisibility(View.VISIBLE);
        noFavLinLayout.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        refreshWearable();
        reloadFavorites();
    }
}
