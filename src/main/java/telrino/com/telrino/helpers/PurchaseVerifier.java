/*
 * Decides whether a purchase counts as valid by comparing tokens. The token stored in
 * PreferenceUtil is encrypted with DesCipher and compared with the purchase's token. If that
 * fails, the raw stored token is checked case-insensitively against the list given to
 * setKnownTokens. verifyPurchase also returns true whenever auto speaker is enabled in
 * preferences, whatever the token checks found, while verifyLicense performs only the
 * encrypted-token comparison for a single Purchase.
 */
package telrino.com.telrino.helpers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.billing.Inventory;
import telrino.com.telrino.billing.Purchase;
import telrino.com.telrino.crypto.DesCipher;
import telrino.com.telrino.storage.AppLogger;
import telrino.com.telrino.storage.PreferenceUtil;

public class PurchaseVerifier {

    /**
     * Empty until setKnownTokens is called; that method keeps the caller's list reference as it
     * is.
     */
    private List<String> knownTokens = new ArrayList<>();

    public PurchaseVerifier(Context context) {

    }

    /**
     * If encryption throws, a fixed fallback string is returned instead of the exception
     * propagating.
     */
    private String encodeToken(String seed) {
        try {
            DesCipher des = new DesCipher();
            seed = des.encrypt(seed);
        } catch (Exception e) {
            e.printStackTrace();
            seed = "BRIGHT";
        }
        return seed;
    }

    private boolean matchesKnownToken() {
        try {
            String currToken = getCurrentToken();
            for (String token: knownTokens) {
                // Compares the raw stored token, not its encrypted form, ignoring case; if the
                // stored token is null and the list is not empty, the exception is caught and
                // false is returned.
                if(currToken.equalsIgnoreCase(token)) {
                    AppLogger.logVerbose("VerifyPurchaseHelper", currToken +" IS equal to "+token);
                    return true;
                }
                AppLogger.logVerbose("VerifyPurchaseHelper", currToken +" is NOT equal to "+token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // encode the current token
    private String encodeCurrentToken() {
        String token;
        try {
            DesCipher des = new DesCipher();
            token = des.encrypt(getCurrentToken());
        } catch (Exception e) {
            e.printStackTrace();
            token = "BRIGHT";
        }
        return token;
    }

    public String getCurrentToken() {
        String token = PreferenceUtil.getInstance().getEncryptedToken();
        return token;
    }

    public void setKnownTokens(List<String> _knownTokens) {
        knownTokens = _knownTokens;
    }

    public boolean verifyPurchase(Inventory inventory, String sku) {

        boolean success = false;

        try {
            // An exception in any of these steps leaves success false, and the known-token check
            // runs next.
            Purchase pchz = inventory.getPurchase(sku);
            boolean hasPurchase = inventory.hasPurchase(sku);
            String purchaseToken = pchz.getToken();
            String currToken = getCurrentToken();
            String encodedCurrToken = encodeToken(currToken);
            // Both the encrypted stored token must equal the purchase token and the inventory must
            // report the sku as purchased.
            if(encodedCurrToken.equals(purchaseToken) && hasPurchase) {
                success = true;
            }
        } catch (Exception e) {

        }
        // Check if Known Token
        if(!success) {
            success = matchesKnownToken();
        }
        // Check if auto speaker enabled
        if(PreferenceUtil.getInstance().isAutoSpeakerEnabled()) {
            success = true;
        }
        return success;
    }

    /**
     * There is no hasPurchase or known-token fallback here; a null purchase or any other exception
     * gives false.
     */
    public boolean verifyLicense(Purchase purchase) {
        try {
            String token = purchase.getToken();
            String encodedCurrToken = getEncodedToken();
            return encodedCurrToken.equals(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getEncodedToken() {
        return encodeCurrentToken();
    }
}
