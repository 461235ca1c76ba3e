/*
 * Declares the read, bulk delete, existence check and insert operations on stored favorites.
 */
package telrino.com.telrino.database.favorites;

import java.util.List;

public interface FavoritesDao {
    List<Favorite> getAll();

    void delete(List<Favorite> favorites);

    boolean exists(Favorite favorite);

    void insert(Favorite favorite);
}
