/*
 * Holds a title and a body that Gson fills from the JSON keys "title" and "message_body". The
 * SerializedName annotations bind the fields to those keys, so renaming a Java field does not
 * change the JSON mapping.
 */
package telrino.com.telrino.settings.message;

import com.google.gson.annotations.SerializedName;

/** Message with a title and a body, mapped from JSON. */
public class StartedMessage
{
    @SerializedName("title") private String title;
    @SerializedName("message_body") private String messageBody;

    public String getMessageBody()
    {
        return messageBody;
    }

    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        return "WearSpeakerForFreeStartedMsg{" +
                "title='" + title + '\'' +
                ", messageBody='" + messageBody + '\'' +
                '}';
    }
}
