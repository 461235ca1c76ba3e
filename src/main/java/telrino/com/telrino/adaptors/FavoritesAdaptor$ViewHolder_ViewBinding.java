/*
 * Binds the three FavoritesAdaptor.ViewHolder view fields to views in a row and clears them on
 * unbind. The constructor finds each view by id in the source view and fails if a required view is
 * missing or of the wrong type; unbind nulls the fields and may run only once.
 */
package telrino.com.telrino.adaptors;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import telrino.com.telrino.R;

public class FavoritesAdaptor$ViewHolder_ViewBinding implements Unbinder {
  private FavoritesAdaptor.ViewHolder target;

  public FavoritesAdaptor$ViewHolder_ViewBinding(final FavoritesAdaptor.ViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.contact_item_avatar, "field \'image\'", ImageView.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.contact_item_first_name, "field \'firstName\'", TextView.class);
    target.inviteLayoutRow = Utils.findRequiredView(source, R.id.layout_contact_row, "field \'inviteLayoutRow\'");
  }

  @Override
  public void unbind() {
    FavoritesAdaptor.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.firstName = null;
    target.inviteLayoutRow = null;
  }
}
