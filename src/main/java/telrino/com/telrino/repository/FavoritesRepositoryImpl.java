/*
 * Wraps each FavoritesManager call in an Observable, so the work runs only when something
 * subscribes, on whatever thread or scheduler the subscriber uses. Every subscription repeats the
 * manager call, because nothing is cached. The read and add operations emit one item and then
 * complete. Delete and sync emit no item and only signal completion.
 */
package telrino.com.telrino.repository;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.FavoritesManager;

public class FavoritesRepositoryImpl extends BaseDataSource implements FavoritesRepository {

    private static FavoritesRepositoryImpl instance;

    private FavoritesRepositoryImpl() {
    }

    /**
     * Lazily created shared instance; it holds no state of its own.
     */
    public static FavoritesRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new FavoritesRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Observable<List<Contact>> getFavorites() {
        return Observable.create(new Observable.OnSubscribe<List<Contact>>() {
            @Override
            public void call(Subscriber<? super List<Contact>> singleSubscriber) {
                // The whole list is emitted as a single item, followed by completion.
                singleSubscriber.onNext(FavoritesManager.getInstance().getFavoriteContacts());
                singleSubscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable deleteFavorites(final List<Favorite> favorites) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> singleSubscriber) {
                FavoritesManager.getInstance().deleteFavorites(favorites);
                // Only onCompleted is signalled here, so subscribers must react in onCompleted
                // rather than in onNext.
                singleSubscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Boolean> addFavorite(final Favorite favorite) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> singleSubscriber) {
                // True only when the favorite was not stored yet and has now been added.
                singleSubscriber.onNext(FavoritesManager.getInstance().addFavorite(favorite));
                singleSubscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable syncFavoritesToWatch() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber singleSubscriber) {
                // Completion is signalled right after this manager call returns, on the same
                // thread.
                FavoritesManager.getInstance().syncFavoritesToWatch();
                singleSubscriber.onCompleted();
            }
        });
    }
}
