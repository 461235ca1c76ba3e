/*
 * Lazily creates one shared instance used as a PostExecutionThread; the first getInstance call
 * builds it and later calls return it.
 */
package telrino.com.telrino;

import telrino.com.telrino.threading.PostExecutionThread;

public class AppSingleton implements PostExecutionThread {

    private AppSingleton() {

    }

    private static AppSingleton instance;

    public static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }

}
