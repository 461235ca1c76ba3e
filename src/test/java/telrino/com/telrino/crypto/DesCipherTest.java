/*
 * Checks DesCipher under Robolectric with a plain Application, so the app's own start-up does not
 * run: text encrypted by one instance decrypts back with a fresh one, and input that cannot be
 * decrypted comes back unchanged.
 */
package telrino.com.telrino.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesCipherTest {

    @Test
    public void encryptsAndDecryptsBack() {
        DesCipher cipher = new DesCipher();
        String encrypted = cipher.encrypt("a text");
        assertNotEquals("a text", encrypted);
        assertEquals("a text", new DesCipher().decrypt(encrypted));
    }

    @Test
    public void givesBackWhatItGotWhenDecryptionFails() {
        assertEquals("not cipher text", new DesCipher().decrypt("not cipher text"));
    }
}
