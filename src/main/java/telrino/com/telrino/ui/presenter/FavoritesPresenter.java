/*
 * Drives a favorites screen: each public action calls one of four use-case objects and reports
 * back to the SpeakerView through a subscriber. Loading, adding and removing first show a loading
 * indicator, and each of their subscribers hides it both on error and on its result or completion.
 * refreshWearableContacts runs without the indicator and only logs its outcome. For the removal
 * prompt, clicked contacts become Favorite objects keyed by lookup key.
 */
package telrino.com.telrino.ui.presenter;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.presenter.EmptySubscriber;
import telrino.com.telrino.presenter.setting.BooleanSettingPresenter;
import telrino.com.telrino.presenter.setting.ListPresenter;
import telrino.com.telrino.presenter.setting.SettingListPresenter;
import telrino.com.telrino.presenter.status.StatusPresenter;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.ui.contract.SpeakerView;

public class FavoritesPresenter implements Presenter {

  private SpeakerView view;
  private ListPresenter loadContactsUseCase;
  private BooleanSettingPresenter addFavoriteUseCase;
  private SettingListPresenter removeFavoriteUseCase;
  private StatusPresenter syncWearUseCase;

  /**
   * Each use case is created here and kept in a private field for the presenter's lifetime.
   */
  public FavoritesPresenter(SpeakerView view) {
    this.view = view;
    loadContactsUseCase = new ListPresenter();
    addFavoriteUseCase = new BooleanSettingPresenter();
    removeFavoriteUseCase = new SettingListPresenter();
    syncWearUseCase = new StatusPresenter();
  }

  private void showLoading() {
    view.showLoading();
  }

  private void hideLoading() {
    view.hideLoading();
  }

  public void loadContacts() {
    showLoading();
    loadContactsUseCase.subscribe(new ContactsSubscriber());
  }

  /**
   * Only contacts whose isClicked is true are collected; if none is clicked, no prompt is shown
   * and the view is not touched.
   */
  public void confirmRemoveFavorites(List<Contact> contacts) {
    List<Favorite> favorites = new ArrayList<Favorite>();

    for (Contact contact : contacts) {
      if (contact.isClicked()) {
        favorites.add(new Favorite(contact.getLookupKey()));
      }
    }

    int size = favorites.size();

    if (size > 0) {
      // The count picks the title, e.g. three clicked contacts give getRemoveConfirmationTitle(3).
      String title = view.getRemoveConfirmationTitle(size);
      view.showOptions(title, favorites);
    }
  }

  /**
   * The favorite is set on the use case before subscribing; FavoriteChangeSubscriber turns the
   * Boolean it receives into one of two view callbacks.
   */
  public void addFavorite(Favorite favorite) {
    showLoading();
    addFavoriteUseCase.setFavorite(favorite);
    addFavoriteUseCase.subscribe(new FavoriteChangeSubscriber());
  }

  public void refreshWearableContacts() {
    syncWearUseCase.subscribe(new RefreshWearableSubscriber());
  }

  public void removeFavorites(List<Favorite> favorites) {
    showLoading();
    // The favorites are set before subscribing, as in addFavorite.
    removeFavoriteUseCase.setFavorites(favorites);
    // No onNext is overridden, so the Boolean result is ignored and the view refreshes only on
    // completion.
    removeFavoriteUseCase.subscribe(new EmptySubscriber<Boolean>() {
      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
        hideLoading();
      }

      @Override
      public void onCompleted() {
        Log.v("FavoritesPresenter", "RemoveFavoriteSubscriber.onCompleted()");
        view.refresh();
        hideLoading();
      }
    });
  }

  public class ContactsSubscriber extends EmptySubscriber<List<Contact>> {
    @Override
    public void onError(Throwable e) {
      e.printStackTrace();
      view.showMessage(e.getMessage());
      hideLoading();
    }

    /**
     * Items reach the view before the choice of view, so an empty list still goes through
     * showItems and then the empty view appears.
     */
    @Override
    public void onNext(List<Contact> contacts) {
      view.showItems(contacts);

      if (contacts.isEmpty()) {
        view.showEmptyView();
      } else {
        view.showListView();
      }

      hideLoading();
    }
  }

  /**
   * Uses the raw EmptySubscriber type: values are not inspected, errors are printed and completion
   * is logged.
   */
  public class RefreshWearableSubscriber extends EmptySubscriber {
    @Override
    public void onError(Throwable e) {
      e.printStackTrace();
    }

    @Override
    public void onCompleted() {
      Log.v("FavoritesPresenter", "RefreshContactsOnWearableSubscriber.onCompleted()");
    }
  }

  public class FavoriteChangeSubscriber extends EmptySubscriber<Boolean> {
    /**
     * true means the favorites changed; false means the contact was already present.
     */
    @Override
    public void onNext(Boolean result) {
      if (result) {
        view.onFavoritesUpdated();
      } else {
        view.onContactAlreadyAdded();
      }

      hideLoading();
    }

    @Override
    public void onError(Throwable e) {
      e.printStackTrace();
      view.showMessage(e.getMessage());
      hideLoading();
    }
  }
}
