/*
 * Tests the ORM on the example Customer model inside site segments. One test takes a record
 * through insert, fetch, update and delete with a money column. The other checks that fetches see
 * only the current site's rows and leave out rows marked deleted unless the deleted filter is
 * lifted. customer() inserts a named customer into whichever segment is current.
 */
package com.quametix.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quametix.app.models.Customer;
import com.quametix.app.models.Site;
import com.quametix.app.models.Tables;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.metamodel.DeleteFlagConfig;
import com.quametix.framework.metamodel.Money;
import com.quametix.framework.metamodel.SegmentConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrmTest {

    @BeforeClass
    public static void db() throws Exception {
        DbFixture.simple();
    }

    static Customer customer(String name) throws Exception {
        Customer c = new Customer().name(name);
        c.dbInsert();
        return c;
    }

    @Test
    public void recordIsInsertedFetchedUpdatedAndDeletedWithItsMoney() throws Exception {
        Site site = DbFixture.site("crud");
        SegmentConfig.invokeInSegment(site, () -> {
            Customer c = new Customer().name("Ann").email("ann@example.com");
            c.setMoneyValue(Tables.qcustomers.balance, new Money<>(1250, CurrencyType.EURO));
            c.dbInsert();

            Customer f = Tables.qcustomers.dbFetchOne(c.id());
            assertEquals("Ann", f.name());
            // siteId was never set on c, so the value is expected to come from the segment the
            // insert ran in.
            assertEquals(site.id(), f.siteId());
            Money m = f.getMoneyValue(Tables.qcustomers.balance);
            assertEquals(1250, m.amount());
            assertEquals(CurrencyType.EURO, m.currency());

            f.name("Bob");
            assertEquals(1, f.dbUpdate());
            assertEquals("Bob", Tables.qcustomers.dbFetchOne(c.id()).name());

            f.dbDelete();
            assertNull(Tables.qcustomers.dbFetchOne(c.id()));
            return null;
        });
    }

    @Test
    public void selectsKeepToTheSegmentAndLeaveDeletedRowsOut() throws Exception {
        Site a = DbFixture.site("a");
        Site b = DbFixture.site("b");
        SegmentConfig.invokeInSegment(b, () -> customer("other site"));
        List<String> names = SegmentConfig.invokeInSegment(a, () -> {
            customer("live");
            Customer gone = new Customer().name("deleted");
            // Setting the deleted field marks the row as deleted, yet it is still inserted.
            gone.deleted("del_1");
            gone.dbInsert();
            // an aliased table is filtered as well
            assertEquals(1, SqlUtils.Sql().select().from(Tables.qcustomers.as("c")).fetch().size());
            return names(Tables.qcustomers.dbFetchList());
        });
        assertEquals(List.of("live"), names);

        // Wrapping lifts only the deleted filter; the segment filter still keeps out "other site".
        names = SegmentConfig.invokeInSegment(a,
                DeleteFlagConfig.wrapInvokeWithoutDeletedFilter(() -> names(Tables.qcustomers.dbFetchList())));
        assertEquals(List.of("live", "deleted"), names);
    }

    static List<String> names(List<Customer> l) {
        return l.stream().map(Customer::name).collect(Collectors.toList());
    }
}
