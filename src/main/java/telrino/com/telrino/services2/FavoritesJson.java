package telrino.com.telrino.services2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.database.favorites.Favorite;

public class FavoritesJson implements AppComponent {

    private static FavoritesJson instance;

    private FavoritesJson() {
    }

    public static FavoritesJson getInstance() {
        if (instance == null) {
            instance = new FavoritesJson();
        }

        return instance;
    }

    public String toJson(List<Favorite> favorites) {

        JSONObject payload = new JSONObject();
        JSONArray favoritesArray = new JSONArray();

        try {
            payload.put("favoritesArray", favoritesArray);
        } catch (Exception e) {
            e.printStackTrace();
            return payload.toString();
        }

        for (Favorite favorite : favorites) {
            try {
                JSONObject favoriteJson = new JSONObject();
                String lookupKey = favorite.getLookupKey();
                String orderIndex = favorite.getIndex() + "";

                favoriteJson.put("lookupKey", lookupKey);
                favoriteJson.put("orderIndex", orderIndex);

                favoritesArray.put(favoriteJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return payload.toString();
    }
}
