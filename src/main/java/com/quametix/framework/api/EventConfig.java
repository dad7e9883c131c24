/*
 * Keeps a global registry, keyed by event-type name, of the resource-typed returned attributes
 * each event carries. ev creates and registers a config. a and all then copy from each table's
 * retrieve config the returned attributes whose value type is a Resource, skipping value types
 * already present. resList looks the list up by event entry.
 */
package com.quametix.framework.api;

import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.metamodel.EnumEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventConfig {
	public static final Map<String, EventConfig> configs = new HashMap<String, EventConfig>();

	public final EnumEntry eventType;

	public final List<ReturnedAttr> resList = new ArrayList<ReturnedAttr>();

	public EventConfig a(JQTable... tables) {
		for (JQTable t : tables) {
			all(t);
		}
		return this;
	}

	public EventConfig all(JQTable t) {
		Resource r = ApiDefnUtils.$res(t);
		for (ReturnedAttr retAttr : r.retrieveConfig.retAttrs) {
			if (retAttr.attrValType instanceof Resource && !contains(retAttr)) {
				resList.add(retAttr);
			}
		}
		return this;
	}

	/**
	 * Compares value types by identity, so each resource appears once whatever the attribute's
	 * name.
	 */
	private boolean contains(ReturnedAttr newRetAttr) {
		for (ReturnedAttr retAttr : resList) {
			if (retAttr.attrValType == newRetAttr.attrValType)
				return true;
		}
		return false;
	}

	private EventConfig(EnumEntry e) {
		this.eventType = e;
	}

	public static EventConfig ev(CBEnum e) {
		EventConfig ec = new EventConfig(e.entry());
		configs.put(e.entry().getName(), ec);
		return ec;
	}

	public static List<ReturnedAttr> resList(EnumEntry e) {
		EventConfig ec = configs.get(e.entry().getName());
		// Gives null when no config was registered under that name.
		return (ec != null) ? ec.resList : null;
	}
}
