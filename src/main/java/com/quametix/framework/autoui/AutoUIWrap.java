/*
 * Turns one metamodel column, plus either a jOOQ record or a fallback value, into the pieces a
 * form renderer needs: labels, attribute strings, formatted values and the choice of editor. wrap
 * builds an instance from a column. It copies the label, parameter name and help text, picks the
 * list of allowed values, and lets updateEditUI choose the component. It then stores the column
 * default in value. getRecVal is the single source of the current value; editVal, dispVal and
 * isOptSelected all read through it.
 */
package com.quametix.framework.autoui;

import com.quametix.components.html.HtmlBuilder;
import com.quametix.framework.metamodel.BooleanCol;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.FileCol;
import com.quametix.framework.metamodel.StringCol;
import com.quametix.framework.metamodel.TextCol;
import com.quametix.framework.metamodel.TimestampCol;
import com.quametix.framework.util.DateFmts;
import com.quametix.framework.web.JspUtils;

import java.util.Date;
import java.util.List;

import org.jooq.Field;
import org.jooq.Record;

public class AutoUIWrap {
    public Column col;
    public String displayName;
    public String placeHolder;
    public Record rec;
    public Object value;
    public EditUIComp  comp;
    public String paramName;
    public List allowedVals ;
    public String helpText;



    /**
     * A set record always wins over value, so a null field in the record yields null even when
     * value holds the column default.
     */
    public Object getRecVal(){
        if (rec!=null){
            Field f = (Field)col.asJQCol();
            return rec.getValue(f);
        }else if (value!=null){
            return value;
        }
        return null;
    }

    /**
     * A missing value becomes an empty string so markup never prints null. Timestamp values are
     * cast to Date and formatted with the shared DateFmts pattern instead of the column's own edit
     * conversion.
     */
    public Object editVal() throws Exception {
        Object val = getRecVal();
        if (val == null) {
            return "";
        }else if (col instanceof TimestampCol){
            return DateFmts.YYYY_MM_DD_HH_MM_SS.get().format((Date)val);
        }else {
            return col.getEditVal(val);
        }
    }


    public Object dispVal() throws Exception {
        Object val = getRecVal();
        if (val == null) return "";
        return col.getDispValue(val);
    }

    /**
     * These overloads convert a given option value rather than the current one, and hand it to the
     * column without any null check.
     */
    public Object editVal(Object val) throws Exception {
        return col.getEditVal(val);
    }

    public Object dispVal(Object val) throws Exception {
        return col.getDispValue(val);
    }

    /**
     * Only enum columns have per-option descriptions. The option is cast to Integer, so enum
     * options must be integer keys.
     */
    public String help(Object val) throws Exception {

        if (!(col instanceof EnumColumn)) return null;

        return ((EnumColumn)col).getEntry((Integer)val).getDesc();
    }


    /**
     * A null value yields an empty string, so callers can splice the result in without checking.
     * The value is escaped with JspUtils.eh before it is quoted.
     */
    public String attr(String attrName,Object val){
        if (val == null) return "";

        return attrName +"=\""+ JspUtils.eh(val) +"\"";
    }


    /**
     * Matching uses equals against the current value, so types must agree: an option Integer 3 is
     * not selected when the record holds Long 3. A null option matches only a null current value.
     */
    public String isOptSelected(Object val) {
        Object obj = getRecVal();
        if (val == null) {
            return (obj==null ? "selected" : "");
        }

        return val.equals(obj) ? "selected" : "";
    }

    /**
     * id and name both come from paramName, which keeps the label's for attribute and the error
     * span in addElement aligned with the input.
     */
    public String commonAttrs(){
        HtmlBuilder hb =(new HtmlBuilder(true))
            .attr("id"   ,this.paramName)
            .attr("name" ,this.paramName)
            .attr("validate","true")
            .attr("label",this.displayName);

        if(this.placeHolder != null){
            hb.attr("placeholder",this.placeHolder);
        }
        return hb.generate();

    }


    public String selectPlaceHolder() {
        return ( placeHolder != null ? placeHolder : "--select--" );
    }



    /**
     * Allowed values come from the column's explicit list first and from enum entries second. For
     * enums this also sets the column's own dropDown flag: 9 entries give radio buttons, 10 or
     * more give a drop-down.
     */
    public static AutoUIWrap wrap(Column c) {
        AutoUIWrap w = new AutoUIWrap();
        w.col = c;
        w.displayName = c.displayName;
        w.paramName = c.getColName();
        w.helpText = c.getDesc();
        if (c.allowedVals!=null){
            w.allowedVals = c.allowedVals;

        }else if (c instanceof EnumColumn){
            w.allowedVals = ((EnumColumn)c).entryVals();
            c.dropDown = w.allowedVals.size() >= 10;
        }else if (c instanceof FileCol){
            throw new RuntimeException("File columns not supported");
        }

        // Must run after allowedVals and dropDown are set, because updateEditUI branches on both.
        updateEditUI(c, w);
        w.value = c.getDefaultValue();

        return w;
    }
   	
    /**
     * Branch order decides the editor: any allowed values override the column type. A StringCol
     * longer than 100 hits the text-area test before the password test, so a 200-character
     * password column becomes TEXT_AREA.
     */
    private static void updateEditUI(Column c, AutoUIWrap w) {
        if (w.allowedVals != null) 
            {
        	w.comp = c.dropDown ? EditUIComp.DROP_DOWN : EditUIComp.RADIO_BUTTON_HORIZONTAL;
        
            }
        else if (c instanceof TimestampCol) 
            {
        	w.comp = EditUIComp.DATE_TIME_FIELD;
        	
            } 
        else if (c instanceof BooleanCol) 
            {
        	// A BooleanCol display component name must match an EditUIComp constant exactly, or
        	// valueOf throws IllegalArgumentException.
        	w.comp = (((BooleanCol) c).getDispComp() != null ? EditUIComp.valueOf(((BooleanCol) c).getDispComp()): EditUIComp.RADIO_BUTTON_HORIZONTAL);
        	
            } 
        else if (c instanceof FileCol) 
            {
        	w.comp = EditUIComp.FILE;
        	
            } 
         
        else if (c instanceof TextCol || (c instanceof StringCol && c.getColSize() > 100)) 
            {
        		w.comp = EditUIComp.TEXT_AREA;
        		
            } 
        else if (c instanceof StringCol && c.getColumnType().equals("password")) 
            {
        	w.comp = EditUIComp.PASSWORD;
        	
            } 
        else 
           {
        	w.comp = EditUIComp.TEXT;
        	
            }
    }

}
