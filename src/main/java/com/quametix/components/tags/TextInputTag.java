/*
 * Abstract base for tags that render one text input element. The constructor passes "input" and a
 * default CSS class to ComponentTag. doStartTag passes to b, in order, the type, the placeholder,
 * the value, the autofocus flag and dataAttrs, then calls the addAttribs hook, then closes the
 * start tag and skips any body.
 */
package com.quametix.components.tags;

import javax.servlet.jsp.JspException;

public abstract class TextInputTag extends ComponentTag
{

    private Object value;
    private String placeHolder;
    boolean autofocus = false;

    public void setAutofocus(boolean hasAutofocus)
    {
        this.autofocus = hasAutofocus;
    }

    public TextInputTag(String defaultCss, String defaultPlaceHolder)
    {
        super("input", defaultCss);
        // The placeholder starts from the subclass default; setPlaceHolder replaces it.
        placeHolder = defaultPlaceHolder;
    }

    public String getPlaceHolder()
    {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder)
    {
        this.placeHolder = placeHolder;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Hook run after the standard attributes and before the closing ">"; it is empty here.
     */
    public void addAttribs()
    {
    }

    @Override
    public int doStartTag() throws JspException
    {
        b.openComp(this, false);
        b.attr("type", "text");
        b.attr("placeholder", placeHolder);
        b.attr("value", value);
        b.attr(autofocus, "autofocus", "autofocus");
        b.attrs(dataAttrs);
        addAttribs();
        b.a(">");
        return SKIP_BODY;
    }

}
