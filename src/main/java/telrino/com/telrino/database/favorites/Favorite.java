/*
 * Holds one favorite: a contact lookup key and its position in the stored order.
 */
package telrino.com.telrino.database.favorites;

public class Favorite {
    private int index;
    private String lookupKey;

    public Favorite(int index, String lookupKey) {
        this.lookupKey = lookupKey;
        setIndex(index);
    }

    /**
     * The index stays 0 here, and FavoritesDaoImpl.insert ignores it and assigns the next order
     * index itself.
     */
    public Favorite(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLookupKey() {
        return lookupKey;
    }


    @Override
    public String toString() {
        return "Favorite{" +
                "index='" + index + '\'' +
                ", lookupKey='" + lookupKey + '\'' +
                '}';
    }
}
