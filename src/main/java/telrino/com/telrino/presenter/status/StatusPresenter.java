/*
 * Returns the FavoritesRepositoryImpl singleton's syncFavoritesToWatch Observable untyped; it
 * needs no setup before subscribe.
 */
package telrino.com.telrino.presenter.status;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;

public class StatusPresenter extends BasePresenter {
    private final FavoritesRepository repository = FavoritesRepositoryImpl.getInstance();

    @Override
    public Observable createObservable()
    {
        return repository.syncFavoritesToWatch();
    }
}
