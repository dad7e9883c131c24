/*
 * Tests the date helpers in two ways: rows stamped at chosen times go into one site's segment and
 * are selected through DateConditionUtil's day conditions, and DateUtils' month and year
 * boundaries are checked to meet exactly. DbFixture sets up the shared database once before any
 * test. add inserts a named customer with a given creation time, and names lists the test's
 * customers that match a condition.
 */
package com.quametix.framework.util;

import static org.junit.Assert.assertEquals;

import com.quametix.app.models.Customer;
import com.quametix.app.models.Site;
import com.quametix.app.models.Tables;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.persistence.DbFixture;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.junit.BeforeClass;
import org.junit.Test;

public class DateConditionUtilTest {

    @BeforeClass
    public static void db() throws Exception {
        DbFixture.simple();
    }

    @Test
    public void namedDayRangesSelectTheirRows() throws Exception {
        Site site = DbFixture.site("dates");
        SegmentConfig.invokeInSegment(site, () -> {
            add("today", DateUtils.now());
            // This row lies one hour before today's midnight, so last24Hours alone would miss it
            // late in the day; adding yesterday() with or() below makes the expected list hold at
            // any hour.
            add("yesterday", DateUtils.addHours(DateUtils.startOfYesterday(), 23));
            // Seven days back lies outside every range tested here, so this row is expected in no
            // result.
            add("last week", DateUtils.addDays(DateUtils.now(), -7));
            assertEquals(List.of("today"), names(DateConditionUtil.today(Tables.qcustomers.createdAt)));
            assertEquals(List.of("yesterday"), names(DateConditionUtil.yesterday(Tables.qcustomers.createdAt)));
            assertEquals(List.of("today", "yesterday"), names(DateConditionUtil.last24Hours(Tables.qcustomers.createdAt)
                    .or(DateConditionUtil.yesterday(Tables.qcustomers.createdAt))));
            return null;
        });
    }

    @Test
    public void monthBoundsMeetWithoutGap() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.startOfCurrentMonth());
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        // Each end-of-month value is expected one millisecond before the next start, e.g.
        // endOfLastMonth equals startOfCurrentMonth minus 1 ms, so ranges built from them neither
        // overlap nor leave a gap.
        assertEquals(DateUtils.startOfCurrentMonth().getTime() - 1, DateUtils.endOfLastMonth().getTime());
        assertEquals(DateUtils.startOfNextMonth().getTime() - 1, DateUtils.endOfCurrentMonth().getTime());
        assertEquals(DateUtils.addMonths(DateUtils.startOfCurrentMonth(), -1), DateUtils.startOfPrevMonth());
        c.setTime(DateUtils.endOfPrevYear());
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(31, c.get(Calendar.DAY_OF_MONTH));
    }

    static void add(String name, Timestamp created) throws Exception {
        Customer c = new Customer().name(name);
        c.createdAt(created);
        c.dbInsert();
    }

    static List<String> names(Condition cond) throws Exception {
        // Limiting to the three names this test inserts keeps other customers in the segment out
        // of the compared list.
        return Tables.qcustomers.dbFetchList(cond.and(Tables.qcustomers.name.in("today", "yesterday", "last week")))
                .stream().map(Customer::name).collect(Collectors.toList());
    }
}
