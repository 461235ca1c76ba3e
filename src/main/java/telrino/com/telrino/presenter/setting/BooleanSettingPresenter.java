/*
 * Adds one favorite through the FavoritesRepositoryImpl singleton and emits the repository's
 * Boolean result. setFavorite should come before subscribe, because createObservable passes the
 * field without any null check.
 */
package telrino.com.telrino.presenter.setting;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;

public class BooleanSettingPresenter extends BasePresenter
{
    private final FavoritesRepository repository = FavoritesRepositoryImpl.getInstance();
    private Favorite favorite;

    @Override
    public Observable<Boolean> createObservable()
    {
        return repository.addFavorite(favorite);
    }

    public void setFavorite(Favorite favorite)
    {
        this.favorite = favorite;
    }
}
