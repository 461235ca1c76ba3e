/*
 * Immutable choice entry that pairs a list position, the text shown to the user and the stored
 * value. DialogDataUtil searches these by value and extracts their display texts.
 */
package telrino.com.telrino.storage;

public class DialogData {
    private String displayText;
    private int position;
    private String value;

    public DialogData(int position, String displayText, String value) {
        this.position = position;
        this.displayText = displayText;
        this.value = value;
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public int getPosition() {
        return this.position;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Debug form, for example DialogDataObj{pos=2, displayText='High', value='3'}.
        return "DialogDataObj{pos=" + position + ", displayText='" + displayText + "', value='" + value + "'}";
    }
}
