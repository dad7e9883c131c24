/*
 * Loads and renders FreeMarker templates, either from files under the web application directory or
 * from strings, and turns template failures into short readable text. File templates resolve
 * against Env.inst.WEB_APP_DIR plus a suffix, which is "/templates" by default. Each load builds a
 * fresh Configuration, so nothing is cached between calls. Rendering writes into a StringWriter
 * and returns the text, and every checked failure is rethrown through GlobalUtil.asRtExp.
 */
package com.quametix.components.template;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;

import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class TemplateUtil
{
    private static final String DEF_TPL_DIR = "/templates";

    /**
     * Plain concatenation, so pathSuffix must begin with a separator; the default gives
     * WEB_APP_DIR followed by "/templates".
     */
    public static String getTplDir(String pathSuffix)
    {
        return Env.inst.WEB_APP_DIR + pathSuffix;
    }

    public static Template getTemplate(String fileName)
    {
        return getTemplate(fileName, DEF_TPL_DIR);
    }

    public static Template getTemplate(String fileName, String pathSuffix)
    {
        try {
            Configuration cfg = getConfiguration();
            String tplDir = getTplDir(pathSuffix);
            // The directory must be set on this new Configuration before getTemplate, which
            // resolves fileName relative to it.
            cfg.setDirectoryForTemplateLoading(new File(tplDir));
            Template tpl = cfg.getTemplate(fileName);
            return tpl;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String getTemplateContent(String fileName)
    {
        return getTemplateContent(fileName, DEF_TPL_DIR);
    }

    public static String getTemplateContent(String fileName, String pathSuffix)
    {
        try {
            // Returns the raw file text decoded as UTF-8, without any template processing.
            File f = new File(getTplDir(pathSuffix) + "/" + fileName);
            return FileUtils.readFileToString(f, "UTF-8");
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String processTemplateFile(String fileName, String pathSuffix, Object root)
    {
        try {
            Template tpl = getTemplate(fileName, pathSuffix);
            return processTemplate(tpl, root);
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String processTemplateFile(String fileName, Object root)
    {
        try {
            Template tpl = getTemplate(fileName);
            return processTemplate(tpl, root);
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String processTemplate(String templateName, String template, Object root)
    {
        return processTemplate(getAsTemplate(templateName, template), root);
    }

    public static String processTemplate(Template tpl, Object root)
    {
        try {
            StringWriter out = new StringWriter();
            tpl.process(root, out);
            return out.toString();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }

    }

    public static Template getAsTemplate(String templateName, String templateString) {
    	try {   		
    		// The string is parsed here, so syntax errors surface from this call; templateName
    		// only labels the template.
    		Template tpl = new Template(templateName, new StringReader(templateString), getConfiguration());
    		return tpl;
    	}catch (Exception ex) {
			throw GlobalUtil.asRtExp(ex);
		}
    }
    
    public static Configuration getConfiguration() {
    	Configuration cfg = new Configuration();
		cfg.setObjectWrapper(new DefaultObjectWrapper());
		return cfg;
    }
    
    /**
     * Walks the cause chain and stops at the first link that is a ParseException or a
     * TemplateException, checking ParseException first at each link. It returns "" when neither
     * type occurs, including when th is null.
     */
    public static String processTemplateException(Throwable th) {
    	 for (; th != null; th = th.getCause()) {
             if (th instanceof ParseException) {
            	 ParseException pe = (ParseException)th; 
            	 return getLineInfo(pe.getMessage());
             } 
             if (th instanceof TemplateException) {
            	 TemplateException te  = (TemplateException) th; 
            	 return te.getFTLInstructionStack();
             }			
         }
		return "";
	}
    
    private static String getLineInfo(String tplMessage) {
    	Pattern ptr = Pattern.compile("(.*)\\s*in\\b",Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m = ptr.matcher(tplMessage);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}
}
