/*
 * Defines an error: code, HTTP status and MessageFormat template, plus an optional api code, i18n
 * code, type, description, probable reason and extra properties. The self-referencing type U lets
 * fluent setters return the concrete subclass, so a chain of setters still ends in that subclass's
 * err method. The static factories create NoArgs, SingleArg, TwoArgs or MultiArgs, whose err
 * methods fix the number of message arguments and build a CBException. Equality and hash use the
 * code alone.
 */
package com.quametix.framework.error;

import com.quametix.framework.util.GlobalUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Error Code has associated error message. the error message can be format string.
 * 
 * 
 */
public class ErrorCode <U extends ErrorCode> {

    private String code;
    /**
     * Starts equal to code; $apiCode can replace it with another code's api code.
     */
    private String apiCode;
    private int httpCode;
    private String msgTemplate;
    public String sampleMsg;
    private String description;
    private String probableReason;
    private Map additionalProps;
    private String i18nCode;
    private boolean isI18nIgnored;
    
    public enum Type{
    	untyped, payment, operation_failed, invalid_request
    }
    public Type type;

    protected ErrorCode() {
    }
    
	public ErrorCode(String code, int httpCode, String msgTemplate) {
		$(code, httpCode, msgTemplate);
    }
	
	public ErrorCode(String code, int httpCode, String msgTemplate, String reason) {
		$(code, httpCode, msgTemplate).probableReason(reason);
	}
	/**
	 * Matches a single quote with a non-quote character on each side, for example "n't" in "can't
	 * {0}". In MessageFormat such a quote opens quoted text and hides placeholders, while a
	 * doubled quote passes.
	 */
	private static final Pattern onlyQuote = Pattern.compile("[^']'[^']");
	/**
	 * Sets apiCode and i18nCode to the code, and is final so subclasses cannot skip the template
	 * check.
	 */
	protected final U $(String code, int httpCode, String msgTemplate) {
		this.code = code;
	    this.apiCode = code;
        this.httpCode = httpCode;
        this.msgTemplate = msgTemplate;
        this.i18nCode = code;
        check();
        return (U)this;
	}
	
	private void check(){
		// The template check runs only when the server is in dev mode.
		if(!GlobalUtil.isServerInDevMode())
			return;
		GlobalUtil.assert_(! onlyQuote.matcher(msgTemplate).find(), "ERRORCODE_WRONG : " + code + " . Single quotes not supported");
	}
	
	/**
	 * Unlike the three-argument form, this one leaves apiCode as it was.
	 */
	protected U $(String code, int httpCode, String msgTemplate, String reason){
	    this.code = code;
        this.httpCode = httpCode;
        this.msgTemplate = msgTemplate;
        this.i18nCode = code;
        check();
	    return probableReason(reason);
	}
	
  public final U probableReason(String reason){
    this.probableReason = reason;
    return (U)this;
  }
	public U $prop(String propName, Object propValue){
		if (additionalProps == null)
			additionalProps = new HashMap();
		additionalProps.put(propName, propValue);
	    return (U)this;
    }
    public String getFormattedMsg(Object... msgArgs) {
        // Placeholders follow MessageFormat rules, so numbers get locale grouping: "Limit {0}"
        // with 1000 gives "Limit 1,000" in an English locale.
        return MessageFormat.format(msgTemplate, msgArgs);
    }
    public String code() {
        return code;
    }
    public U $type(Type type) {
        this.type = type;
        return (U) this;
    }
    public U $i18nCode(String i18nCode) {
       this.i18nCode = i18nCode;
       return (U) this;
    }
    public U $apiCode(ErrorCode apiErrCode){
    	// Both codes must share an HTTP status, and the other code must have a type; otherwise a
    	// RuntimeException is thrown.
    	if(this.httpCode != apiErrCode.httpCode)
    		throw new RuntimeException("The status codes are not same for " + code + " and " + apiErrCode.code);
    	this.apiCode = apiErrCode.apiCode;
    	this.type = apiErrCode.type;
    	if(apiErrCode.type == null)
    		throw new RuntimeException("The type is not configured for " + apiErrCode.code);
    	return (U)this;
    }
    public int httpCode() {
        return httpCode;
    }
    public String msgTemplate() {
        return msgTemplate;
    }
  public String probableReason() {
    return probableReason;
  }
	public Object getProp(String propName) {
		return additionalProps != null ? additionalProps.get(propName) : null;
	}
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorCode)) {
            return false;
        }
        return code().equals(((ErrorCode) obj).code());
    }

    public boolean in(ErrorCode... codes) {
        // Uses equals, so a code matches any listed code with the same code string, not only the
        // same object.
        return ArrayUtils.contains(codes, this);
    }

    public U description(String description) {
        this.description = description;
        return (U) this;
    }
    
    public String apiCode(){
    	return apiCode;
    }

    public String i18nCode() {
       return i18nCode;
    }
    
    public boolean isI18nIgnored() {
       return isI18nIgnored;
    }
    
    public U isI18nIgnored(boolean isI18nIgnored) {
       this.isI18nIgnored = isI18nIgnored;
       return (U) this;
    }

    public String description() {
        return description;
    }

    public U sampleMsg(Object... sampleMsgArg) {
        this.sampleMsg = getFormattedMsg(sampleMsgArg);
        return (U) this;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes only the code, to stay consistent with equals: 7 * 79 = 553 plus the code's hash,
        // or 553 for a null code.
        hash = 79 * hash + (this.code() != null ? this.code().hashCode() : 0);
        return hash;
    }
    
    @Override
    public String toString() {    	
    	StringBuilder sb = new StringBuilder();
    	sb.append("{").append(code()).append(",").append(httpCode()).append(",").append(msgTemplate).append("}");
    	return sb.toString();
    }
    
    public boolean is(Exception ex){
    	// Compares by identity, unlike equals and in, so an equal but separate ErrorCode instance
    	// does not match.
    	return ex instanceof CBException && ((CBException)ex).errCode == this;
    }

    /**
     * Protected so that each subclass exposes its own err with a fixed number of arguments;
     * MultiArgs makes it public with varargs.
     */
    protected CBException err(Object... msgArgs){ 
    	return new CBException(this, msgArgs);
    }
    
    public static NoArgs noArg(String code, int httpCode, String msgTemplate){
    	// With no arguments the sample message is the template formatted as is.
    	return new NoArgs().$(code, httpCode, msgTemplate).sampleMsg();
    }
    
    /**
     * Same as the three-argument form, with the given probable reason applied.
     */
    public static NoArgs noArg(String code, int httpCode, String msgTemplate, String reason){
        return new NoArgs().$(code, httpCode, msgTemplate).probableReason(reason).sampleMsg();
    }
    
    public static <T> SingleArg<T> singleArg(String code, int httpCode, String msgTemplate){
    	return new SingleArg<T>().$(code, httpCode, msgTemplate);
    }
    
    public static <T> SingleArg<T> singleArgWithI18nCode(String code, int httpCode, String msgTemplate, String i18nCode) {
        return new SingleArg<T>().$(code, httpCode, msgTemplate).$i18nCode(i18nCode);
    }
    
    public static <T> SingleArg<T> singleArg(String code, int httpCode, String msgTemplate, T msgArg) {
        return ErrorCode.<T>singleArg(code, httpCode, msgTemplate).sampleMsg(msgArg);
    }
        
    public static <T,V> TwoArgs<T, V> twoArgs(String code, int httpCode, String msgTemplate){
    	return new TwoArgs<T, V>().$(code, httpCode, msgTemplate);
    }
    
    public static <T,V> TwoArgs<T, V> twoArgs(String code, int httpCode, String msgTemplate, T msgArg1, V msgArg2) {
        return ErrorCode.<T, V>twoArgs(code, httpCode, msgTemplate).sampleMsg(msgArg1, msgArg2);
    }
          
    public static MultiArgs multiArgs(String code, int httpCode, String msgTemplate){
    	return new MultiArgs().$(code, httpCode, msgTemplate);
    }
    
    public static class NoArgs extends ErrorCode<NoArgs> {
    	public CBException err(){ return super.err(); }
    }
    
    public static class SingleArg<T> extends ErrorCode<SingleArg<T>> {
    	public CBException err(T msgArg){ return super.err(msgArg); }
    }
    
    public static class TwoArgs<T, V> extends ErrorCode<TwoArgs<T, V>> {
    	public CBException err(T msgArg1, V msgArg2){ return super.err(msgArg1, msgArg2); }
    }

    public static class MultiArgs extends ErrorCode<MultiArgs> {
    	@Override
    	public CBException err(Object... msgArgs){ return super.err(msgArgs); }
    }
    
    /**
     * Asserts that no code already has a type, then sets the given type on each and returns the
     * same array.
     */
    public static ErrorCode[] fillType(Type t, ErrorCode... codes){
    	for(ErrorCode errorCode : codes) {
    		GlobalUtil.assert_(errorCode.type == null, "Already type has been set for " + errorCode.code);
    		errorCode.type = t;
    	}
    	return codes;
    }
    
    /**
     * Prints a list holding a string and an integer, [ss, 1].
     */
    public static void main(String[] args) {
        ArrayList anArrayList = new ArrayList();
        anArrayList.add("ss");
        anArrayList.add(1);
        System.out.println(anArrayList);
    }
}
