/*
 * Runtime exception that carries an ErrorCode, the message formatted from its template and the
 * arguments used for it. Fluent methods that return this attach optional details: log data, client
 * info, unique attributes, retry settings, a metric name and the place of error. Localized display
 * looks up the code's i18n key, falls back to errMsg and records misses in KVL. httpCodeToLog
 * picks between the temporary error's status and the code's own.
 */
package com.quametix.framework.error;

import com.quametix.framework.i18n.Localizer;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.logging.KVL;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

public class CBException extends RuntimeException {

    public final ErrorCode errCode;
    public final String errMsg;
    public final Object[] msgArgs;
    public Map<String, String> logData;
    private Map<String, String> clientInfo;
    
    private Map<String, String> attrMap;
    private boolean asJsonResponse = false;
    public String oldErrorCode;
    public String place = null;
    public boolean skipLogging = false;
    public String cloudWatchMetric = null;
    public TemporaryErrorType tempErrorType;
    public int tempFailureRetrySecs = -1;
    public int tempFailureMaxRetryCount = -1;
    public RecoveryOption recoveryOption;
    
    /**
     * Builds a one-off ErrorCode; msgArgs is an empty array, so the template is formatted with no
     * arguments.
     */
    public CBException(int httpCode, String code, String errMsg){
    	this(new ErrorCode(code, httpCode, errMsg));
    }
    
    public CBException(ErrorCode errCode, Object... msgArgs) {
       this(errCode, null, msgArgs);
    }
    
    public CBException(ErrorCode errCode, Throwable orig, Object... msgArgs) {
		super(errCode.getFormattedMsg(msgArgs));
		// The cause is set only when one is given, because Throwable allows initCause just once
		// and cause() may need that single call later.
		if (orig != null)
			initCause(orig);
		this.errMsg = errCode.getFormattedMsg(msgArgs);
		this.errCode = errCode;
	    this.msgArgs = msgArgs;
	}
    
    /**
     * Throws IllegalStateException if a cause was already set, for example through the
     * three-argument constructor.
     */
    public CBException cause(Throwable th){
    	super.initCause(th);
    	return this;
    }
    
    public CBException metricToIncrement(String cloudWatchMetric){
    	this.cloudWatchMetric = cloudWatchMetric;
    	return this;
    }
    
    public CBException retryIfPossible(int retrySecs, int maxRetryCount, TemporaryErrorType errorType) {
        tempFailureMaxRetryCount = maxRetryCount;
        tempFailureRetrySecs = retrySecs;
        tempErrorType = errorType;
        return this;
    }

    public CBException logData(String key, Object msg){
    	if(logData == null )
    		logData = new HashMap<String, String>();
    	try {
    		// A null msg is stored as the text "null".
    		String msgStr = String.valueOf(msg);
            String oldMsg = logData.put(key, msgStr);
            // On a repeated key the newest value comes first: logData("k","a") then
            // logData("k","b") leaves "b;-;a".
            if (oldMsg != null) {
                msgStr += ";-;" + oldMsg;
                logData.put(key, msgStr);
            }
        } catch (Exception ex) {
            GlobalUtil.printTrace(ex);
        }
    	return this;
    }
    
    /*
     * Information meant for the client, kept apart from logData.
     */
    public CBException addClientInfo(String key, Object data){
    	if(clientInfo == null)
    		clientInfo = new HashMap<String, String>();
    	try{
    		String msgStr = String.valueOf(data);
    		// Unlike logData, a repeated key simply replaces the earlier value.
    		clientInfo.put(key, msgStr);
    	} catch (Exception ex){
    		GlobalUtil.printTrace(ex);
    	}
    	return this;
    }

    
    public CBException logMsg(Object msg) {
       return logData("msg", msg);
    }
    
    public CBException placeOfError(String where, boolean skipLogging){
    	this.place = where;
    	this.skipLogging = skipLogging;
    	
    	return this;
    }
    
    public CBException putAttr(String key, String val){
    	// The first call creates the map and skips the duplicate check; later calls throw if the
    	// key is already present, so each attribute can be set only once.
    	if(attrMap == null)
    		attrMap = new HashMap<String, String>();
    	else if(attrMap.containsKey(key))
    		throw new RuntimeException("Key [" + key + "] already present");
    	attrMap.put(key, val);
    	return this;
    }
    
    public String attr(String key){
    	return attrMap == null ? null : attrMap.get(key);
    }
    
    public CBException asJsonResponse(boolean value) {
       asJsonResponse = value;
       return this;
    }
    
    public boolean asJsonResponse() {
    	return asJsonResponse;
    }
    
    public String dispErrMsg(){
    	return errMsg;
    }
    
    public String dispErrMsg(Localizer localizer) {
       if (localizer != null) {
          String localizedVal = localizer.l(errCode.i18nCode());
          if (localizedVal != null) {
             return replacePlaceHoldersWithValues(localizedVal);
          }
          KVL.put("missed_error_codes", errCode.code());
       }
       return errMsg;
    }

    @Override
    public String toString() {
    	return serverOutLog();
	}
    
    public String serverOutLog(){
    	return this.getClass().getSimpleName() + " : " + getMessage() + ":" + (logData != null ? "\nAddition Info:" + logData.toString() : "");
    }
    
    /**
     * Always throws this exception; the boolean return type lets it be used inside an expression
     * such as cond || ex.$().
     */
    public boolean $(){ 
    	throw this;
    }

    public int httpCodeToLog() {
        // Example: with recoveryOption RE_SCHEDULED and tempErrorType CODE_UPDATE this returns
        // 471; otherwise, or when tempErrorType is null, it returns errCode.httpCode().
        return (RecoveryOption.RE_SCHEDULED.equals(recoveryOption) || RecoveryOption.IGNORED.equals(recoveryOption)) && tempErrorType != null ? tempErrorType.httpCode :errCode.httpCode();
    }
    
    public Map<String, String> clientInfo() {
       return clientInfo;
    }
    
    /**
     * Does the same lookup and fallback as dispErrMsg(Localizer).
     */
    public String getLocalizedErrorMessage(Localizer localizer) {
        if (localizer != null) {
            String localizedVal = localizer.l(errCode.i18nCode());
            if (localizedVal != null) {
                return replacePlaceHoldersWithValues(localizedVal);
            }
            KVL.put("missed_error_codes", errCode.code());
        }
        return errMsg;
    }

    private String replacePlaceHoldersWithValues(String localizedVal) {
        Map<String, Object> args = new HashMap<String, Object>();
        for(int i=0; i<msgArgs.length; i++){
            args.put(String.valueOf(i), msgArgs[i]);
        }
        // Doubled quotes, MessageFormat's escape for a quote, are collapsed first. Then {0}, {1}
        // and so on take msgArgs by index, so "Bad {0} at {1}" with args x and 5 becomes "Bad x at
        // 5".
        localizedVal = localizedVal.replace("''", "'");
        return new StrSubstitutor(args, "{", "}").replace(localizedVal);
    }

}
