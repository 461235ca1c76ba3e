/*
 * Immutable pair of a title and a description, both fixed at construction; SpeakerOptionsImpl
 * builds a new one from string resources on each subscription.
 */
package telrino.com.telrino.settings.options;

public class SpeakerOption
{
    private final String title;
    private final String description;

    public SpeakerOption(String title, String description)
    {
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
