/*
 * Decrypts an AES-encrypted value kept in PrefsStore and keeps the plain text in a singleton.
 * resolveValue reads the stored string and passes it to decryptConfig. decryptConfig builds the
 * key from a prefix, decrypted by StringCipher, joined with the app and channel ids. The first
 * non-empty result is reused for the life of the process, so later calls ignore the ids they pass.
 */
package app.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.open.common.EncryptUtils;

import config.PrefsStore;

import java.io.UnsupportedEncodingException;

public class EncryptedConfig {

    private static EncryptedConfig instance;

    private EncryptedConfig() {
    }

    /**
     * Creates the instance on first use, checking again under the class lock so two threads cannot
     * both create one.
     */
    public static EncryptedConfig getInstance() {
        if (instance == null) {
            synchronized (EncryptedConfig.class) {
                if (instance == null) {
                    instance = new EncryptedConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Plain text from the first decryption that gave a non-empty result; an empty result is not
     * kept, so decryption is tried again.
     */
    private String cachedValue;

    // The stored value holds a 16-char IV followed by Base64 AES data; the key is the MD5 of prefix + appId + cchId.
    private String decryptConfig(String configValue, String appId, String cchId) {
        if (TextUtils.isEmpty(configValue)) {
            return "";
        }

        String cryptoSalt = "ug9omt5uukFGNklnIk0P8LmfXwBTJ8vGM9W5nDEa+aAXm87U/N5A8TXEDqEw";
        String androidSuffix = "android";
        String prefix = StringCipher.decrypt(cryptoSalt, androidSuffix);

        String secretKey = prefix + appId + cchId;

        // Values shorter than 16 characters make substring throw; the first 16 characters serve as
        // the IV bytes.
        String ivStr = configValue.substring(0, 16);
        String encodedStr = configValue.substring(16);

        try {
            // The lower-case MD5 string of the secret, encoded as UTF-8 bytes, is passed directly
            // as the AES key.
            return new String(
                    EncryptUtils.decryptBase64AES(
                            encodedStr.getBytes("UTF-8"),
                            EncryptUtils.encryptMD5ToString(secretKey).toLowerCase().getBytes("UTF-8"),
                            ivStr.getBytes("UTF-8")
                    ),
                    "UTF-8"
            );
        } catch (UnsupportedEncodingException e) {
            // Repeats the same decryption using the platform default charset in place of UTF-8.
            e.printStackTrace();
            byte[] keyBytes = EncryptUtils.encryptMD5ToString(secretKey).toLowerCase().getBytes();
            byte[] ivBytes = ivStr.getBytes();
            return new String(EncryptUtils.decryptBase64AES(encodedStr.getBytes(), keyBytes, ivBytes));
        }
    }

    public String resolveValue(Context context, String appId, String cchId) {
        if (TextUtils.isEmpty(cachedValue)) {
            String configValue = PrefsStore.getEncryptedConfig(context);
            cachedValue = decryptConfig(configValue, appId, cchId);
        }
        return cachedValue;
    }
}
