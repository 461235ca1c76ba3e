package telrino.com.telrino.adaptors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import telrino.com.telrino.R;

public class FavoritesAdaptor$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Each layout id maps to one holder field. The quoted names only identify the field in error
   * messages.
   */
  public FavoritesAdaptor$ViewHolder_ViewBinding(final FavoritesAdaptor.ViewHolder target, View source) {
    target.image = Utils.b(source, R.id.contact_item_avatar, "field \'image\'", ImageView.class);
    target.firstName = Utils.b(source, R.id.contact_item_first_name, "field \'firstName\'", TextView.class);
    target.inviteLayoutRow = Utils.findRequiredView(source, R.id.layout_contact_row, "field \'inviteLayoutRow\'");
  }
}
