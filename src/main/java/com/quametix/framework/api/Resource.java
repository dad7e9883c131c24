/*
 * Describes one database table as a REST API resource: it chooses which metamodel columns the API
 * exposes, holds per-resource settings, and derives the names and URLs used by routes and
 * documentation. The constructor seeds the exposed columns. The setters such as add, implCls and
 * desc each return this, so calls can be chained. newApiInstance builds the handler and links it
 * back to this resource, and getSampleResource uses such a handler to fetch a real row through the
 * API for the docs.
 */
package com.quametix.framework.api;

import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ColumnWrap;
import com.quametix.framework.metamodel.FkCol;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.Inflector;
import com.quametix.framework.util.UniqueMap;
import com.quametix.framework.web.Route;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class Resource {
	public String urlPrefix;
	public JQTable t;
	public List<Column> exposedCols;
	public UniqueMap<String, Column> exposedColsMap = new UniqueMap<String, Column>("Column");
	public List<ApiURLConfig> listConfigs = new ArrayList<ApiURLConfig>();
	public List<ApiURLConfig> urlConfigs = new ArrayList<ApiURLConfig>();
	public List<Column> hiddenSubResourceCols = new ArrayList<Column>();
	public ApiURLConfig retrieveConfig;
	/**
	 * Must be set through implCls before newApiInstance is called, since that method instantiates
	 * this class.
	 */
	Class<? extends AbstractApiImpl> apiImpl;
	public String desc;
	public boolean hasApiIndex = true;
	public String webUrl;
	public Route.SingleArgRoute adminConsole;
	private boolean disableDBLocking = false;
	
	public Resource(JQTable t) {
		this.t = t;
		// A table whose plural API name is customers gets the prefix /customers, which docUrl and
		// apiDocURL append to their own bases.
		urlPrefix = "/" + t.getMeta().getApiName().plural();
		exposedCols = new ArrayList<Column>(t.getMeta().getCols().size());
		// Only columns flagged for the API are exposed, and they are appended in metamodel order.
		for (Column col : t.getMeta().getCols()) {
			if(!col.isApi()) {
				continue;
			}
			add(col,null);
		}
	}

	public Resource implCls(Class<? extends AbstractApiImpl> apiImpl) {
		this.apiImpl = apiImpl;
		return this;
	}
	
	public Resource desc(String desc) {
		this.desc = desc;
		return this;
	}

	public Resource add(Column c, Column beforeCol) {
		if(beforeCol == null) {
			exposedCols.add(c);
		}
		else {
			// If beforeCol is not in the list, indexOf gives -1 and the insert throws
			// IndexOutOfBoundsException, so the map below is never reached.
			int index = exposedCols.indexOf(beforeCol);
			exposedCols.add(index, c);
		}
		exposedColsMap.put(c.getApiName(), c);
		return this;
	}

	public Resource addHiddenSubCols(ColumnWrap c) {
		hiddenSubResourceCols.add(c.getColMeta());
		return this;
	}
	
	public Resource hasApiIndex(boolean hasApiIndex)  {
		this.hasApiIndex = hasApiIndex;
		return this;
	}
	
	public Resource webUrl(String webUrl)  {
		this.webUrl = webUrl;
		return this;
	}
	
	public Resource adminConsole(Route.SingleArgRoute route)  {
		this.adminConsole = route;
		return this;
	}

	public String apiDocURL(HttpServletRequest req,  boolean absolute) {
		return Env.inst.apiDocPrefix(absolute) + urlPrefix;
	}

	public String singularName() {
		return t.getMeta().getApiName().singular();
	}

	public String pluralName() {
		return t.getMeta().getApiName().plural();
	}

	public String camelCaseName() {
		return Inflector.camelize(singularName(), false);
	}

	public String attributeTitle() {
		return Inflector.humanize(attributeAnchor(), true);
	}

	public String attributeAnchor() {
		return Inflector.underscorize(singularName() + " attributes");
	}

	public AbstractApiImpl newApiInstance() throws Exception {
		// Needs an accessible no-argument constructor, and the back-reference to this resource is
		// set before the handler is returned.
		AbstractApiImpl inst = apiImpl.newInstance();
		inst.r = this;
		return inst;
	}

	public JSONObject getSampleResource() throws Exception {
		GlobalUtil.log("Get Sample Resource for " + t.getName());
		// Uses the first row the table returns, so an empty table makes get(0) throw.
		JQRecord rec = (JQRecord) t.dbFetchList().get(0);
		Column col = t.getMeta().getExternalIdCol();
		Object val = rec.getValue((JQColumn) col.asJQCol());
		String sampleVal;
		JQTableColumn idCol;
		// When the external id column shows another column's value, as a foreign key does, the
		// referenced row is fetched by the stored value and that row's exposed column gives the
		// sample id.
		if(col != col.getExternalCol()) {
			idCol = (JQTableColumn) ((FkCol)col).getLookedupCol().asJQCol();
			JQTableColumn exposedCol = (JQTableColumn) col.getExternalCol().asJQCol();
			JQRecord otherRec =  idCol.dbFetchOne(val);
			val = otherRec.getValue(exposedCol);
			sampleVal = (String) exposedCol.getColMeta().convToAPI(val);
		} else {
			sampleVal = (String) col.convToAPI(val);
		}
		Table tbl = (Table) col.parMeta;
		// The sample goes through the API's own retrieve path, so it has the shape of a live
		// response; the internal database id is then stripped.
		JSONObject resp = newApiInstance().retrieve(sampleVal).getJSONObject(singularName());
		ApiResponseObj.removeDbId(resp);
		return resp;
	}

	public String docUrl() {
		// Gives a root-relative path, for example /docs/api/customers for the prefix /customers.
		return new StringBuilder().append("/docs/api").append(urlPrefix).toString();
	}
	public String attrUrl() {
		return docUrl();
	}

	public String docUrl(HttpServletRequest req, boolean absolute) {
		return Env.inst.apiDocPrefix(absolute) + urlPrefix;
	}

	public String humanizedName() {
		return Inflector.humanize(pluralName(), false);
	}

	public String getClazName() {
		return t.getMeta().getApiName().className();
	}
	
	/** The column that records when the resource last changed, or null. */
	public Column resourceUpdatedCol() {
		for (Column c : t.getMeta().getCols()) {
			// If several timestamp columns are flagged, the first in metamodel order wins.
			if (c instanceof TimestampCol && ((TimestampCol) c).isResourceUpdatedCol()) {
				return c;
			}
		}
		return null;
	}

	public JQTableColumn internalDbIdCol(boolean throwErrOnFailure) {
		List<Column> cols = t.getMeta().getPk().getCols();
		// A composite primary key has no single id column, so the flag decides between throwing
		// and returning null; an empty key makes cols.get(0) throw.
		if(cols.size() > 1) {
			if(throwErrOnFailure) {
				throw new GlobalUtil.CBAssertException("");
			}
			else {
				return null;
			}
		}
		Column col = cols.get(0);
		JQTableColumn idCol = (JQTableColumn) col.asJQCol();
		return idCol;
	}

	@Override
	public String toString() {
		return t.getName();
	}

	/**
	 * Nothing here turns locking back on once it is disabled.
	 */
	public Resource $disableDBLocking() {
		disableDBLocking  = true;
		return this;
	}
	
	public boolean isLockingDisabled() {
		return disableDBLocking;
	}
}
