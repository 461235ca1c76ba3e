/*
 * Declares favorites operations as Rx Observables: read the favorite contacts, delete or add
 * favorites, and push the favorites to the watch.
 */
package telrino.com.telrino.repository;

import java.util.List;

import rx.Observable;

import telrino.com.telrino.database.favorites.Favorite;
import telrino.com.telrino.products.Contact;

public interface FavoritesRepository extends Repository {

    Observable<List<Contact>> getFavorites();

    Observable deleteFavorites(List<Favorite> favorites);

    Observable<Boolean> addFavorite(Favorite favorite);

    Observable syncFavoritesToWatch();
}
