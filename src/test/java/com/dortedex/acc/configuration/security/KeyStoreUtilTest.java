/*
 * Checks that KeyStoreUtil turns a string into different text with keys it creates in the stubbed
 * Android key store and gets the same string back, and that decryption gives null once the stored
 * key entry is deleted.
 */
package com.dortedex.acc.configuration.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.stubs.keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreUtilTest {
    @Test
    public void passwordEncryptedWithTheStoredKeysDecryptsBack() {
        // The stub provider is installed before createKeys so the "AndroidKeyStore" type resolves
        // under Robolectric, and createKeys must report success before anything is encrypted.
        AndroidKeyStoreProvider.install();
        assertTrue(KeyStoreUtil.createKeys());

        String encrypted = new KeyStoreUtil().encryptData("0123456789abcdef0123456789abcdef");

        assertNotEquals("0123456789abcdef0123456789abcdef", encrypted);
        // A fresh KeyStoreUtil decrypts, so the key comes from the key store and not from the
        // encrypting instance.
        assertEquals("0123456789abcdef0123456789abcdef", new KeyStoreUtil().decryptData(encrypted));
    }

    @Test
    public void passwordEncryptedBeforeTheKeysWereClearedDecryptsToNull() throws Exception {
        AndroidKeyStoreProvider.install();
        assertTrue(KeyStoreUtil.createKeys());
        String encrypted = new KeyStoreUtil().encryptData("s3cret");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Removing the entry after encrypting leaves decryptData without its key, and the test
        // expects null rather than an exception.
        keyStore.deleteEntry("CompanionTv");

        assertNull(new KeyStoreUtil().decryptData(encrypted));
    }
}
