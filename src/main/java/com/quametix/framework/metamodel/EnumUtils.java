package com.quametix.framework.metamodel;

import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.framework.web.WebErrorCodes;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class EnumUtils {

    /**
     * {@code true} if {@code search} is equals to any element present in {@code
     * possibles}
     */
    public static <E extends Enum<E>> boolean in(E search, E... possibles) {
        // Also true when search is null and possibles contains null.
        return ArrayUtils.contains(possibles, search);
    }

    /**
     * {@code true} if the enum entry value of {@code search} is equals to any
     * element present in {@code possibles}
     */
    public static boolean in(int search, CBEnum... possibles) {
        // Compares the numeric entry values, not enum identity, so entries from different enums
        // with equal values match.
        return Arrays.stream(possibles).anyMatch(p -> p.entry().value == (search));
    }

    /**
     * Get the enumerated value for the given {@code i} in the {@code entries}
     * 
     * @param <E>
     * @param i
     * @param entries
     * @return
     */
    public static <E extends CBEnum> E get(Integer i, E... entries) {
        return get(null, false, i, entries);
    }

    /**
     * Get the enumerated value for the given {@code i} in the {@code entries}.
     * If no matching entry is found and the given {@code paramName} is not
     * null PARAM_NOT_IN_ALLOWED_VALUES is thrown.
     * 
     * @param <E>
     * @param paramName
     * @param required
     * @param i
     * @param entries
     * @return
     */
    public static <E extends CBEnum> E get(String paramName, boolean required, Integer i, E... entries) {
        // A null i returns null unless required; the error then names the parameter when one is
        // given, else it is a generic bad-data error.
        if (i == null) {
            if (required) {
                throw (Strings.isNullOrEmpty(paramName)
                        ? WebErrorCodes.BAD_DATA.err()
                        : ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(paramName));
            }
            return null;
        }

        // The first entry whose value equals i wins, so duplicate values resolve to the earliest
        // listed.
        for (E entry : entries) {
            if (entry.entry().getValue() == i) {
                return entry;
            }
        }

        // A null paramName gives IllegalArgumentException, an internal fault, rather than a
        // validation error for the caller.
        if (paramName != null) {
            throw ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(paramName);
        }

        throw new IllegalArgumentException("Unmapped value " + i);
    }

    /**
     * Get the list of enum entries by excluding {@code excludes} from
     * {@code srcCol}
     */
    public static List<EnumEntry> exclude(JQTableColumn<?, ?, EnumColumn> srcCol,
            EnumEntry... excludes) {
        // Keeps the column's entry order, dropping any entry listed in excludes.
        List<EnumEntry> filtered = new ArrayList();
        for (EnumEntry entry : srcCol.getColMeta().getEntries()) {
            if (ArrayUtils.contains(excludes, entry)) { //NOSONAR
                continue;
            }
            filtered.add(entry);
        }
        return filtered;
    }
}
