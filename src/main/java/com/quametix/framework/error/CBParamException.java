/*
 * CBException that also names the request parameter at fault, adding it to dispErrMsg and
 * toString. The static factories build typed ErrorCode subclasses whose err methods take the
 * parameter name plus a fixed number of message arguments and return a CBParamException through
 * exp.
 */
package com.quametix.framework.error;

public class CBParamException extends CBException {


    public final String paramName;
    public boolean sendOldErrorParam = true;

    public CBParamException(String paramName, ErrorCode errCode, Object... msgArgs) {
       super(errCode, msgArgs);
       this.paramName = paramName;
    }
    
    public CBParamException(String paramName, CBException ex) {
       // Copies the wrapped exception's code and arguments and passes no cause to super, so that
       // cause(ex) can still make the wrapped exception the cause.
       super(ex.errCode, null, ex.msgArgs);
       cause(ex);
       this.paramName = paramName;
    }
    
    public CBParamException(String paramName, ErrorCode errCode,Throwable th, Object... msgArgs) {
        super(errCode, th, msgArgs);
       this.paramName = paramName;
    }

    @Override
    public String dispErrMsg() {
        // Example: paramName email with message Invalid gives "Error in parameter email
        // (Invalid)". dispErrMsg(Localizer) is not overridden and returns no parameter name.
        return "Error in parameter " + paramName + " (" + super.dispErrMsg() + ")";
    }

    @Override
    public String toString() {
        return "CBParamException: " + paramName + " " + getMessage();
    }

    private static CBParamException exp(String paramName, ErrorCode errCode, Object... msgArgs) {
        return new CBParamException(paramName, errCode, msgArgs);
    }
    
    public static ParamNoArgs noArg(String code, int httpCode, String msgTemplate){
    	// Only the no-argument factory and the overload taking a sample argument fill sampleMsg;
    	// the others leave it null.
    	return new ParamNoArgs().$(code, httpCode, msgTemplate).sampleMsg();
    }

    public static <T> ParamSingleArg<T> singleArg(String code, int httpCode, String msgTemplate){
    	return new ParamSingleArg<T>().$(code, httpCode, msgTemplate);
    }

    public static <T> ParamSingleArg<T> singleArg(String code, int httpCode, String msgTemplate, T sampleArg){
    	return CBParamException.<T>singleArg(code, httpCode, msgTemplate).sampleMsg(sampleArg);
    }
    
    public static <T,V> ParamTwoArgs<T, V> twoArgs(String code, int httpCode, String msgTemplate){
    	return new ParamTwoArgs<T, V>().$(code, httpCode, msgTemplate);
    }
    
    public static ParamMultiArgs multiArgs(String code, int httpCode, String msgTemplate){
    	return new ParamMultiArgs().$(code, httpCode, msgTemplate);
    }
    
    public static class ParamNoArgs extends ErrorCode<ParamNoArgs> {
    	public CBParamException err(String paramName){
    		return exp(paramName, this);
    	} 
    }
    
    public static class ParamSingleArg<T> extends ErrorCode<ParamSingleArg<T>> {
    	public CBParamException err(String paramName, T msgArg){
    		return exp(paramName, this, msgArg);
    	}
    }
    
    public static class ParamTwoArgs<T, V> extends ErrorCode<ParamTwoArgs<T, V>> {
    	/**
    	 * Declared to return CBException, though the object built by exp is a CBParamException.
    	 */
    	public CBException err(String paramName, T msgArg1, V msgArg2){
    		return exp(paramName, this, msgArg1, msgArg2);
    	}
    }

    public static class ParamMultiArgs extends ErrorCode<ParamMultiArgs> {
    	public CBException err(String paramName, Object... msgArgs){
    		return exp(paramName, this, msgArgs);
    	}
    }
}
