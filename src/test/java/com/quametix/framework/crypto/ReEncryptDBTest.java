/*
 * Checks that ReEncryptDB rewrites an encrypted column under a newly added key while the old
 * ciphertext still decrypts, and that an encrypted, upper-casing column encrypts the normalised
 * value. The fixture database and CryptoUtil are set up once for both tests.
 */
package com.quametix.framework.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.app.models.Customer;
import com.quametix.app.models.Site;
import com.quametix.app.models.Tables;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.persistence.DbFixture;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReEncryptDBTest {

    @BeforeClass
    public static void db() throws Exception {
        DbFixture.simple();
        CryptoUtil.init();
    }

    @Test
    public void encryptedColumnIsReEncryptedWithTheNewKey() throws Exception {
        Site s = DbFixture.site("crypto");
        Customer c = SegmentConfig.invokeInSegment(s, () -> {
            Customer n = new Customer().name("vat").taxId(CryptoUtil.encrypt("GB123456"));
            n.dbInsert();
            return n;
        });
        String before = c.taxId();

        // the key change that the key store tool's "add" makes
        KeyStoreWrap ks = KeyStoreWrap.inst;
        // The new key's version is ks.max incremented in place, and the key becomes current, so
        // the rewritten tax id is expected to carry its version prefix.
        CipherWrap next = CipherWrap.create(String.valueOf(++ks.max));
        ks.hm.put(next.version, next);
        ks.current = next;

        // Re-encryption runs with no segment in effect, while the customer is written and read
        // back through site s's segment.
        SegmentConfig.invokeWithoutSegment(() -> {
            ReEncryptDB.updateTable(Tables.qcustomers);
            return null;
        });
        String after = SegmentConfig.invokeInSegment(s, () -> Tables.qcustomers.dbFetchOne(c.id()).taxId());
        assertNotEquals(before, after);
        assertTrue(after.startsWith(next.versionPrefix()));
        assertEquals("GB123456", CryptoUtil.decrypt(after));
        // The ciphertext from before the rotation must still decrypt, which needs the old key to
        // remain in ks.hm.
        assertEquals("GB123456", CryptoUtil.decrypt(before));
    }

    @Test
    public void anEncryptedUpperCaseColumnKeepsTheUpperCasedValue() {
        // The input has surrounding spaces and lower case, so decrypting to GB123456 shows the
        // value was trimmed and upper-cased before it was encrypted.
        StringCol taxId = new StringCol("tax_id").$maxChars(200).$encrypted(true).$toUpperCase(true);
        assertEquals("GB123456", CryptoUtil.decrypt(taxId.convFromWebClient(" gb123456 ", "tax_id")));
    }
}
