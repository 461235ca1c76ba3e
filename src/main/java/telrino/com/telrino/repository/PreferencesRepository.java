/*
 * Declares saving and loading the loud-speaker state string as Observables.
 */
package telrino.com.telrino.repository;

import rx.Observable;

public interface PreferencesRepository extends Repository {

    Observable savePreference(String preference);

    Observable<String> loadPreference();

}
