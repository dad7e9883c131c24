package com.quametix.framework.microservice.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a micro service request, in the order they were added; a name may repeat.
 */
public class MscParams {

    final List<String[]> list = new ArrayList<String[]>();

    public MscParams add(String name, Object value) {
        // A null value is stored as "", so it is sent as "name=".
        list.add(new String[] {name, value == null ? "" : value.toString()});
        return this;
    }
}
