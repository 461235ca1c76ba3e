/*
 * Fetches the favorite contacts as a list from the FavoritesRepositoryImpl singleton. It needs no
 * setup, and each subscribe asks the repository for a new Observable.
 */
package telrino.com.telrino.presenter.setting;

import java.util.List;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.repository.FavoritesRepository;
import telrino.com.telrino.repository.FavoritesRepositoryImpl;

public class ListPresenter extends BasePresenter
{
    private FavoritesRepository repository = FavoritesRepositoryImpl.getInstance();

    @Override
    public Observable<List<Contact>> createObservable()
    {
        return repository.getFavorites();
    }

}
