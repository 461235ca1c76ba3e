package telrino.com.telrino.repository;

import java.util.List;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;

/**
 * Favorites operations; FavoritesRepositoryImpl passes each one to FavoritesManager.
 */
public interface FavoritesRepository extends Repository {

    j.a_2<List<Contact>> getFavorites();

    j.a_2 saveFavorites(List<Favorite> favorites);

    j.a_2<Boolean> isFavorite(Favorite favorite);

    j.a_2 clearFavorites();
}
