/*
 * Describes a string column. Fluent $-setters record min and max characters, a regex,
 * upper-casing, encryption, card checks and collation. These settings then drive conversion of
 * request values, server-side validation, client-side validator rules, DB attributes and the UI
 * input type. _conv normalises raw text: trim, empty to null, upper-case, encrypt, card check.
 * validate then applies emoji, length and regex rules. colSize serves as the max character count,
 * and isFullyConfigured fails unless it is set directly or can be derived from the allowed values.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.i18n.I18nKey;
import com.quametix.framework.crypto.CryptoUtil;
import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.quametix.logging.KVL;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class StringCol extends Column<String, StringCol> {

    Integer minChars;
    private boolean binaryCollation = false;
    public boolean isPassword;
    public String regex;
    public String regexErrMsg;
    public boolean toUpperCase;
    private boolean checkForCard = false;

    public StringCol(String colName) {
        super(colName, String.class);
        mysqlDataType("varchar");
    }

    @Override
    protected String _conv(String val, String paramName) {
        // A null argument throws here, and whitespace-only input becomes null, e.g. "  " becomes
        // null.
        val = val.trim();
        val = val.isEmpty() ? null : val;
        if(toUpperCase && val != null) {
            val = val.toUpperCase();
        }

        // Upper-casing happens before encryption, so with both set the plain value is upper-cased.
        if (isEncrypted()) {
            val = CryptoUtil.encrypt(val);
        }

        // The card check runs on the final value, which is the encrypted text when encryption is
        // on.
        if(checkForCard && val != null){
            GlobalUtil.checkForCard(val,paramName);
        }
        return val;
    }

    @Override
    public String getAdditionalDBAttrs() {
        // This fragment is appended to the column's DB definition, and utf8_bin makes comparisons
        // case-sensitive.
        return binaryCollation ? " collate utf8_bin " : "";
    }

    public StringCol $externalId() {
        this.binaryCollation = true;
        // Turns on binary collation before delegating to the inherited $externalId with "id".
        return $externalId("id");
    }

    public StringCol $binaryCollation(boolean binaryCollation) {
        this.binaryCollation = binaryCollation;
        return this;
    }

    @Override
    public void validate(String val, String paramName) {
        super.validate(val, paramName);
        // Emojis are always logged, but the value is rejected only when the emoji_match_enabled
        // env flag is true, which defaults to false.
        String emoji = getEmojis(val);
        if(!Strings.isNullOrEmpty(emoji)) {
            KVL.put("emoji_matched_param",paramName);
            KVL.put("emoji_matched_value",emoji);
            if(Env.bool("emoji_match_enabled",false)){
                throw ValidateErrorCodes.PARAM_INVALID.err(paramName, emoji);
            }
        }
        // Only the first failing rule is reported, checked in the order min, max, regex. E.g.
        // minChars 3, colSize 10 and "ab" give the size-lesser error.
        int charCount = val.length();

        if (minChars != null && minChars > charCount) {
            throw ValidateErrorCodes.PARAM_SIZE_LESSER_ERROR.err(paramName, minChars);
        } else if (this.colSize != null && this.colSize < charCount) {
            throw ValidateErrorCodes.PARAM_SIZE_EXCEEDED_ERROR.err(paramName, colSize);
        } else if (regex != null && !Pattern.matches(regex,val) ) {
            throw ValidateErrorCodes.PARAM_INVALID_MSG.err(paramName, regexErrMsg);
        }
    }

    /**
     * Max chars is stored as colSize, the same value used for the DB column size.
     */
    public StringCol $maxChars(Integer maxChars) {
        this.colSize(maxChars);
        return this;
    }

    public StringCol $password() {
        this.isPassword = true;
        return this;
    }

    public StringCol $minChars(Integer minChars) {
        this.minChars = minChars;
        return this;
    }
    
    /**
     * Sets min and max to the same value, e.g. length 6 accepts only 6-character strings.
     */
    public StringCol $fixedLength(int length) {
        this.$minChars(length);
        this.$maxChars(length);
        return this;
    }

    public StringCol $encrypted(boolean enc) {
        return super.encrypted(enc);
    }

    public StringCol $regex(String regex,String errMsg) {
        this.regex = regex;
        this.regexErrMsg = errMsg;
        return this;
    }

    public I18nKey regexErrMsgKey;

    /** The language pack key of the regex error message. */
    public StringCol $regexErrMsgKey(I18nKey key) {
        this.regexErrMsgKey = key;
        return this;
    }

    public StringCol $toUpperCase(boolean toUpperCase) {
        this.toUpperCase = toUpperCase;
        return this;
    }

    public StringCol $checkForCard() {
        this.checkForCard = true;
        return this;
    }

    @Override
    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        super.addValidation(jsb);
        // With neither bound set, nothing is emitted, so a regex reaches the client rule set only
        // when a bound exists. This also keeps getErrMsg from throwing.
        if (minChars == null && colSize == null) {
            return;
        }
        Map fnParams = jsb.addFn("length");
        fnParams.put("message", getErrMsg());
        if (minChars != null) {
            fnParams.put("minimum", minChars);
        }
        if (colSize != null) {
            fnParams.put("maximum", colSize);
        }
        if(regex != null) {
            fnParams = jsb.addFn("format");
            // When no regex message is configured, a generic message built from the pattern is
            // used.
            fnParams.put("message",(Strings.isNullOrEmpty(regexErrMsg))?ValidateErrorCodes.WRONG_FORMAT_PATTERN.getFormattedMsg(regex):regexErrMsg);
            fnParams.put("with", regex);
        }
        
    }

    @Override
    public StringCol isFullyConfigured() {
        super.isFullyConfigured();
        // Without an explicit max, the longest allowed value sets it, e.g. allowed {"A","ABC"}
        // gives colSize 3.
        if(colSize == null && allowedVals != null) {
            colSize =0;
            for( String s : allowedVals) {
                colSize = colSize < s.length() ? s.length() : colSize;
                
            }
        }
        GlobalUtil.assert_(colSize != null, "maxChars has not been configured properly " + getFullName());
        return this;
    }

    public String getErrMsg() {
        if (minChars != null && colSize != null) {
            return " should be between " + minChars + " and " + colSize + " characters";
        } else if (minChars != null) {
            return " should have atleast " + minChars + " characters";
        } else if (colSize != null) {
            return " should not have more than " + colSize + " characters";
        } else {
            // Reached only when both bounds are null, so callers must ensure at least one bound is
            // set.
            throw new RuntimeException("Should not have come here");
        }
    }

    public Integer getMinChars() {
        return minChars;
    }

    public Integer getMaxChars() {
        return getColSize();
    }

    @Override
    public void additionalAttribs(StringBuilder sb) {
        if (minChars != null) {
            sb.append(", ");
            sb.append("min chars=").append(minChars);
        }

        // Max chars is appended even when colSize is null.
        sb.append(", ");
        sb.append("max chars=").append(colSize);
    }

    @Override
    public String getDefaultValueStr() {
        String defVal = getDefaultValue();
        return defVal == null ? null : '"' + getDefaultValue() + '"';
    }

    @Override
    public String getColumnType() {
        if(isPassword) {
            return "password";
        }
        
        // A max above 50 renders as a textarea, e.g. 51 gives textarea and 50 gives text.
        return getColSize() != null && getColSize() > 50 ?  "textarea" : "text";
    }

    public String trimToSize(String content){
        // Truncates with a trailing "...", so the result, ellipsis included, is at most colSize
        // characters long.
        return StringUtils.abbreviate(content,colSize);
    }

    public boolean binaryCollation() {
        return binaryCollation;
    }

}
