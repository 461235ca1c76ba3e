/*
 * Lazily created singleton with two helpers over DialogData lists: a linear search by stored value
 * and a mapping to display texts in list order.
 */
package telrino.com.telrino.storage;

import java.util.List;

public class DialogDataUtil {
    private static DialogDataUtil instance;

    private DialogDataUtil() {
    }

    /**
     * Creates the instance on the first call. The object has no fields, so any instance behaves
     * the same.
     */
    public static DialogDataUtil getInstance() {
        if (instance == null) {
            instance = new DialogDataUtil();
        }
        return instance;
    }

    public DialogData findByValue(List<DialogData> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            DialogData dialogData = list.get(i);
            // Returns the first match in list order, or null when none matches. An entry whose
            // value is null throws here.
            if (dialogData.getValue().equals(value)) {
                return dialogData;
            }
        }
        return null;
    }

    public String[] getDisplayTexts(List<DialogData> list) {
        // The array length equals the list size, so an empty list yields an empty array.
        String[] displayTexts = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            displayTexts[i] = list.get(i).getDisplayText();
        }
        return displayTexts;
    }
}
