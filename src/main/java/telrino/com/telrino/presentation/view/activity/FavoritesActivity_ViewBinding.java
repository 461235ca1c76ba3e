/*
 * Looks up FavoritesActivity's views in a source view, assigns them to its package-visible fields,
 * and wires the fab's click to addContact. unbind nulls those fields and detaches the click
 * listener. It may run once, and a second call throws.
 */
package telrino.com.telrino.presentation.view.activity;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import telrino.com.telrino.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
  private FavoritesActivity target;

  /**
   * Kept separately so unbind can remove the click listener after the target's fab field has been
   * nulled.
   */
  private View fabView;

  public FavoritesActivity_ViewBinding(final FavoritesActivity target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw if the id is absent, and the quoted text
    // names the field in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.contact_list_view, "field 'listView'", ListView.class);
    target.noFavLinLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'noFavLinLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'addContact'");
    target.fab = view;
    fabView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addContact();
      }
    });
    target.spinner = Utils.findRequiredView(source, R.id.progress_bar, "field 'spinner'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    FavoritesActivity target = this.target;
    // target doubles as the bound flag. Once unbind has nulled it, another call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.noFavLinLayout = null;
    target.fab = null;
    target.spinner = null;
    target.mToolbar = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
