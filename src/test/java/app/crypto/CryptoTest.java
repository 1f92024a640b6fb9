/*
 * Robolectric tests for the crypto helpers: the device id's 32-character lowercase hex form and
 * its stability, replacement of a malformed cached hash, StringCipher round trips and tamper
 * rejection, SizeFormatter's kilobyte output, and EncryptedConfig decrypting a value saved through
 * PrefsStore.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.EncryptUtils;

import config.PrefsStore;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIs32LowerCaseCharactersAndStable() {
        String id = DeviceIdProvider.getInstance().getDeviceId(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(context));
    }

    @Test
    public void cachedDeviceIdOfAnotherLengthIsReplaced() {
        // A cached value that is not a 32-character hash must be replaced; the last assert checks
        // the newly stored hash matches the returned id once lowercased.
        PrefsStore.saveDeviceId(context, "not-a-hash");
        String id = DeviceIdProvider.getInstance().getDeviceId(context);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, PrefsStore.getCachedDeviceIdHash(context).toLowerCase());
    }

    @Test
    public void stringCipherRoundTripsAndRejectsChangedText() {
        String cipher = StringCipher.encrypt("角色 hero-7", "k1");
        assertEquals("角色 hero-7", StringCipher.decrypt(cipher, "k1"));
        char last = cipher.charAt(cipher.length() - 1);
        // Swapping the final character between '0' and '1' guarantees the text changes; decrypt
        // must then give an empty string.
        String changed = cipher.substring(0, cipher.length() - 1) + (last == '0' ? '1' : '0');
        assertEquals("", StringCipher.decrypt(changed, "k1"));
        assertNotEquals("角色 hero-7", StringCipher.decrypt(cipher, "k2"));
    }

    @Test
    public void formatSizeGivesKilobytesForSmallAndLargeSizes() {
        // 900 bytes shows as 1 rather than 0; 8,000,000,000 / 1024 = 7,812,500 exactly, and that
        // size exceeds int range so it must be carried as a long.
        assertEquals("1", SizeFormatter.formatSize(context, 900));
        assertEquals("7812500", SizeFormatter.formatSize(context, 8000000000L));
    }

    @Test
    public void encryptedConfigDecryptsWithMd5OfAppIdAndCchId() throws Exception {
        // Clearing the static instance by reflection makes getInstance build a fresh object in
        // this test.
        Field instance = EncryptedConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String iv = "0123456789abcdef";
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the lowercase MD5 hex of appId "7" then cchId "3": 32 ASCII bytes, hence an
        // AES-256 key.
        byte[] key = EncryptUtils.encryptMD5ToString("" + "7" + "3").toLowerCase().getBytes("UTF-8");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        // The stored form is the 16-character IV followed by the Base64 ciphertext.
        PrefsStore.saveEncryptedConfig(context, iv + EncodeUtils.base64Encode2String(aes.doFinal("secret".getBytes("UTF-8"))));

        assertEquals("secret", EncryptedConfig.getInstance().resolveValue(context, "7", "3"));
    }
}
