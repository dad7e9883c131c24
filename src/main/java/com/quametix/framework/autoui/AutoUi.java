/*
 * Renders HTML form fragments from AutoUIWrap instances. addCustomElem puts each field in a list
 * row through addElement. addElement emits the label, the editor from genEditComp, an error span
 * and optional help text. genEditComp dispatches on allowedVals, col.dropDown and comp to a
 * select, radio buttons or a single input. Every method writes into a StringWriter through a
 * PrintWriter and returns the text. Data values go through JspUtils.eh, while nested generated
 * markup goes through JspUtils.noesc so it is not escaped twice.
 */
package com.quametix.framework.autoui;

import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.web.JspUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class AutoUi
{
    /**
     * Each allowed value becomes one option. Its selected flag comes from isOptSelected, its value
     * from editVal(o), its title from help(o) and its text from dispVal(o).
     */
    public static String genForAllowedVals(AutoUIWrap obj) throws Exception
    {

        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {
            out.write("\n"
                    + "<select id=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("\" name=\"");
            out.print(JspUtils.eh(obj.paramName));
            // The first option has an empty value, so submitting without a choice sends an empty
            // parameter that validation can catch.
            out.write("\"  validate=\"true\"\n        class=\"cb-select cb-select-medium\" placeholder=\"true\">\n    <option value=\'\' class=\"cb-select-placeholder\"> ");
            out.print(JspUtils.eh(obj.selectPlaceHolder()));
            out.write("</option>\n");

            for (Object o : obj.allowedVals) {
                out.write("\n"
                        + "   <option class=\"cb-select-opt\"\n           ");
                out.print(JspUtils.eh(obj.isOptSelected(o)));
                out.write("\n          value=\"");
                out.print(JspUtils.eh(obj.editVal(o)));
                out.write("\"\n          ");
                // attr already escapes the help text and returns an empty string for non-enum
                // columns, which is why its output is passed through noesc.
                out.print(JspUtils.noesc(obj.attr("title",obj.help(o))));
                out.write(">");
                out.write(" ");
                out.print(JspUtils.eh(obj.dispVal(o)));
                out.write(" </option>\n ");
            }


            out.write("\n"
                    + "</select>\n");

        }
        out.flush();
        return stringWriter.toString();



    }

    /**
     * Emits one radio input per allowed value, all sharing paramName as the group name. Enum
     * options are labelled with dispVal; other options show their raw edit value.
     */
    public static String genForRadioButtons(AutoUIWrap obj) throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {

            out.write("\n");

            boolean enumCol = obj.col instanceof EnumColumn;

            out.write("\n");

            for (Object o : obj.allowedVals) {
                out.write("\n");
                if (enumCol) {
                    out.write("\n"
                            + "<input type=\"radio\" name=\"");
                    out.print(JspUtils.eh(obj.paramName));
                    out.write("\" value=\"");
                    out.print(JspUtils.eh(obj.editVal(o)));
                    out.write("\"");
                    // An option is checked when its edit value equals the current one. A missing
                    // current value becomes "", so it matches only an option whose edit value is
                    // also "".
                    if (obj.editVal().equals(obj.editVal(o))) {
                        out.write(" checked");
                    }
                    out.write("/>");
                    out.print(JspUtils.eh(obj.dispVal(o)));
                    out.write("<br/>\n");
                } else {
                    out.write("\n"
                            + "<input type=\"radio\" name=\"");
                    out.print(JspUtils.eh(obj.paramName));
                    out.write("\" value=\"");
                    out.print(JspUtils.eh(obj.editVal(o)));
                    out.write("\"");
                    if (obj.editVal().equals(obj.editVal(o))) {
                        out.write(" checked");
                    }
                    out.write("/>");
                    out.print(JspUtils.eh(obj.editVal(o)));
                    out.write("<br/>\n");
                }
                out.write("\n");
            }
        }
        out.flush();
        return stringWriter.toString();

    }

    /**
     * Allowed values with dropDown set produce a select. Otherwise a radio component produces
     * radio buttons, and the remaining components produce a single input. The select and radio
     * branches return early, discarding what was already written to this writer. A comp that
     * matches no branch yields only whitespace.
     */
    public static String genEditComp(AutoUIWrap obj) throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {

            out.write("\n");

            if (obj.allowedVals != null && obj.col.dropDown) {

                return genForAllowedVals(obj);

            } else if ((obj.comp == EditUIComp.RADIO_BUTTON_VERTICAL || obj.comp == EditUIComp.RADIO_BUTTON_HORIZONTAL )
                    && !obj.col.dropDown )
            {

                // Radio components without allowed values, such as a default BooleanCol, fall back
                // to the fixed true/false pair.
                return obj.allowedVals == null ? oldRdio(obj) : genForRadioButtons(obj);
            } else if (obj.comp == EditUIComp.TEXT) {
                out.write("\n"
                        + "          <input ");
                // commonAttrs supplies id, name, validate, label and any placeholder; it is
                // inserted here as markup.
                out.print(JspUtils.noesc(obj.commonAttrs()));
                out.write("\n              value=\"");
                out.print(JspUtils.eh(obj.editVal()));
                out.write("\" class=\"cb-input-field\" type=\"text\" />\n    ");

            } else if (obj.comp == EditUIComp.TEXT_AREA) {

                out.write("\n"
                        + "          <textarea ");
                out.print(JspUtils.noesc(obj.commonAttrs()));
                out.write("\n              class=\"cb-content-text2 cb-input-field\" style=\"margin-left : 0\">");
                out.print(JspUtils.eh(obj.editVal()));
                out.write("</textarea>\n    ");
            } else if (obj.comp == EditUIComp.PASSWORD) {
                out.write("\n"
                        + "    <input");
                out.print(JspUtils.noesc(obj.commonAttrs()));
                out.write("\n        value=\"");
                out.print(JspUtils.eh(obj.editVal()));
                out.write("\" class=\"cb-input-field\" type=\"password\" />  \n    ");

            } else if (obj.comp == EditUIComp.FILE) {
                out.write("\n"
                        + "        <input ");
                out.print(JspUtils.noesc(obj.commonAttrs()));
                // File inputs get no value attribute, so the current value is never rendered for
                // them.
                out.write(" type=\"file\" />\n    ");

            } else if (obj.comp == EditUIComp.DATE_TIME_FIELD) {
                out.write("\n"
                        + "                <input ");
                out.print(JspUtils.noesc(obj.commonAttrs()));
                out.write("\n                    class=\"cb-input-field cb-datetime-field cb-input-medium\" type=\"text\"\n                    value=\"");
                // For DATE_TIME_FIELD on a TimestampCol, editVal already formats the date with the
                // shared pattern, so the text box shows that string.
                out.print(JspUtils.eh(obj.editVal()));
                out.write("\"/>\n    ");
            } else if (obj.comp == EditUIComp.DATE_FIELD) {
                out.write("\n"
                        + "                <input ");
                out.print(JspUtils.noesc(obj.commonAttrs()));
                out.write(" \n                    class=\"cb-input-field cb-date-field cb-input-medium\" type=\"text\" \n                    value=\"");
                out.print(JspUtils.eh(obj.editVal()));
                out.write("\"/>\n    ");
            }
            out.write("\n                \n    \n");

        }
        out.flush();
        return stringWriter.toString();

    }

 

    /**
     * The label's for attribute points at paramName, matching the input id set by commonAttrs. The
     * span id paramName + ".err" gives each field its own error slot; a field named email gets
     * email.err.
     */
    public static String addElement(AutoUIWrap obj) throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);



        out.write("\n"
                + "<label class=\"cb-form-label\" for=\"");
        out.print(JspUtils.eh(obj.paramName));
        out.write("\">");
        out.print(JspUtils.eh(obj.displayName));
        out.write(" </label>\n"
                + "<div class=\"cb-form-field\">\n"
                + "    ");
        out.print(JspUtils.noesc(genEditComp(obj)));
        out.write("\n"
                + "     <span id=\'");
        out.print(JspUtils.eh(obj.paramName + ".err"));
        out.write("\' class=\"cb-fielderr-msg error-message\">&nbsp;</span>\n"
                + "     ");

        // Help is skipped only when it is null; an empty description still emits an empty span.
        if (obj.helpText != null) {
            out.write("\n"
                    + "        <span class=\"cb-field-help\">");
            out.print(JspUtils.eh(obj.helpText));
            out.write("</span>\n"
                    + "     ");
        }
        out.write("\n"
                + "</div>\n");
        out.flush();
        return stringWriter.toString();
    }

    /**
     * Rows appear in list order, and an empty list yields an empty ul.
     */
    public static String addCustomElem(List<AutoUIWrap> uis) throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {
            out.write("\n"
                    + "     <ul class=\"cb-form-fl cb-custom-fieldgroup\">\n"
                    + "        ");
            for (AutoUIWrap ui : uis) {
                out.write("\n"
                        + "        <li class=\"cb-form-row\">\n"
                        + "        ");
                out.print(JspUtils.noesc(addElement(ui)));
                out.write("\n"
                        + "        </li>\n"
                        + "        ");
            }
            out.write("\n"
                    + "</ul>\n");

        }
        out.flush();
        return stringWriter.toString();
    }

    /**
     * Uses no field data: it emits a fixed alert label and an autoplaying audio element whose
     * source path is resolved relative to the page.
     */
    public static String addAlerts() throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {
            out.write("<label class=\"alert\" > Alert </label>\n"
                    + "<audio class=\"abs\"autoplay><source src=\"beep.mp3\" type=\"audio/mpeg\"></audio>\n");
        }
        out.flush();
        return stringWriter.toString();
    }


    /**
     * Renders a fixed True/False radio pair for columns that have no allowed values, with ids
     * paramName_true and paramName_false for the labels.
     */
    public static String oldRdio(AutoUIWrap obj) throws Exception {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);
        {

            out.write("\n"
                    + "<div  class=\"cb-inline\">\n"
                    + "            <input id=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("_true\"  name=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("\" label=\"true\" ");
            // True is checked only when the edit value equals the string "true", so it depends on
            // getEditVal returning a string.
            if (obj.editVal().equals("true")) {

                out.write(" checked ");
            }
            out.write("\n"
                    + "                              type=\"radio\" class=\"cb-input\" value=\"true\">\n"
                    + "            <label for=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("_true\" class=\"cb-label\">True</label>\n"
                    + "        </div>\n"
                    + "            ");

            // RADIO_BUTTON_VERTICAL adds a line break between the two divs; the horizontal form
            // keeps them inline.
            if (obj.comp == EditUIComp.RADIO_BUTTON_VERTICAL) {
                out.write("\n"
                        + "                <br>\n"
                        + "            ");
            }
            out.write("\n"
                    + "        <div  class=\"cb-inline\" >\n"
                    + "            <input id=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("_false\"  name=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("\" label=\"false\" ");
            // A missing value makes editVal return the "" literal, so a new form starts with False
            // checked, as it does for "false".
            if (obj.editVal() == "" || obj.editVal().equals("false")) {
                out.write(" checked ");
            }
            out.write("\n"
                    + "                   type=\"radio\" class=\"cb-input\" value=\"false\"/>\n"
                    + "            <label for=\"");
            out.print(JspUtils.eh(obj.paramName));
            out.write("_false\" class=\"cb-label\">False</label>\n"
                    + "        </div>\n");
        }
        out.flush();
        return stringWriter.toString();
    }



}
