/*
 * Holds the display and behaviour settings for one table column around a JQColumn. The settings
 * are filled through chainable $-prefixed setters that each return this, and read back through
 * plain getters. The header starts as the column metadata's display name. getDispValue turns a raw
 * value into text by checking, in order, for null, for an encrypted column, for a set currency
 * column, and then for a formatter. Link, popup, ajax and see-more settings are only stored here
 * for other table code to read.
 */
package com.quametix.components.table;

import com.quametix.components.Formatter;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.Money;
import com.quametix.framework.web.Route;
import com.quametix.framework.web.RouteImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.Record;

public class TVColConfig {

    private final JQColumn jCol;
    private String dispHeader;

    private LinkConfig linkConfig;
    private Formatter formatter;

    private String defaultValue;
    private boolean tdSpanClass;

    private boolean islocked;
    /**
     * Stays -1 until $gridColWidth is called.
     */
    private int gridColWidth = -1;

    private boolean post = false;

    private boolean readme = true;

    private String linkTitle;

    private String divId;

    private boolean popup = false;

    private String className;

    private String ajaxEvent;

    private String desc = null;

    private String renderer;

    private boolean isNegativeAmount;

    private boolean addSeeMoreIcon = false;

    /**
     * Attribute name to value; repeating a name in $addSeeMoreIconInfo replaces the earlier value.
     */
    private Map<String , String> addSeeMoreIconInfo = new HashMap<String , String>();

    private boolean isInvisible = false;

    /**
     * Replaced only through $emptyMessage; getDispValue does not read it and falls back to
     * defaultValue instead.
     */
    private String emptyMessage = "-Not available-";

    private boolean useDefTimeFormat = true;
    
    /**
     * Each $multiLinkCols call appends, so entries from earlier calls are kept.
     */
    private List<MultiLinkColConfig> multiLinkCols = new ArrayList<MultiLinkColConfig>();



    public TVColConfig(JQColumn jCol ){

        this.jCol = jCol;
        // The header defaults to the metadata display name until $disp overrides it.
        dispHeader = jCol.getColMeta().displayName;


    }

    public JQColumn getField(){

        return jCol;
    }
    public TVColConfig $disp(String dispName){
        dispHeader = dispName;

        return this;
    }

    public TVColConfig $desc(String desc){ this.desc = desc; return this; }

    public TVColConfig $formatter(Formatter formatter){

        this.formatter = formatter;

        return this;
    }

    public Formatter getFormatter() {

        return formatter;

    }

    public TVColConfig $tdSpanClass(){

        this.tdSpanClass = true;

        return this;
    }

    public TVColConfig $locked(){

        islocked = true;

        return this;
    }

    public TVColConfig $gridColWidth(int gridColWidth){

        this.gridColWidth = gridColWidth;

        return this;
    }




    /**
     * The route must be a RouteImpl or the cast throws ClassCastException; its id columns become
     * the link's id fields.
     */
    public TVColConfig $link(Route r){
        RouteImpl rImpl = (RouteImpl)r;
        JQTableColumn[] idFields = rImpl.getIdCols().toArray(new JQTableColumn[0]);
        return $link(r , idFields);
    }

    /**
     * Every $link overload and $removelink write the same field, so the last call wins.
     */
    public TVColConfig $link(Route r , JQTableColumn... idFields){
        linkConfig = new RouteLink((RouteImpl)r , idFields);


        return this;

    }


    public TVColConfig $link(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;

        return this;

    }

    public TVColConfig $removelink() {
        linkConfig = null;

        return this;
    }





    public TVColConfig $post(){

        post = true;

        return this;
    }

    public TVColConfig $invisible(){

        isInvisible = true;

        return this;
    }

    public TVColConfig $renderer(String renderer){

        this.renderer = renderer;

        return this;

    }

    public TVColConfig $emptyMessage(String emptyMessage){

        this.emptyMessage = emptyMessage;

        return this;

    }
    public TVColConfig $negativeAmount() {
        isNegativeAmount = true;

        return this;
    }

    public TVColConfig $defTimeFormat(boolean useDefTimeFormat){

        this.useDefTimeFormat = useDefTimeFormat;
        return this;

    }
    
    public TVColConfig $multiLinkCols(MultiLinkColConfig... multiLinkCol){

        multiLinkCols.addAll(Arrays.asList(multiLinkCol));
        return this;

    }

    public boolean isUnpaidAmount(){

        return isNegativeAmount ;
    }

    /**
     * Sets the popup flag, div id and class name together, so isPopup, getDivId and getClassName
     * change as one.
     */
    public TVColConfig $popup(String divId, String  className){
        this.divId = divId;
        this.popup = true;
        this.className = className;
        return this;
    }

    public TVColConfig $ajaxEvent(String ajaxEvent){
        this.ajaxEvent = ajaxEvent;

        return this;

    }

    public TVColConfig $addSeeMoreIcon(){

        addSeeMoreIcon = true;
        return this;
    }

    public TVColConfig $addSeeMoreIconInfo(String attrName , String attrVal){
        addSeeMoreIconInfo.put(attrName , attrVal);
        return this;
    }

    public String getAjaxEvent(){
        return this.ajaxEvent;
    }


    public TVColConfig $linkTitle(String linkTitle){

        this.linkTitle = linkTitle;

        return this;
    }

    public String getLinkTitle() {

        return linkTitle;
    }

    public boolean isPost() {

        return post;
    }
    public boolean isPopup() {

        return popup;
    }

    public String getDivId() {

        return divId;
    }

    public String getClassName(){

        return className;
    }

    public TVColConfig $readme(boolean readme){

        this.readme = readme;

        return this;
    }

    public boolean isReadme() {

        return readme;
    }

    public TVColConfig $default(String defaultValue){


        this.defaultValue = defaultValue;

        return this;
    }




    public String getColName(){

        return jCol.getFullName();
    }

    public String getDispHeader(){

        return dispHeader;
    }

    /**
     * Null returns defaultValue, or an empty string, before the metadata is read. An encrypted
     * column returns "****" even when a formatter or currency column is set. Only after those
     * checks does a set currency column send the value through asMoney, and a formatter, if any,
     * takes precedence over Money's own text. For example, a null cell with $default("n/a") shows
     * n/a.
     */
    public String getDispValue(Object value, Record rec){
        if (value == null) {
            return defaultValue == null ? "" : defaultValue;
        }
        Column col = jCol.getColMeta();


        if (col.isEncrypted()) {
            return "****";
        } else {
            if (currencyCol != null) {
                Money mValue = asMoney(value, rec);
                return formatter != null ? formatter.format(mValue) : mValue.getDispValue();
            } else {
                return formatter != null ? formatter.format(value) : col.getDispValue(value);
            }
        }

    }

    /**
     *
     * Use {@link #getDispValue(Object value, Record rec)}
     */
    @Deprecated
    public String getDispValue(Object value){
        // Uses the same null and encryption handling as the two-argument version, but without a
        // Record it never applies the currency column.
        if(value == null) {
            return defaultValue == null ? "" : defaultValue;
        }
        Column col = jCol.getColMeta();


        if(col.isEncrypted()){
            return "****";
        }
        else{
            return formatter != null ? formatter.format(value) : jCol.getColMeta().getDispValue(value);
        }



    }

    public String getDesc() {
        return desc;
    }

    public boolean isTdSpanClass() {
        return tdSpanClass;
    }


    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    public boolean isLocked(){

        return islocked;
    }

    public int getGridColWidth(){

        return gridColWidth;
    }

    public String renderer(){
        return renderer;
    }

    public String emptyMessage(){
        return emptyMessage;
    }

    public boolean defTimeFormat(){

        return useDefTimeFormat;
    }

    public boolean addSeeMoreIcon(){
        return addSeeMoreIcon;
    }

    /**
     * Returns the live map, so changes by callers alter this column's settings.
     */
    public Map<String , String> addSeeMoreIconInfo(){
        return addSeeMoreIconInfo;

    }

    public List<MultiLinkColConfig> multiLinkCols(){

        return multiLinkCols;

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TVColConfig{");
        builder.append(jCol);
        builder.append('}');
        return builder.toString();
    }


    public boolean isChildQueryBased;

    public Method rendererMethod;

    /**
     * Once set, getDispValue treats every non-null, non-encrypted value as an amount whose
     * currency comes from this column of the same record.
     */
    public TVColConfig $currencyCol(JQColumn currencyCol) {
        this.currencyCol = currencyCol;

        return this;
    }

    private JQColumn currencyCol = null;

    public boolean isMoneyCol() {
        return currencyCol != null;
    }

    /**
     * The value must be a Number or the cast throws. The currency id is read as an Integer from
     * the row; when it is null, the amount is wrapped without a currency. getDispValue calls this
     * only when currencyCol is set.
     */
    public Money asMoney(Object value, Record rec) {
        Number amount = (Number) value;
        Integer _curr = rec.getValueAsInteger(currencyCol);

        return _curr != null ? new Money<>(amount, CurrencyType.get(_curr)) : new Money<>(amount);

    }


}
