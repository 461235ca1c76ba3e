/*
 * Reports user state to a backend over HTTP and reads a promotion flag from Firebase Remote
 * Config. Each send method starts a new thread running one of three Runnables. The Runnable builds
 * a JSON body from a SpeakerState, posts it with WebserviceUtil and, when a callback was given,
 * reports success or failure on that thread. checkPromoState fetches the remote config and answers
 * through the callback.
 */
package telrino.com.telrino.services2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

import telrino.com.telrino.WearApplication;
import telrino.com.telrino.listener.InfoCallback;
import telrino.com.telrino.products.SpeakerState;
import telrino.com.telrino.storage.WebserviceUtil;

public class ServerRegistrar {

    private static ServerRegistrar instance;

    public static ServerRegistrar getInstance() {
        if (instance == null) {
            instance = new ServerRegistrar();
        }

        return instance;
    }

    private void fetchPromoState(final InfoCallback callback) {

        FirebaseRemoteConfig remoteConfig = WearApplication.getInstance().getRemoteConfig();

        // A cache expiration of 0 makes the fetch go to the server rather than reuse a cached
        // result.
        long cacheExpiration = 0;

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // The fetched values must be activated before getBoolean can read them. The
                    // result reaches the callback as the string "true" or "false".
                    WearApplication.getInstance().getRemoteConfig().activateFetched();
                    String isPromoOn = Boolean.toString(WearApplication.getInstance().getRemoteConfig().getBoolean("is_promo_on"));
                    callback.onInfo(isPromoOn);
                } else {
                    // A failed fetch reports "false" through onError. The callback is called
                    // without a null check here, so checkPromoState needs a non-null one, unlike
                    // the send methods.
                    callback.onError("false");
                }
            }
        });

    }

    /**
     * Maps the SpeakerState getters onto the body: getMode to "gcmRegistrationId", isEnabled to
     * "unlockedPurchased" and isAskFirst to "userOpenedPromo". A null state throws, and the
     * senders report that as a failure.
     */
    private JSONObject buildUserJson(SpeakerState state) throws Exception {
        JSONObject user = new JSONObject();
        user.put("gcmRegistrationId", state.getMode());
        user.put("unlockedPurchased", state.isEnabled());
        user.put("userOpenedPromo", state.isAskFirst());
        return user;
    }

    public void checkPromoState(InfoCallback callback) {
        fetchPromoState(callback);
    }

    /**
     * Returns at once, and the callback, if any, runs on the new thread. The single-argument
     * overload passes a null callback, so its result is not reported.
     */
    public void registerGcmId(final InfoCallback callback, SpeakerState state) {
        new Thread(new GcmRegistrar(callback, state)).start();
    }

    public void registerGcmId(SpeakerState state) {
        registerGcmId(null, state);
    }

    public void sendPromoOpened(final InfoCallback callback, SpeakerState state) {
        new Thread(new PromoSender(callback, state)).start();
    }

    public void sendPromoOpened(SpeakerState state) {
        sendPromoOpened(null, state);
    }

    /**
     * Like the other send methods, each call starts its own thread, so several sends may be in
     * flight at once and finish in any order.
     */
    public void sendUnlocked(final InfoCallback callback, SpeakerState state) {
        new Thread(new UnlockedSender(callback, state)).start();
    }

    public void sendUnlocked(SpeakerState state) {
        sendUnlocked(null, state);
    }

    /**
     * Posts the same three-field body as GcmRegistrar, to the endpoint for an opened promotion.
     */
    private class PromoSender implements Runnable {

        private final InfoCallback callback;
        private final SpeakerState userState;

        private PromoSender(InfoCallback callback, SpeakerState state) {
            this.callback = callback;
            this.userState = state;
        }

        private void sendOpened() {
            String endPoint = "http://backend.example:8083/SpringServiceSample/service/greeting/useropenedpromo";

            try {
                JSONObject user = buildUserJson(userState);

                WebserviceUtil.postJson(endPoint, user);

                if (callback != null) {
                    callback.onInfo("OK: sendUserHasOpenedPromoToServer()");
                }
            } catch (Exception e) {
                // Any exception, whether from building the body or from the post, is reported only
                // through onError. With a null callback it is dropped without trace.
                if (callback != null) {
                    callback.onError("ERROR: sendUserHasOpenedPromoToServer()");
                }
            }
        }

        @Override
        public void run() {
            sendOpened();
        }
    }

    private class UnlockedSender implements Runnable {

        private final InfoCallback callback;
        private final SpeakerState userState;

        private UnlockedSender(InfoCallback callback, SpeakerState state) {
            this.callback = callback;
            this.userState = state;
        }

        /**
         * Builds a two-field body that, unlike buildUserJson, leaves out "userOpenedPromo".
         */
        private JSONObject buildJson(SpeakerState userState) throws Exception {
            JSONObject user = new JSONObject();
            user.put("gcmRegistrationId", userState.getMode());
            user.put("unlockedPurchased", userState.isEnabled());
            return user;
        }

        private void sendUnlocked() {

            String endPoint = "http://backend.example:8083/SpringServiceSample/service/greeting/updateunlockedpurchased";


            try {
                JSONObject user = buildJson(userState);
                WebserviceUtil.postJson(endPoint, user);

                if (callback != null) {
                    callback.onInfo("OK: sendUserUnlockedToServer()");
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError("ERROR: sendUserUnlockedToServer()");
                }
            }
        }

        @Override
        public void run() {
            sendUnlocked();
        }
    }

    /**
     * Posts the three-field body from buildUserJson to the registration endpoint and reports the
     * outcome the same way as the other senders.
     */
    private class GcmRegistrar implements Runnable {

        private final InfoCallback callback;
        private final SpeakerState userState;

        private GcmRegistrar(InfoCallback callback, SpeakerState state) {
            this.callback = callback;
            this.userState = state;
        }

        private void send() {

            String endPoint = "http://backend.example:8083/SpringServiceSample/service/greeting/registergcmid";

            try {
                JSONObject user = buildUserJson(userState);
                WebserviceUtil.postJson(endPoint, user);

                if (callback != null) {
                    callback.onInfo("OK: registerGCMRegIdOnServer()");
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError("ERROR: registerGCMRegIdOnServer()");
                }
            }
        }

        @Override
        public void run() {
            send();
        }
    }

}
