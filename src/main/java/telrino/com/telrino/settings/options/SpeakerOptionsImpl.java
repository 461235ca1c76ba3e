/*
 * Lazily created singleton that turns pairs of string resource ids into one-item Observables of
 * SpeakerOption. Each public option method only picks a title resource and a description resource
 * and passes them to optionFor. The resource strings are read through BaseDataSource's getContext
 * when an Observable is subscribed, not when it is created.
 */
package telrino.com.telrino.settings.options;

import rx.Observable;
import rx.Subscriber;

import telrino.com.telrino.R;
import telrino.com.telrino.repository.BaseDataSource;

public class SpeakerOptionsImpl extends BaseDataSource implements SpeakerOptions
{
    private static SpeakerOptionsImpl instance;

    private SpeakerOptionsImpl()
    {
    }

    /**
     * Deferred through Observable.create: every subscription loads both strings again, emits
     * exactly one option and then completes.
     */
    private Observable<SpeakerOption> optionFor(final int titleRes, final int descriptionRes)
    {
        return Observable.create(new Observable.OnSubscribe<SpeakerOption>() {
            @Override
            public void call(Subscriber<? super SpeakerOption> subscriber) {
                String title = loadString(titleRes);
                String description = loadString(descriptionRes);
                subscriber.onNext(new SpeakerOption(title, description));
                subscriber.onCompleted();
            }
        });
    }

    private String loadString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SpeakerOptionsImpl getInstance()
    {
        if (instance == null)
        {
            instance = new SpeakerOptionsImpl();
        }
        return instance;
    }

    @Override
    public Observable<SpeakerOption> offOption() {
        return optionFor(R.string.current_setting_off, R.string.current_setting_off_desc);
    }

    @Override
    public Observable<SpeakerOption> autoAnswerOption() {
        return optionFor(R.string.auto_answer_title, R.string.current_setting_auto_answer_desc);
    }

    @Override
    public Observable<SpeakerOption> askOption() {
        return optionFor(R.string.current_setting_ask, R.string.current_setting_ask_desc);
    }

    @Override
    public Observable<SpeakerOption> onOption() {
        return optionFor(R.string.current_setting_on, R.string.current_setting_on_desc);
    }
}
