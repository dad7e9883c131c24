// Stand-in for com.ocpsoft.pretty.time.PrettyTimeStandard, which ocpsoft-pretty-time 1.0.7 lacks.
// table/Formatters uses it beside its twin PrettyTime: the same relative phrase ("3 days ago"),
// always in standard English whatever the default locale is.
package com.ocpsoft.pretty.time;

import java.util.Locale;

public class PrettyTimeStandard extends PrettyTime {

    public PrettyTimeStandard() {
        super(Locale.ENGLISH);
    }
}
