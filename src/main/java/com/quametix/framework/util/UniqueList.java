/*
 * An ArrayList whose two single-element add overloads assert that the element is absent before
 * delegating, so duplicates get reported.
 */
package com.quametix.framework.util;

import java.util.ArrayList;

public class UniqueList<E> extends ArrayList<E> {

	/**
	 * Only used to label the duplicate in the assertion message.
	 */
	private final String valueType;

	public UniqueList(String valueType) {
		this.valueType = valueType;
	}

	@Override
	public boolean add(E e) {
		// contains compares with equals in a linear scan, so each add costs O(n).
		GlobalUtil.assert_(!super.contains(e),
				"Already a " + valueType + " added " + e);
		return super.add(e);
	}
	
	@Override
	public void add(int index, E e) {
		GlobalUtil.assert_(!super.contains(e), "Already a " + valueType + " added " + e);
		super.add(index, e);
	}

}
