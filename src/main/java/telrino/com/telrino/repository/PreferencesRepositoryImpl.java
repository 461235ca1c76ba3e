package telrino.com.telrino.repository;

/**
 * Lazily created singleton that stores the loudspeaker state through PreferenceUtil.
 */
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
    public j.a_2 savePreference(final String preference) {
        return j.a_2.a(new j.a_2.a_3<Void>() {
            @Override
            public void a(j.e_2<? super Void> singleSubscriber) {
                getPreferences().setLoudSpeakerState(preference);
                singleSubscriber.c();
            }
        });
    }


    @Override
    public j.a_2<String> loadPreference() {
        return j.a_2.a(new j.a_2.a_3<String>() {
            @Override
            public void a(j.e_2<? super String> singleSubscriber) {
                singleSubscriber.a(getPreferences().getLoudSpeakerState());
                singleSubscriber.c();
            }
        });
    }
}
