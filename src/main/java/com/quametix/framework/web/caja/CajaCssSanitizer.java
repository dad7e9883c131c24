/*
 * Strips CSS of anything a whitelist-based schema does not allow: parses the text into a Caja
 * tree, walks it and removes every declaration or @import that fails a check, then prints the tree
 * back as text. The schema comes from two bundled JSON whitelists, one for properties and one for
 * functions, and every instance shares it. A few vendor-prefixed gradient and filter names lose
 * their leading dash before parsing and get it back after printing. Validator messages gathered
 * during the walk are written to a dedicated log, tagged with the caller's key/value pairs.
 */
package com.quametix.framework.web.caja;

import com.quametix.logging.FileHandler;
import com.quametix.logging.FileHandlerUtil;
import com.quametix.logging.LogRecordBuffer;
import com.google.caja.SomethingWidgyHappenedError;
import com.google.caja.config.ConfigUtil;
import com.google.caja.config.WhiteList;
import com.google.caja.lang.css.CssSchema;
import com.google.caja.lang.html.HtmlSchema;
import com.google.caja.lexer.ParseException;
import com.google.caja.parser.AbstractParseTreeNode;
import com.google.caja.parser.AncestorChain;
import com.google.caja.parser.Visitor;
import com.google.caja.parser.css.CssTree;
import com.google.caja.plugin.CssValidator;
import com.google.caja.reporting.Message;
import com.google.caja.reporting.MessagePart;
import com.google.caja.reporting.MessageQueue;
import com.google.caja.reporting.SimpleMessageQueue;
import com.google.caja.util.Pair;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CajaCssSanitizer {

  private final CajaCssParser parser;

  private final CssSchema schema;
  
	/**
	 * Shared by every instance and built on first use; it holds the schema along with the messages
	 * produced while loading it.
	 */
	private static Pair<CssSchema, List<Message>> cbSchema;

	/**
	 * Names whose leading dash genSafeCss removes before parsing and restores after serializing.
	 */
	private static List<String> modifiedKeyList = getModifiedKeyList();

  private CajaCssSanitizer(CajaCssParser parser) {
    this.parser = parser;
    this.schema = getDefaultCss21Schema(new SimpleMessageQueue());
  }

	/** The schema is loaded once and cached; its load messages are copied  *
	 * into the caller's queue on every call.                               */
	private static CssSchema getDefaultCss21Schema(MessageQueue mq) {
		if (cbSchema == null) {
			SimpleMessageQueue cacheMq = new SimpleMessageQueue();
			WhiteList propDefs, fnDefs;
			try {
				URI defaultPropWhitelistURL = URI.create("resource:///com/quametix/css/cb-extensions.json");
				URI defaultFnWhitelistURL = URI.create("resource:///com/quametix/css/cb-extensions-fns.json");
				propDefs = ConfigUtil.loadWhiteListFromJson(defaultPropWhitelistURL, ConfigUtil.RESOURCE_RESOLVER, cacheMq);
				fnDefs = ConfigUtil.loadWhiteListFromJson(defaultFnWhitelistURL, ConfigUtil.RESOURCE_RESOLVER, cacheMq);
      } catch (IOException ex) {
				// On a failed load, the messages gathered so far are handed to the caller before
				// the error is thrown, and cbSchema stays null, so the next call tries loading
				// again.
				mq.getMessages().addAll(cacheMq.getMessages());
        throw new SomethingWidgyHappenedError("Default schema is borked", ex);
      } catch (ParseException ex) {
				ex.toMessageQueue(cacheMq);
        mq.getMessages().addAll(cacheMq.getMessages());
        throw new SomethingWidgyHappenedError("Default schema is borked", ex);
      }
			cbSchema = Pair.pair(new CssSchema(propDefs, fnDefs), cacheMq.getMessages());
		}
		mq.getMessages().addAll(cbSchema.b);
		return cbSchema.a;
	}
  
  /**
   * Generate safe css after sanitizing the given CSS template
   * @param template - CSS template
   * @param logDataKVpairs - pairs of log key and value
   * @return the sanitized CSS
   */
  public static String genSafeCss(String template, String... logDataKVpairs ) throws Exception {
    CajaCssSanitizer ccs = new CajaCssSanitizer(new CajaCssParser());
    // The prefixes come off before parsing: "-moz-linear-gradient(red, blue)" reaches the parser
    // as "moz-linear-gradient(red, blue)", so its function name is checked against the whitelist
    // as written.
    CssTree.StyleSheet stylesheet = ccs.parser.parseDom(getModifiedKey(template,true));
    ccs.sanitize(stylesheet, logDataKVpairs);
    return getModifiedKey(ccs.parser.serialize(stylesheet),false);
  }
  /**
   * With true, each "-key" becomes "key"; with false, each "key" becomes "-key"; null or empty
   * text is returned unchanged.
   */
  private static String getModifiedKey(String template, Boolean withModifiedKey) {
		if (!Strings.isNullOrEmpty(template)) {
			for(String key : modifiedKeyList) {
				if(withModifiedKey) {
					template = template.replace("-" + key, key);
				} else {
					template = template.replace(key, ("-" + key));
				}
			}
		}
		return template;
	}

	private static List<String> getModifiedKeyList() {
		List<String> keyList = new ArrayList<String>();
		keyList.add("webkit-linear-gradient");
		keyList.add("o-linear-gradient");
		keyList.add("moz-linear-gradient");
		keyList.add("ms-linear-gradient");
		keyList.add("webkit-radial-gradient");
		keyList.add("moz-radial-gradient");
		keyList.add("o-radial-gradient");
		keyList.add("ms-filter");
		return keyList;
	}
  
  /**
   * Sanitize CSS DOM according to schema specified
   * @param css
   */
  public void sanitize(CssTree css, String... logDataKVpairs) {
    // Messages from the validator and the HTML schema collect here and are logged once, after the
    // walk ends.
    final SimpleMessageQueue cacheMq = new SimpleMessageQueue();
    final CssValidator validator = new CssValidator(
        schema, HtmlSchema.getDefault(cacheMq), cacheMq);
    // Traverse in pre order so that any invalid parent node (directly under root)
    // can infect it's child nodes
    css.acceptPreOrder(new Visitor () {
      @Override
      public boolean visit(AncestorChain<?> x) {
        // Always run validator first so that node is infected by invalid parents.
        if (!validator.validateCss(x)) {
          clean(x);
        }   
        if (x.node instanceof CssTree.Property) {
          CssTree.Property p = (CssTree.Property) x.node;
          String propName = p.getPropertyName();
          if (!schema.isPropertyAllowed(propName)) {
            clean(x);
          }
        } else if (x.node instanceof CssTree.FunctionCall) {
          CssTree.FunctionCall fc = (CssTree.FunctionCall) x.node;
          if (!schema.isFunctionAllowed(fc.getName())) {
            clean(x);
          }
        } else if (x.node instanceof CssTree.UriLiteral && !(x.getParentNode() instanceof CssTree.Import)) {
          String uri = ((CssTree.UriLiteral) x.node).getValue();
          if (!isValidUri(uri)) {
            clean(x);
          }
        } else if (x.node instanceof CssTree.Import) {
          CssTree.Import importDecl = (CssTree.Import)x.node;
          String uri = importDecl.getUri().getValue();
          // Every @import is removed, whatever its URI.
          clean(x);
        }
        // Returning true lets the walk go on into this node's children.
        return true;      
      }    
    }, null);

    log(cacheMq.getMessages(), logDataKVpairs);
  }
  

  /**
	 * Logs the collected Caja messages.
	 * @param messages
	 * @param logDataKVpairs - pairs of log key and value
	 */
  private void log(List<Message> messages, String[] logDataKVpairs) {
    // With no messages, no handler is created and nothing is written.
    if (messages.isEmpty()) {
      return;
    }
    FileHandler handler = FileHandlerUtil.createHandler("css_syntax_errors");
    LogRecordBuffer buf = new LogRecordBuffer(300);
    for (Message message : messages) {
      buf.start();
      // Entries are read in pairs as key then value, so an odd count sends logDataKVpairs[i+1]
      // past the end of the array.
      for (int i = 0; i < logDataKVpairs.length; i+=2) {
        buf.a(logDataKVpairs[i], logDataKVpairs[i+1]);
      }
      buf.a("log_type", "css_parse_error")
      .a("type", message.getMessageType().name())
      .a("level", message.getMessageLevel().name())
      .a("content", message.toString());
      List<MessagePart> messageParts = message.getMessageParts();
      /*
       * Message parts, if any, are appended to buf using MessagePart.toString.
       */
      for (int i = 1; i < messageParts.size(); i++) {
        MessagePart part = messageParts.get(i);
        buf.a("prop"+i, part.toString());
      }
      buf.log(handler);
    }
  }
  
  /**
   * Climbs from the failing node to the nearest Declaration or Import and removes that from its
   * parent; if neither is found before the root, the climb ends at null and nothing is removed.
   */
  private static void clean(AncestorChain<?> chain) {    
    if (chain == null) {
      return;
    }
    
    // A failing value or function, for example, takes its whole declaration with it.
    if (!(chain.node instanceof CssTree.Declaration) && !(chain.node instanceof CssTree.Import)) {
      clean(chain.parent);
    } else  if (chain.getParentNode() instanceof CssTree.UserAgentHack) {
      //Skip UserAgentHack
      clean(chain.parent);
    } else  {     
      AbstractParseTreeNode parentNode = 
              (AbstractParseTreeNode) chain.getParentNode();
      // Guards against removing a node twice when several of its descendants fail.
      if (parentNode.children().contains(chain.node)) {
        parentNode.removeChild(chain.node);
  		}
    }
  }
  

     
  private boolean isValidUri(String uri) {
    String scheme;
    try {
      scheme = URI.create(uri).getScheme();
    } catch (IllegalArgumentException ex) {
      return false;
    }
    String nullSafeScheme = Strings.nullToEmpty(scheme).toLowerCase();
    // Only relative, http and https URIs are allowed
    return nullSafeScheme.isEmpty() || "http".equals(nullSafeScheme) || "https".equals(nullSafeScheme);
  }

  /**
   * Sanitizes test.css under the fixed prefix without log pairs and writes the result to test1.css
   * beside it.
   */
  public static void main(String[] args) throws Exception {
  	String prefix = "/home/user/themes/css/";
    File inputFile = new File(prefix+"test.css");
		File outputFile = new File(prefix + "test1.css");
		
		String cssContent = FileUtils.readFileToString(inputFile);
		FileUtils.writeStringToFile(outputFile, genSafeCss(cssContent));
	}

}
