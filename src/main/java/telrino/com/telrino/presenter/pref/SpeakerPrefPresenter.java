/*
 * Saves a speaker preference string through the PreferencesRepositoryImpl singleton.
 * setSpeakerPrefVal must be called before subscribe, or createObservable throws
 * IllegalStateException.
 */
package telrino.com.telrino.presenter.pref;

import rx.Observable;

import telrino.com.telrino.presenter.BasePresenter;
import telrino.com.telrino.repository.PreferencesRepository;
import telrino.com.telrino.repository.PreferencesRepositoryImpl;

public class SpeakerPrefPresenter extends BasePresenter
{
    private String pref;
    private PreferencesRepository repository = PreferencesRepositoryImpl.getInstance();

    @Override
    public Observable<String> createObservable()
    {
        if (pref == null)
        {
            throw new IllegalStateException("setSpeakerPrefVal must be called!");
        }
        // The repository's Observable is returned unchanged; BasePresenter applies the threading.
        return repository.savePreference(pref);
    }

    public void setSpeakerPrefVal(String value)
    {
        this.pref = value;
    }

}
