/*
 * Maps a speaker preference string and an advanced flag to an Observable of one SpeakerOption from
 * the SpeakerOptionsImpl singleton. setPref must be called before subscribe.
 */
package telrino.com.telrino.presenter.pref;

import rx.Observable;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.settings.options.SpeakerOption;
import telrino.com.telrino.settings.options.SpeakerOptions;
import telrino.com.telrino.settings.options.SpeakerOptionsImpl;

public class SpeakerOptionPresenter extends BasePresenter implements AppComponent
{
    private String pref;
    private boolean advanced;
    private final SpeakerOptions options = SpeakerOptionsImpl.getInstance();

    @Override
    public Observable<SpeakerOption> createObservable()
    {
        // This check runs before the advanced check, so advanced mode also needs setPref to have
        // been called.
        if (pref == null)
        {
            throw new IllegalStateException("Pref was not set!");
        }

        // The advanced flag takes precedence over pref: for example, pref "LOUD_SPEAKER_OFF" with
        // advanced true yields the auto-answer option.
        if (advanced)
        {
            return options.autoAnswerOption();
        }

        // Both ask-first values map to the same option.
        if ( pref.equals("LOUD_SPEAKER_ASK_FIRST") || pref.equals("LOUD_SPEAKER_ADV_ASK_FIRST"))
        {
            return options.askOption();
        }

        if ( pref.equals("LOUD_SPEAKER_ON") )
        {
            return options.onOption();
        }

        if ( pref.equals("LOUD_SPEAKER_OFF") )
        {
            return options.offOption();
        }

        // Any other value ends here, since equals is case-sensitive; for example,
        // "loud_speaker_on" matches no branch.
        throw new RuntimeException("No preference found!");
    }

    public void setPref(String value)
    {
        this.pref = value;
    }

    public void setAdvanced(boolean advanced)
    {
        this.advanced = advanced;
    }
}
