/*
 * Gives enum types an entry and an equals-based membership check, in.
 */
package com.quametix.framework.metamodel;

public interface CBEnum {
    EnumEntry entry();

    default boolean in(CBEnum... enums) {
        for (CBEnum u : enums) {
            if (this.equals(u)) return true;
        }
        return false;
    }
}
