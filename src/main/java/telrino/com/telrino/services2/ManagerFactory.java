/*
 * Keeps one instance per Quittable class, created by reflection on first request. quitAll shuts
 * each instance down and empties the registry, so later requests create fresh instances.
 */
package telrino.com.telrino.services2;

import java.util.Hashtable;
import java.util.Map;

import telrino.com.telrino.storage.AppLogger;

public class ManagerFactory {

    private static ManagerFactory instance;
    /**
     * A Hashtable keyed by the requested class. Only successfully created instances are stored, so
     * no value is null.
     */
    private Map<Class<? extends Quittable>, Quittable> managers = new Hashtable<>();


    private ManagerFactory() {
    }

    public static ManagerFactory getInstance() {
        if (instance == null) {
            instance = new ManagerFactory();
        }

        return instance;
    }


    private <T extends Quittable> void createManager(Class<T> clazz) {
        try {
            // Needs an accessible no-argument constructor. If creation throws, the error is
            // printed, nothing is stored and getManager returns null.
            T item = clazz.newInstance();
            managers.put(clazz, item);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized <T extends Quittable> T getManager(Class<T> clazz) {
        Quittable item = managers.get(clazz);

        if (item == null) {
            createManager(clazz);
            return (T) managers.get(clazz);
        }

        return (T) item;
    }

    public synchronized void quitAll() {

        // A manager whose quit throws is logged and the loop goes on, so one failure does not stop
        // the others from quitting.
        for (Quittable manager : managers.values()) {
            try {
                AppLogger.logDebug("ManagerFactory", "CALLING onQuit() on " + manager.getClass().getSimpleName());
                manager.quit();
                AppLogger.logDebug("ManagerFactory", "FINISHED calling onQuit() on " + manager.getClass().getSimpleName());
            } catch (Exception e) {
                AppLogger.logDebug("ManagerFactory", manager.getClass().getName() + "FAILED TO QUIT!!!");
                e.printStackTrace();
            }
        }

        managers.clear();
        AppLogger.logDebug("ManagerFactory", "ManagerFactory size() " + managers.size());
    }


}
