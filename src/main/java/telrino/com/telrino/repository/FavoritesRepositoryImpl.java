package telrino.com.telrino.repository;

import java.util.List;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.services2.FavoritesManager;

/**
 * Lazily created singleton; all state lives in FavoritesManager, so this class holds none.
 */
public class FavoritesRepositoryImpl extends BaseDataSource implements FavoritesRepository {

    private static FavoritesRepositoryImpl instance;

    private FavoritesRepositoryImpl() {
    }

    public static FavoritesRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new FavoritesRepositoryImpl();
        }
        return instance;
    }

    @Override
    public j.a_2<List<Contact>> getFavorites() {
        return j.a_2.a(new j.a_2.a_3<List<Contact>>() {
            @Override
            public void a(j.e_2<? super List<Contact>> singleSubscriber) {
                singleSubscriber.a(FavoritesManager.getInstance().getFavoriteContacts());
                singleSubscriber.c();
            }
        });
    }

    @Override
    public j.a_2 saveFavorites(final List<Favorite> favorites) {
        return j.a_2.a(new j.a_2.a_3<Void>() {
            @Override
            public void a(j.e_2<? super Void> singleSubscriber) {
                FavoritesManager.getInstance().saveFavorites(favorites);
                singleSubscriber.c();
            }
        });
    }

    @Override
    public j.a_2<Boolean> isFavorite(final Favorite favorite) {
        return j.a_2.a(new j.a_2.a_3<Boolean>() {
            @Override
            public void a(j.e_2<? super Boolean> singleSubscriber) {
                // The value sent is whatever toggleFavorite returns for this favorite.
                singleSubscriber.a(FavoritesManager.getInstance().toggleFavorite(favorite));
                singleSubscriber.c();
            }
        });
    }

    @Override
    public j.a_2 clearFavorites() {
        return j.a_2.a(new j.a_2.a_3<Void>() {
            @Override
            public void a(j.e_2 singleSubscriber) {
                FavoritesManager.getInstance().syncFavoritesToWatch();
                singleSubscriber.c();
            }
        });
    }
}
