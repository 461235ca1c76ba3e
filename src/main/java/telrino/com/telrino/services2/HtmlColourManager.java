/*
 * Loads the colour table from the raw html_colours resource once and serves it as both a map and a
 * list. On each line, the text up to the first ';' is split on ',' into a value and a name for a
 * WearColor. Entries go into an insertion-ordered map keyed by getColorVal, so the list follows
 * file order.
 */
package telrino.com.telrino.services2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import telrino.com.telrino.R;
import telrino.com.telrino.products.WearColor;

public class HtmlColourManager {

    private static  HtmlColourManager instance;
    /**
     * A repeated key replaces the earlier colour but keeps the place of its first occurrence in
     * the order.
     */
    private Map<String, WearColor> colourMap;
    private List<WearColor> colourList;

    private HtmlColourManager(final Context context)
    {
        //Parse the raw txt file into a map for later calculations.
        final Map<String, WearColor> map = parseColourMap(readRawResource(context, R.raw.html_colours));
        colourMap = map;
        // The list is a copy taken at construction and holds the same WearColor objects as the
        // map.
        colourList = new ArrayList<>(map.values());
    }

    /**
     * Appends '\n' after every line, so the text ends with one; returns null when a read fails.
     */
    private String readRawResource(final Context context, int resourceId)
    {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();

        try {
            String line;
            while (( line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        }
        catch (IOException e) {
            return null;
        }
        finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text.toString();
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * unchanged.
     */
    public static HtmlColourManager getInstance(final Context context) {

        if (null == instance) {
            instance = new  HtmlColourManager(context);
        }

        return instance;
    }

    //get the colour name and value
    private WearColor parseColour(String colour)
    {
        // For an item "#000000,Black" the value is "#000000" and the name is "Black". Fields after
        // the second are ignored, and an item with no comma throws.
        String[] split = colour.split(",");

        final String rgb = split[0];
        final String colourName = split[1];

        return new WearColor(colourName, rgb);
    }

    //parse only the first ';' separated item of the line
    private WearColor parseFirstColour(String line)
    {
        // Stays null when the line has no token, as with a blank line.
        WearColor wearColor = null;
        Scanner scanner = new Scanner(line);
        scanner.useDelimiter(";");

        while (scanner.hasNext()) {
            wearColor = parseColour(scanner.next());
            break;
        }
        return wearColor;
    }

    private final Map<String, WearColor> parseColourMap(final String colourFile)
    {
        final Map<String, WearColor> colorMap = new LinkedHashMap<>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(colourFile);
            while (scanner.hasNextLine()) {
                final String line = scanner.nextLine();

                WearColor wearColor = parseFirstColour(line);
                // An exception on any line, including a null from a blank line, ends the loop
                // through the catch below; the map keeps the lines read before it.
                colorMap.put(wearColor.getColorVal() , wearColor);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            scanner.close();
        }
        return colorMap;
    }

    public List<WearColor> getColourList() {
        return colourList;
    }

    public Map<String, WearColor> getColourMap() {
        return colourMap;
    }
}
