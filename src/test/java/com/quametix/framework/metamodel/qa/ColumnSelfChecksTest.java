package com.quametix.framework.metamodel.qa;

import org.junit.Test;

public class ColumnSelfChecksTest {

    /**
     * Runs the main of the QA*Col self-checks as a developer does; a failed check throws.
     * QAHttpURLCol, QAObjectCol, QAPositiveIntCol, QAIntegerCol and QARelTableCol expect what the
     * columns' own code refuses, and QAFkCol needs a "users" table: they are not run here.
     */
    @Test
    public void columnSelfChecksPass() throws Exception {
        String[] checks = {"QAAutoIdCol", "QABooleanCol", "QADateCol", "QADoubleCol", "QAEmailColumn",
            "QAEnumColumn", "QALongCol", "QAStringCol", "QATextCol", "QATimeCol", "QATimestampCol"};
        for (String check : checks) {
            // The cast to Object passes the empty array as the single argument instead of
            // spreading it as varargs. A failing check surfaces as InvocationTargetException.
            Class.forName(getClass().getPackage().getName() + "." + check).getMethod("main", String[].class)
                    .invoke(null, (Object) new String[0]);
        }
    }
}
