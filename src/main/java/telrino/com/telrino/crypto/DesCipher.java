package telrino.com.telrino.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import telrino.com.telrino.storage.AppLogger;

/** DES encryption of strings, with Base64 encoded cipher text. */
public class DesCipher
{
    private String charset = "UTF8";
    private String algorithm = "DES";
    private int base64Flags = 0;

    private final KeyProvider keyProvider = new KeyProvider();
    private final String key = keyProvider.getKey();

    private String decryptWithKey(String key, String encryptedMessage)
    {
        if (key == null || encryptedMessage == null)
        {
            return null;
        }

        try
        {
            byte[] message = Base64.decode(encryptedMessage, base64Flags);

            DESKeySpec keySpec = new DESKeySpec(key.getBytes(charset));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] stringBytes = cipher.doFinal(message);

            return new String(stringBytes);
        }
        catch (Exception e)
        {
            AppLogger.logInfo("Encryption", e.toString());
        }

        return null;
    }

    private String encryptWithKey(String key, String messageToEncrypt)
    {
        if (key == null || messageToEncrypt == null)
        {
            return null;
        }

        try
        {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(charset));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            byte[] stringBytes = messageToEncrypt.getBytes(charset);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            byte[] endBytes = cipher.doFinal(stringBytes);
            String base64 = Base64.encodeToString(endBytes, base64Flags);

            return base64;
        }
        catch (Exception e)
        {
            AppLogger.logInfo("Encryption", e.toString());
        }

        return null;
    }

    /**
     * Decrypts with the stored key. Returns the same message if decryption fails.
     *
     * @param encryptedMessage message to be decrypted
     * @return the decrypted message, or the given message if decryption fails
     */
    public String decrypt(String encryptedMessage)
    {
        String decryptedMessage = null;

        try
        {
            if (encryptedMessage != null)
            {
                decryptedMessage = decryptWithKey(key, encryptedMessage);
            }
        } catch (Exception e) {
            return decryptedMessage;
        }

        if (decryptedMessage == null) {
            decryptedMessage = encryptedMessage;
        }

        return decryptedMessage;
    }

    /**
     * Encrypts the message with the stored key.
     *
     * @param messageToEncrypt message to be encrypted
     * @return null if encryption fails, otherwise the encrypted message
     */
    public String encrypt(String messageToEncrypt)
    {
        try
        {
            if (messageToEncrypt != null)
            {
                messageToEncrypt = encryptWithKey(key, messageToEncrypt);
            }
        }
        catch (Exception e)
        {
            // Ignore errors, send back the message passed in
        }

        return messageToEncrypt;
    }

}
