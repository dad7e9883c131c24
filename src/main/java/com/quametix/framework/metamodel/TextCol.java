/*
 * Column for free text, stored as MySQL text or mediumtext, with optional encryption, a
 * localizable flag and character limits. Web input is trimmed, blank input becomes null, and the
 * value is encrypted when that is enabled. validate then checks for emoji and for the minimum and
 * maximum lengths. Uniqueness and default values are refused.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.crypto.CryptoUtil;
import com.quametix.framework.env.Env;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

public class TextCol extends Column<String, TextCol> 
{
	/**
	 * Minimum length, checked in validate only when it is non-null.
	 */
	Integer minChars;
	public enum MysqlType
	{
		text
		,mediumtext
	}; 
	
	/**
	 * Starts as text. The constructor and $mysqlType keep mysqlDataType equal to this value's
	 * name.
	 */
	MysqlType mtype = MysqlType.text;
	public boolean localizable = false;
	
	public TextCol(String colName) {
		super(colName, String.class);
		mysqlDataType(mtype.name());
	}
	
	public TextCol $mysqlType(MysqlType mtype) {
		this.mtype = mtype;
		mysqlDataType(mtype.name());
		return this;
	}
	
	public TextCol $maxChars( final Integer maxChars ){
		
		// Only limits above 255 are accepted: 1000 sets colSize to 1000, while 200 throws.
		if( maxChars > 255){
			colSize(maxChars);
			
		}else{
			throw new UnsupportedOperationException( "maxChars should be greater than 255" );
		}
		
		return this;
		
	}
	
	public TextCol $encrypted(boolean enc) {
		return super.encrypted(enc);
	}

	public TextCol $localizable(boolean localizable) {
		this.localizable = localizable;
		return this;
	}
	
	@Override
	protected String _conv( String val, final String paramName ) {
		
		// Input such as "   " trims to empty and becomes null, so blank text is stored as null.
		val = val.trim();
		val = val.isEmpty()? null: val;
		if(isEncrypted()) {
			val = CryptoUtil.encrypt(val);
		}
		return val;
	}
	
	@Override
	public TextCol $unique() {
		throw new UnsupportedOperationException("Text column cannot be made unique");
	}

	
	@Override
	public TextCol $default(String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void additionalAttribs(StringBuilder sb) {
		// Appends text such as ", max chars=1000", or ", max chars=65k" when no maximum is set.
		sb.append(", ");
		if (colSize != null)
			sb.append("max chars=").append(colSize);
		else
			sb.append("max chars=65k");
	}
	
	@Override
	public void validate (final String val, final String paramName){
		
		super.validate(val, paramName);
    	
        // Any emoji found is always logged with the parameter name. It causes rejection only when
        // the env flag emoji_match_enabled is true, and it defaults to false.
        String emoji = getEmojis( val);
        if( !Strings.isNullOrEmpty(emoji)){
            KVL.put("emoji_matched_param", paramName);
            KVL.put("emoji_matched_value", emoji);
            if( Env.bool("emoji_match_enabled", false)){
                throw ValidateErrorCodes.PARAM_INVALID.err( paramName, emoji );
            }
        }
        
		// Length is counted in UTF-16 chars via String.length, and colSize holds the limit set by
		// $maxChars.
		int charCount = val.length();
		
		if (minChars != null && minChars > charCount) {
			throw ValidateErrorCodes.PARAM_SIZE_LESSER_ERROR.err(paramName, minChars);
		}
		
		if (colSize != null && colSize < charCount) {
			throw ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR.err(paramName, colSize);
		} 
    }

	@Override
	public String getColumnType() {
		return "textarea";
	}
	
	public TextCol $type(String stype) {
		setType("text", stype);
		return this;
	}

}
