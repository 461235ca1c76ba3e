package telrino.com.telrino.products;

/**
 * One row of the phone's call log as the watch shows it. type is "INCOMING", "OUTGOING" or
 * "MISSED"; date is the text shown under it.
 */
public class CallLog {
    private String number;
    private String name;
    private String type;
    private String date;

    public CallLog(String number, String name, String type, String date) {
        this.number = number;
        this.name = name;
        this.type = type;
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
