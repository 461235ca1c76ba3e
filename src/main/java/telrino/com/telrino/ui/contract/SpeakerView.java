package telrino.com.telrino.ui.contract;

import java.util.List;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;

/**
 * View contract adding item list, options, progress, empty and error states to the BaseView hooks.
 */
public interface SpeakerView extends BaseView {
    String getItemName(int position);

    void hideProgress();

    void showEmpty();

    void showError();

    void showItems(List<Contact> contacts);

    void showOptions(String title, List<Favorite> favorites);

    void showProgress();

    void refresh();
}
