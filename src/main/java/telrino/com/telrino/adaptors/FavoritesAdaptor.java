/*
 * BaseAdapter that shows favorite contacts, each with a name, a photo and a highlighted background
 * when selected. getView reuses row views through a ViewHolder kept in the row's tag, sets the
 * name, then binds the photo through a per-contact cache. The first time a contact is seen, its
 * photo URI is looked up in the contacts provider and test-decoded, and the outcome, a URI or
 * none, is remembered so later binds skip the query. Selection lives on each Contact's clicked
 * flag, which setSelected, clearSelection and removeAt change before asking the list to redraw.
 */
package telrino.com.telrino.adaptors;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telrino.com.telrino.R;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.storage.CircleTransform;

public class FavoritesAdaptor extends BaseAdapter {

    private final Drawable noImageDrawable;
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Records the positions passed to setSelected; rows are colored from each Contact's clicked
     * flag, not from this map.
     */
    private Map<Integer, Boolean> selectedPositions = new HashMap<>();

    private Picasso imageLoader;
    /**
     * Keyed by Contact, so lookups depend on Contact's equals and hashCode; an entry with a null
     * URI means the lookup already failed.
     */
    private final Map<Contact, ContactPhoto> photoCache = new HashMap<>();

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView firstName;
        View inviteLayoutRow;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the three fields from itemView by id; getView keeps this holder in the row's
            // tag.
            ButterKnife.bind(this, itemView);
        }
    }

    private void showPlaceholder(ViewHolder holder, int position, Contact contact) {
        holder.image.setImageDrawable(noImageDrawable);
        // An empty ContactPhoto makes later binds show the placeholder without querying again.
        photoCache.put(contact, new ContactPhoto());
    }

    private void loadPhoto(ViewHolder holder, Uri uri, int position, Contact contact) {
        RequestCreator request = imageLoader.load(uri);
        // The CircleTransform is applied before Picasso sets the image into the row's ImageView,
        // and Picasso loads it asynchronously.
        request.transform(new CircleTransform());
        request.into(holder.image);
        photoCache.put(contact, new ContactPhoto(uri));
    }

    private void updateRowSelection(ViewHolder holder, View row, Contact contact) {
        if (row != null && contact != null) {
            // long_press_row marks a selected contact and white marks the rest; setting the flag
            // again to its current value leaves it unchanged.
            if (contact.isClicked()) {
                row.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.long_press_row));
                contact.setClicked(true);
            } else {
                contact.setClicked(false);
                row.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.white));
            }
        }
    }

    private class ContactPhoto {
        private Uri uri;

        public ContactPhoto() {

        }

        public ContactPhoto(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private void bindName(ViewHolder holder, View row, Contact contact, int position) {
        holder.firstName.setText(contact.getFirstName());
        bindPhoto(holder, contact, position);
    }

    private void bindPhoto(ViewHolder holder, Contact contact, int position) {
        Context context = holder.itemView.getContext();
        ContactPhoto photo = photoCache.get(contact);
        if (photo != null && photo.uri == null) {
            // we already tried to get the photo and it failed
            showPlaceholder(holder, position, contact);
        } else if (photo == null) {
            // it's a new contact so try to resolve their photo
            resolvePhoto(holder, contact, position, context);
        } else {
            // it's a familiar face pointing to a photo
            loadPhoto(holder, photo.getUri(), position, contact);
        }
    }

    private void resolvePhoto(ViewHolder holder, Contact contact, int position, Context context) {
        Uri contactPhotoUri = findContactPhotoUri(contact.getDisplayName(), context);
        if (contactPhotoUri != null) {
            // The bitmap only proves the URI can be read and decoded; it is discarded, and Picasso
            // loads the image again from the URI.
            Bitmap bitmap = loadBitmap(contactPhotoUri, context);
            if (bitmap != null) {
                // we found an image URI AND were able to resolve it into a bitmap
                loadPhoto(holder, contactPhotoUri, position, contact);
            } else {
                showPlaceholder(holder, position, contact);
            }
        } else {
            showPlaceholder(holder, position, contact);
        }
    }

    /**
     * Returns null when the provider gives no stream or anything throws; decodeStream also returns
     * null for data it cannot decode.
     */
    public Bitmap loadBitmap(Uri contactPhotoUri, Context context) {
        try {
            InputStream is = context.getContentResolver().openInputStream(contactPhotoUri);
            if (is == null) {
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }

    public void clearSelection() {
        // Replaces the map instead of clearing it, then resets every contact's flag so every row
        // repaints white.
        selectedPositions = new HashMap<>();
        for (Contact contact : contacts) {
            contact.setClicked(false);
        }
        notifyDataSetChanged();
    }

    public void setSelected(int index , boolean selected) {
        selectedPositions.put(index, selected);
        Contact contact = contacts.get(index);
        contact.setClicked(selected);
        notifyDataSetChanged();
    }

    /**
     * Unselects the contact at index and drops its cached photo so the next bind looks it up
     * again; remove(index) removes a map key, since index is boxed to Integer.
     */
    public void removeAt(int index) {
        selectedPositions.remove(index);
        Contact contact = contacts.get(index);
        contact.setClicked(false);
        photoCache.remove(contact);
        notifyDataSetChanged();
    }

    public void setContacts(List<Contact> contacts) {
        // The list is used as given and no redraw is requested; callers call notifyDataSetChanged
        // themselves.
        this.contacts = contacts;
    }

    public FavoritesAdaptor(Context context) {
        imageLoader = Picasso.with(context);
        noImageDrawable = context.getResources().getDrawable(R.drawable.no_image);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the contact.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Contact contact = contacts.get(position);
        ViewHolder holder;

        // A null row means there is no recycled view, so one is inflated and its holder stored in
        // the tag for reuse.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.contact_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        bindName(holder, row, contact, position);
        updateRowSelection(holder, row, contact);

        return row;
    }

    public Uri findContactPhotoUri(String contactId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    "contact_id=? AND mimetype=?",
                    new String[]{contactId, "vnd.android.cursor.item/photo"},
                    null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

}
