/*
 * Builds the comma-separated list of ? bind markers for a SQL IN clause; for example, 3 gives
 * "?,?,?".
 */
package telrino.com.telrino.database;

public class SqlPlaceholders {

    public static String createPlaceholders(int numberOfPlaceholders) {
        // A count of zero or less throws instead of returning an empty string, because "IN()"
        // would not be valid SQL.
        if (numberOfPlaceholders < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity is exact: n markers plus n-1 commas, so 3 gives 5 characters.
            StringBuilder builder = new StringBuilder(numberOfPlaceholders * 2 - 1);
            builder.append("?");
            for (int i = 1; i < numberOfPlaceholders; i++) {
                builder.append(",?");
            }
            return builder.toString();
        }
    }

}
