/*
 * Reads and writes the loud-speaker state in the shared preferences, through Observables that do
 * their work only when subscribed. That single setting is the only one either method touches.
 */
package telrino.com.telrino.repository;

import rx.Observable;
import rx.Subscriber;

public class PreferencesRepositoryImpl extends BaseDataSource implements PreferencesRepository {

    private static PreferencesRepositoryImpl instance;

    private PreferencesRepositoryImpl() {
    }

    public static PreferencesRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new PreferencesRepositoryImpl();
        }
        return instance;
    }

    @Override
    public Observable savePreference(final String preference) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> singleSubscriber) {
                // The string is stored exactly as given. Saving emits no item and only completes.
                getPreferences().setLoudSpeakerState(preference);
                singleSubscriber.onCompleted();
            }
        });
    }


    @Override
    public Observable<String> loadPreference() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> singleSubscriber) {
                // Each subscription reads the current stored state afresh, emits it once and then
                // completes.
                singleSubscriber.onNext(getPreferences().getLoudSpeakerState());
                singleSubscriber.onCompleted();
            }
        });
    }
}
