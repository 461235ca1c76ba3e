package telrino.com.telrino.ui.contract;

import java.util.List;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;

/**
 * Favorites screen contract adding the item list, options, list/empty views and change results to
 * the BaseView hooks.
 */
public interface SpeakerView extends BaseView {
    String getRemoveConfirmationTitle(int count);

    void onContactAlreadyAdded();

    void onFavoritesUpdated();

    void showListView();

    void showItems(List<Contact> contacts);

    void showOptions(String title, List<Favorite> favorites);

    void showEmptyView();

    void refresh();
}
