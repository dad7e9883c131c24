/*
 * Reads values and column metadata along dotted property paths through nested models. splitPath
 * turns a path into trimmed segments. getColumnAndVal walks object instances and treats the
 * segment after a list as an index. getColumnFromPath walks the metamodel in the same way without
 * any data. The edit and plain value getters both build on the instance walk. Only one instance
 * exists, held in inst.
 */
package com.quametix.framework.pojo;

import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.ListCol;
import com.quametix.framework.metamodel.MetaModel;
import com.quametix.framework.metamodel.ModelCol;
import com.quametix.framework.util.GlobalUtil;

public class PojoPropUtil {
	
	public static final PojoPropUtil inst = new PojoPropUtil();
	public Object get(BasePojo inst,String colName)throws Exception {
		Column c = inst.getMeta().getColumn(colName);
		return inst.getMeta().getHelper().get(inst,c);
	}

	public String[] splitPath(String propName){
		propName=propName.trim();
		if(propName.isEmpty())
			throw new RuntimeException(propName+" should not be empty");
		// A limit of 10 caps the count at ten segments; the tenth keeps any further dots, so
		// a.b.c.d.e.f.g.h.i.j.k ends in j.k.
		String []props =propName.split("\\.",10);
		for(int i=0;i<props.length;i++){
			String prop = props[i].trim();
			// For a..b the segment at index 1 is empty and this throws.
			if(prop.isEmpty()){
				throw new RuntimeException(propName+" is wrong."+
					"One path at "+i+" is empty");
			}
			props[i]=prop;
		}
		return props;
	}


	public Object getEditVal(BasePojo inst,String fullColPath)throws Exception {
		Object [] colNVal = getColumnAndVal(inst,fullColPath);
		if(colNVal==null)
			return null;
		return ((Column)colNVal[0]).getEditVal(colNVal[1]);
		
	}

	public Object getVal(BasePojo inst,String fullColPath){
		Object [] colNVal = getColumnAndVal(inst,fullColPath);
		return colNVal==null?null:colNVal[1];
	}

	private Object [] getColumnAndVal(BasePojo inst,String fullColPath){
		try{
			String []paths = splitPath(fullColPath);
			BasePojo curInst=inst;
			for(int i=0;i<paths.length-1;i++){
				String path = paths[i];
				Object obj = get(curInst,path);
				// A null anywhere along the path makes the whole lookup return null instead of
				// throwing.
				if(obj==null)
					return null;
				if(obj instanceof PojoList){
					int index=-1;
					// For orders.2.amount the orders list is indexed by 2, and i moves past the
					// index segment. The loop then ends with amount as the last column.
					index = parseInt(i,paths,fullColPath,false);
					i++;
					obj=((PojoList)obj).get(index);		
				}
				if(!(obj instanceof BasePojo)){
					throw new RuntimeException("The property "+path+ " in path "+fullColPath+" is not proper instance of BasePojo object in "+". "+
							"Found "+obj.getClass()+". Val is "+obj);
				}	
				curInst=(BasePojo)obj;
			}
			Column c = curInst.getMeta().getColumn(paths[paths.length-1]);
			Object val = curInst.getMeta().getHelper().get(curInst,c);
			return new Object[]{c,val};
		}catch(Exception ex){
			 // Errors raised while walking the path, including the type check above, reach the
			 // caller as runtime exceptions.
			 throw GlobalUtil.asRtExp(ex);
		}
	}

	public Column getColumnFromPath(MetaModel root,String fullColPath){
		String []paths = splitPath(fullColPath);
		MetaModel curInst=root;
		for(int i=0;i<paths.length-1;i++){
			String path = paths[i];
			Column col = curInst.getColumn(path);
			if(col instanceof ListCol){
				// The index segment is checked only in dev mode, where "*" is also allowed;
				// otherwise it is just skipped.
				if(GlobalUtil.isServerInDevMode())
					parseInt(i,paths,fullColPath,true);
				i++;
				col = ((ListCol)col).getItemType();
			}
			if(!(col instanceof ModelCol))
				throw new RuntimeException("The path "+ path+ " in "+fullColPath+" is not proper. Should be a model "+
						" but points to simple type "+col.getJavaType());
			// Moves down into the metamodel of the nested model column.
			curInst = ((ModelCol)col).getVarMeta();
		}
		
		return curInst.getColumn(paths[paths.length-1]);
	}

	private int parseInt(int pos,String []paths,String fullColPath,boolean starAllowed){
		// The segment at pos needs a segment after it; for a path of length 2 only pos 0
		// qualifies.
		if(pos>paths.length-2)
			throw new RuntimeException(
				"Wrong property format. Should have an integer after "+paths[pos]+" in "+fullColPath);
		String nextVal = paths[pos+1];
		try{
			// A "*" maps to -1 and is accepted only when starAllowed is true.
			return starAllowed && "*".equals(nextVal)?-1:Integer.parseInt(nextVal);
		}catch(Exception ex){
			throw new RuntimeException(
				"Wrong property format. Should have been an integer "+nextVal+" in "+fullColPath,ex);
		}
	}

	public String getAliased(BasePojo inst,String colName){
		String alias = inst.getAlias();
		// With alias o, the column amount becomes o.amount.
		return alias==null?colName:alias+"."+colName;
	}
	
	private PojoPropUtil(){}	
}
