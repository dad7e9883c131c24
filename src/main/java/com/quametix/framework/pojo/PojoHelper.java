/*
 * Gives reflective column access to a model class. The constructor loads the base and concrete
 * model classes by the names that subclasses supply. initMethods then builds getter and setter
 * lists in the order of the metamodel's columns. get and set look members up by a column's index,
 * and createNewInstance builds objects of the concrete class.
 */
package com.quametix.framework.pojo;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.MetaModel;
import com.quametix.framework.util.ClassUtil;
import com.quametix.framework.util.GlobalUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** 
 * Internal Object. Reflection based access to the columns of a generated model class.
 */
public abstract class PojoHelper<M extends BasePojo, T extends MetaModel,U extends PojoHelper> {

	protected T meta;
	protected Class baseModelClass;
	protected Class modelClass;

	/**
	 * Holds a Method when setters are used and a Field otherwise, so set must cast according to
	 * isSetMethodBased.
	 */
	protected final List<Member> sMethods = new ArrayList();
	protected final List<Method> gMethods = new ArrayList();
	public PojoHelper(T meta)throws Exception {
		this.meta=meta;
		try{
			// Subclass name methods run here, inside the superclass constructor, before any
			// subclass fields are initialised.
			baseModelClass=ClassUtil.forName(getFullBaseModelClassName());
			modelClass=ClassUtil.forName(getFullModelClassName());
		}catch(Throwable th){
			throw new RuntimeException("Problem in Class.forName for "
			         + getFullModelClassName()+" .Have you generated and compiled the sources?",th);
		}
		
		initMethods();
	}

	
	
	public Class getModelClass(){
		return modelClass;
	}
	
	public void set(M p,Column c,Object value) throws Exception{
		// Assumes getColIndex equals the column's position in meta.getCols(), which is the order
		// these lists were filled in.
		Member m = sMethods.get(c.getColIndex());
		if(isSetMethodBased())
			((Method)m).invoke(p,value);
		else
			((Field)m).set(p,value);
	}
	
	public Object get(M p,Column c)throws Exception{
		Method m = gMethods.get(c.getColIndex());
		return m.invoke(p);
	}
	
	
	protected void initMethods()throws Exception{
		try{
			List<Column> cols = meta.getCols();
			Column c;
			Method g;
			Class fieldType;
			Field f;
			for(int i=0,j=cols.size();i<j;i++){
				c=cols.get(i);
				// getDeclaredMethod sees only members declared on baseModelClass itself, not
				// inherited ones.
				g = baseModelClass.getDeclaredMethod(c.getVarName());
				// The getter's return type picks the setter overload; a column v of type Integer
				// looks for v(Integer).
				fieldType = g.getReturnType();
				gMethods.add(g);
				if(isSetMethodBased())
					sMethods.add(baseModelClass.getDeclaredMethod(c.getVarName(),fieldType));
				else{
					f = baseModelClass.getDeclaredField(c.getVarName());
					// Made accessible so set can write fields that are not public.
					f.setAccessible(true);
					sMethods.add(f);
				}
			}
		}catch(Exception ex){
			throw new RuntimeException(" Problem trying to get the fields. "
		         +"Have you generated and compiled the sources ?",ex);
		}
	}

	public M createNewInstance() {
		Object m=null;
		try{
			// Builds the concrete model class, not the base class whose members were collected.
			m=modelClass.newInstance();
			return (M)m;
		}catch(Exception ex){
			throw GlobalUtil.asRtExp(ex);
		}
	}

	protected abstract boolean isSetMethodBased();
	protected abstract String getFullBaseModelClassName();
	protected abstract String getFullModelClassName();
}
