/*
 * Loads the stored speaker preference string from the PreferencesRepositoryImpl singleton and
 * returns the repository's Observable as it is; BasePresenter handles threading.
 */
package telrino.com.telrino.presenter.pref;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.repository.PreferencesRepository;
import telrino.com.telrino.repository.PreferencesRepositoryImpl;

public class SpeakerStatePresenter extends BasePresenter
{
    private PreferencesRepository repository = PreferencesRepositoryImpl.getInstance();

    @Override
    public Observable<String> createObservable()
    {
        return repository.loadPreference();
    }

}
