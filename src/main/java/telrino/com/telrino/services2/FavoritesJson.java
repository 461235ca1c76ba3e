/*
 * Serializes favourites, each a lookup key with an order index, to an object holding
 * "favoritesArray", and reads that shape back. A single shared instance comes from getInstance.
 */
package telrino.com.telrino.services2;

import java.util.ArrayList;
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

        // Each element is written as an object such as {"lookupKey":"k","orderIndex":"3"}, with
        // the index stored as a string. A favourite that fails is skipped and the rest are kept.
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

    /**
     * Reads back what toJson writes, in the payload's order; an unreadable payload gives the
     * favourites read so far.
     */
    public List<Favorite> fromJson(String json) {
        List<Favorite> favorites = new ArrayList<>();
        try {
            JSONArray favoritesArray = new JSONObject(json).getJSONArray("favoritesArray");
            for (int i = 0; i < favoritesArray.length(); i++) {
                JSONObject favoriteJson = favoritesArray.getJSONObject(i);
                // optInt turns the string written by toJson, such as "3", back into 3, and gives 0
                // when "orderIndex" is absent or not a number. A missing "lookupKey" throws and
                // stops reading at that element.
                favorites.add(new Favorite(favoriteJson.optInt("orderIndex"),
                        favoriteJson.getString("lookupKey")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }
}
