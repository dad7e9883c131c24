/*
 * ArrayList of records that adds per-column bulk reads and writes, filtering, alias tagging and
 * database insert or update. Column reads and writes go through the reflective helper from the
 * first element's metadata. This assumes that every element shares that metadata. Multi-column set
 * overloads return updaters that apply values only when with is called.
 */
package com.quametix.framework.pojo;

import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class PojoList<R extends JQRecord> extends ArrayList<R> implements DataList{

	private String alias;
	/**
	 * Unlike addOpt, nulls passed here are added as they are.
	 */
	public static PojoList of(JQRecord...records) {
		PojoList toRet = new PojoList();
		for(JQRecord rec:records)
			toRet.add(rec);
		return toRet; 
	}
	public PojoList(){
		
	}
	public PojoList(Collection<R> c){
		super(c);
	}
	public boolean addOpt(R elem){
		if(elem==null)
			return false;
		return super.add(elem);
	}
	/**
	 * Returns one entry per record in list order; null column values stay in the result.
	 */
	public<T> List<T> column(JQTableColumn<?,T,?>col){
		List<T> t = new ArrayList<>();
		for(R rec:this){
			t.add(rec.getValue(col));
		}
		return t;
	}
        
        public Integer sum(JQTableColumn<?,Integer,?>col){
                int total=0;
                for(R rec : this){
                    // Null values are skipped, and the total may
                    // overflow int silently.
                    Integer v = rec.getValue(col);
                    if(v!=null)
                        total += v;
                }
                // An empty list yields 0, not null.
                return total;
        }

	public<D> void set(JQTableColumn<R,D,? extends Column> col,D val) throws Exception{
		if(this.isEmpty()){
			return;
		}
		// The helper comes from the first element and is reused for every record.
		PojoHelper h=this.get(0).getMeta().getHelper();
		for(R t:this){
			h.set(t,col.getColMeta(),val);
		}

	}
 
	public<D> List<D> get(JQTableColumn<R,D,? extends Column> col) throws Exception{
				// An empty list returns a new empty list rather than reaching get(0).
				if(this.isEmpty())
					return new ArrayList();
		List values=new ArrayList();
		PojoHelper h=this.get(0).getMeta().getHelper();
		for(R t:this){
			values.add(h.get(t,col.getColMeta()));
		}
		return values;
	}

	public PojoList<R> alias(String alias){
		this.alias=alias;
		return this;
	}

	public String alias(){
		return alias;
	}

	public PojoList addEl(R instance){
		add(instance);
		return this;
	}

	@Override
	public R get(int index){
		return (R)super.get(index);
	}

	/**
	 * Nothing is written until with is called on the returned updater.
	 */
	public <X,Y>Updaters.Updater2<R,X,Y> set(JQTableColumn<R,X,? extends Column> col1, JQTableColumn<R,Y,? extends Column> col2){
		return new Updaters.Updater2(this,col1,col2);
	}

	public <X,Y,Z>Updaters.Updater3<R,X,Y,Z> set(JQTableColumn<R,X,? extends Column> col1, JQTableColumn<R,Y,? extends Column> col2,
			JQTableColumn<R,Z,? extends Column> col3){
		return new Updaters.Updater3(this,col1,col2,col3);
	}

	public Updaters.UpdaterMulti set(JQTableColumn<R,?,? extends Column> ... cols){
		return new Updaters.UpdaterMulti(this,cols);
	}

	public void dbInsert()throws Exception{
			if(this.isEmpty()){
				return;
			}
		// The whole list goes to the first record's ORM in a single call, while dbUpdate updates
		// record by record.
		this.get(0).getMeta().getORM().dbInsert(this);
	}

	public void dbUpdate()throws Exception{
			if(this.isEmpty()){
				return;
			}
		for(R r:this){
			r.dbUpdate();
		}
	}
	
	public String getEditValueFor(int idx,String colName){
		R r = get(idx);
		Object val = r.getValue(colName);
		// Null becomes an empty string; getDispValueFor produces exactly the same text.
		return val==null?"":val.toString();
	}

        @Override
	public String getDispValueFor(int idx,String colName){
		R r = get(idx);
		Object val = r.getValue(colName);
		return val==null?"":val.toString();
	}

	@Override
	public Object getData(int idx){
		return get(idx);
	}	
	
	public PojoList<R> filter(Predicate<R> p){
		// The new list does not carry this list's alias.
		PojoList<R> toRet = new PojoList();
		for(R rec:this){
			if(p.test(rec))
				toRet.add(rec);
		}
		return toRet;
	}
	public PojoList<R> applyToAll(Consumer<R> f){
	
		// Runs on the list in place and returns it for chaining.
		super.forEach(f);
		return this;
	}

}
