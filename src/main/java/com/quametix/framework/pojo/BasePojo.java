/*
 * Model contract: access to its metamodel, plus a settable and readable alias.
 */
package com.quametix.framework.pojo;

import com.quametix.framework.metamodel.MetaModel;

public interface BasePojo<M extends MetaModel,U> {

	public M getMeta();

	public U alias(String alias);

	public String getAlias();
}
