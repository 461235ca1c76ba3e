package telrino.com.telrino.repository;

/**
 * Reads and writes the loudspeaker state, kept as a String.
 */
public interface PreferencesRepository extends Repository {

    j.a_2 savePreference(String preference);

    j.a_2<String> loadPreference();

}
