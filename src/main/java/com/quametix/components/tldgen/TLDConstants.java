/*
 * Shared constants for TLD generation: the two body-content values, plus named attribute
 * descriptors made by tattr. The descriptors are grouped into arrays so a tag can add a whole set
 * in one TLDTag.a call. The larger groups are built from the smaller ones with combine, so adding
 * a descriptor to a base group reaches every group derived from it.
 */
package com.quametix.components.tldgen;

import static com.quametix.components.tldgen.TLDAttr.combine;
import static com.quametix.components.tldgen.TLDAttr.tattr;

public interface TLDConstants {
    /**
     * Values for TLDTag.body. BODY_EMPTY is TLDTag's default, and BODY_JSP is set by the formField
     * and lField wrappers.
     */
    public final static String BODY_JSP = "JSP";
    public final static String BODY_EMPTY = "empty";

    // attribute types

    public final static TLDAttr tcssClass = tattr("cssClass");

    public final static TLDAttr tstyle = tattr("style");

    public final static TLDAttr twrapClass = tattr("wrapClass");

    public final static TLDAttr twrapStyle = tattr("wrapStyle");

    public final static TLDAttr tname = tattr("name");

    public final static TLDAttr ttableResult = tattr("tableResult");

    public final static TLDAttr ttableconfig = tattr("tableConfig");

    public final static TLDAttr tqname = tattr("qname");

    public final static TLDAttr tindex = tattr("index");

    public final static TLDAttr tvalue = tattr("value");

    public final static TLDAttr tlabel = tattr("label");

    public final static TLDAttr thelp = tattr("help");

    public final static TLDAttr tparamModeled = tattr("paramModeled");

    public final static TLDAttr tautocomplete = tattr("autocomplete");

    public final static TLDAttr tautofocus = tattr("autofocus");

    public final static TLDAttr ttitle = tattr("title");

    public final static TLDAttr ttabIndex = tattr("tabIndex");

    public final static TLDAttr ttag = tattr("tag");

    public final static TLDAttr tdisabled = tattr("disabled");

    public final static TLDAttr tfeature = tattr("feature");

    public final static TLDAttr tfeatureRestrictionAction = tattr("featureRestrictionAction");

    public final static TLDAttr tstatus = tattr("status");

    public final static TLDAttr tplaceHolder = tattr("placeHolder");

    public final static TLDAttr tqtable = tattr("qtable");

    public final static TLDAttr trhref = tattr("rhref");

    public final static TLDAttr tcheckRoles = tattr("checkRoles");

    public final static TLDAttr tshowDesc = tattr("showDesc");

    public final static TLDAttr tid = tattr("id");

    public final static TLDAttr tmultiple = tattr("multiple");

    public final static TLDAttr toptions = tattr("options");

    public final static TLDAttr tdataAttrs = tattr("dataAttrs");

    public final static TLDAttr ttimeStamp = tattr("timeStamp");    

    // combined types

    public final static TLDAttr[] ts_name = {
        tname, tqname, tindex, tfeature, tfeatureRestrictionAction
    };

    /**
     * Base for value-carrying inputs; ts_ui_input is built from it.
     */
    public final static TLDAttr[] ts_input = combine(ts_name, tvalue, tparamModeled);

    public final static TLDAttr[] ts_styling = {
        tcssClass, tstyle
    };

    public final static TLDAttr[] ts_placeHolderNstyling = combine(ts_styling, tplaceHolder);

    public final static TLDAttr[] ts_tagNstyling = combine(ts_styling, ttag);

    /**
     * The common input set; ts_select_input and ts_labled_input both start from it, so a change
     * here reaches both of them.
     */
    public static final TLDAttr[] ts_ui_input = combine(ts_input, tdataAttrs, ts_styling, tplaceHolder, tdisabled, tstatus,
            tautocomplete, tautofocus, ttitle, ttabIndex);

    public final static TLDAttr[] ts_select_input = combine(ts_ui_input, tdataAttrs, tmultiple , toptions);

    public static final TLDAttr[] ts_labled_input = combine(ts_ui_input, tlabel);

    /**
     * Built from single attributes and ts_styling rather than ts_ui_input, so from the name group
     * it includes only tname.
     */
    public static final TLDAttr[] ts_autocomplete_select = combine(tid, tname, tcssClass, ts_styling, 
            tmultiple, tautofocus, ttabIndex, tplaceHolder, tdisabled);
    
    /**
     * Appended by TLDGenHelper.wrap to every wrapped tag, after the provider's own attributes.
     */
    public static final TLDAttr[] ts_wrap_ui = {
        twrapClass, twrapStyle, tlabel, thelp
    };
}
