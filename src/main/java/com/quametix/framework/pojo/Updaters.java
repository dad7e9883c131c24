/*
 * Deferred bulk setters that PojoList's multi-column set overloads return. Each with call takes
 * the helper from the list's first element. For each element it then writes the given values in
 * column order. An empty list therefore fails at get(0). Repeating a column means its later value
 * wins.
 */
package com.quametix.framework.pojo;

import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;

public class Updaters {

	public static class Updater2<R extends JQRecord,X,Y> {
		final PojoList<R>  l;
		final JQTableColumn<R,X,? extends Column> col1;
		final JQTableColumn<R,Y,? extends Column> col2;

		public  Updater2(PojoList<R> l,
							JQTableColumn<R,X,? extends Column> col1, JQTableColumn<R,Y,? extends Column> col2){
			this.l=l;
			this.col1 = col1;
			this.col2=col2;
		}
		public void with(X val1, Y val2) throws Exception {
			// A single helper serves every element, so all elements must share the first one's
			// metadata.
			PojoHelper h = l.get(0).getMeta().getHelper();
			for(BasePojo t:l){
			h.set(t,col1.getColMeta(),val1);
			h.set(t,col2.getColMeta(),val2);
			}
		}
		
	}
	public static class Updater3<R extends JQRecord,X,Y,Z> {
		final PojoList<R>  l;
		final JQTableColumn<R,X,? extends Column> col1;
		final JQTableColumn<R,Y,? extends Column> col2;
		final JQTableColumn<R,Z,? extends Column>col3;

		public  Updater3(PojoList<R> l,JQTableColumn<R,X,? extends Column> col1, 
				JQTableColumn<R,Y,? extends Column> col2,JQTableColumn<R,Z,? extends Column>col3){
			this.l=l;
			this.col1 = col1;
			this.col2=col2;
			this.col3=col3;
		}
		public void with(X val1,Y val2,Z val3) throws Exception{
			PojoHelper h = l.get(0).getMeta().getHelper();
			for(BasePojo t:l){
				h.set(t,col1.getColMeta(),val1);
				h.set(t,col2.getColMeta(),val2);
				h.set(t,col3.getColMeta(),val3);
			}
		}
		
	}

	public static class UpdaterMulti<R extends JQRecord> {
		final PojoList<R> l;
		final JQTableColumn<R,?,? extends Column>[] cols;

		public UpdaterMulti(PojoList<R> l,JQTableColumn<R,?,? extends Column>[] cols){
			this.l=l;
			this.cols=cols;
		}

		public void with(Object [] vals) throws Exception {
			// Values match columns by position, one for one, and their types are not checked
			// against the columns.
			GlobalUtil.assert_(vals.length==cols.length," Lengths differ");
			PojoHelper h = l.get(0).getMeta().getHelper();
			for (BasePojo t:l){
				for(int i=0;i<vals.length;i++){
					Object val = vals[i];
					// Each element receives all of its columns before the next element is handled.
					h.set(t,cols[i].getColMeta(),val);
				}
			}
		}

	}
}
