package telrino.com.telrino.presentation.view.activity;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import telrino.com.telrino.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
  public FavoritesActivity_ViewBinding(final FavoritesActivity target, View source) {
    target.listView = c_2.b(source, R.id.contact_list_view, "field 'listView'", ListView.class);
    target.noFavLinLayout = c_2.a(source, R.id.empty_layout, "field 'noFavLinLayout'");
    View view;
    view = c_2.a(source, R.id.fab, "field 'fab' and method 'addContact'");
    target.fab = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.addContact();
      }
    });
    target.spinner = c_2.a(source, R.id.progress_bar, "field 'spinner'");
    target.mToolbar = c_2.b(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }
}
