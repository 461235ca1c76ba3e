/*
 * Deletes a list of favorites through the FavoritesRepositoryImpl singleton and returns an untyped
 * Observable. setFavorites should be called before subscribe, since createObservable passes the
 * current field without a null check.
 */
package telrino.com.telrino.presenter.setting;

import java.util.List;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;

public class SettingListPresenter extends BasePresenter
{
    private final FavoritesRepository repository = FavoritesRepositoryImpl.getInstance();
    private List<Favorite> favorites;

    @Override
    public Observable createObservable()
    {
        return repository.deleteFavorites(favorites);
    }

    public void setFavorites(List<Favorite> favorites)
    {
        this.favorites = favorites;
    }
}
