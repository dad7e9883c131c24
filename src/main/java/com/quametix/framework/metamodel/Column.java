package com.quametix.framework.metamodel;

import com.quametix.framework.api.ApiVersion;
import com.quametix.framework.api.ApiVersionConfig;
import com.quametix.framework.error.CBException;
import com.quametix.framework.gen.ColInterfaces;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.pojo.BasePojo;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.validation.JSValidatorBuilder;
import com.quametix.framework.validation.ValidateErrorCodes;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;



public abstract class Column<T, U extends Column<T, ?>> implements ColInterfaces.ICol, Cloneable, ColumnWrap<T, U> {
    private static final Pattern EMOJI_PATTERN = Pattern.compile("[^\\u0000-\\uFFFF]");
    protected static String UNSUPPORTED_MYSQL_TYPE = "UNSUPPORTED_MYSQL_TYPE";

    public static enum UniqueType {
        NOT_UNIQUE, UNIQUE, SEGMENT_UNIQUE;
    }

    public enum Mask {
        NO_MASK, FULL_MASK, CARD_MASK;
    }

    private Mask mask = Mask.NO_MASK;
    private String colName;
    private Class javaType;
    private String mysqlDataType = null;
    private T defaultValue;
    private String varName;
    public MetaModel parMeta;
    protected Integer colSize;
    private boolean createable = true;
    private boolean updateable = true;
    private boolean nullable = true;
    private int colIndex = -1;
    private Column<T, U> basedOn;
    private String apiName;
    private boolean api = true;
    private MimeType type = null;
    private UniqueType uniqueType = UniqueType.NOT_UNIQUE;
    private String declaringClass;
    private String desc;
    private Object jqCol;
    public Column aliasFor; //Represents this column as alias for #aliasFor column
    private boolean encrypted = false;
    public boolean loggable = true;
    public boolean deprecated = false;
    public String displayName; //For UI rendering
    public List<T> allowedVals;
    public List<T> archivedAllowedVals;
    private ApiVersion apiFrom;
    public boolean dropDown;
    private boolean apiId;

    public Column(String colName, Class javaType) {
        setColName(colName);
        this.javaType = javaType;
        displayName = JavaGenUtil.toCamelCaseWithFiller(" ", colName);
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public boolean isAdminMasked() {
        return mask != Mask.NO_MASK;
    }

    public Mask getMask() {
        return mask;
    }

    private void setColName(String colName) {
        this.colName = colName;
        this.varName = JavaGenUtil.getVarName(colName);
    }

    public MetaModel getParMeta() {
        return parMeta;
    }

    public U meta(MetaModel tbl) {
        this.parMeta = tbl;
        parMeta.add(this);
        return (U) this;
    }

    public U colIndex(int colIndex) {
        this.colIndex = colIndex;
        return (U) this;
    }

    public U $displayName(String dispName) {
        displayName = dispName;
        return (U) this;
    }

    public U $standAlone() {
        declaringClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s.skip(1).findFirst()).get().getDeclaringClass().getSimpleName();
        return (U) this;
    }

    protected U encrypted(boolean encrypted) {
        this.encrypted = encrypted;
        if (encrypted) {
            this.loggable = false;
        }
        return (U) this;
    }

    public U $loggable(boolean loggable) {
        if (!encrypted) {
            this.loggable = loggable;
        }
        return (U) this;
    }

    public U $adminMasked(Mask mask) {
        this.mask = mask;
        return (U) this;
    }

    public void setType(String pType, String sType) {
        try {
            this.type = new MimeType(pType, sType);
        } catch (MimeTypeParseException ex) {
            throw GlobalUtil.asRtExp(ex);
        }

    }

    public MimeType getType() {
        return type;
    }

    public int getColIndex() {
        return colIndex;
    }

    abstract protected T _conv(String val, String paramName) throws Exception;

    public void set(List<BasePojo> vals, Object val /*This may not be a instance of T globally. For eg. for set statements in an update*/) throws Exception {
        for (BasePojo instance : vals) {
            parMeta.getHelper().set(instance, this, val);
        }
    }

    /**
     * Helper for edit form
     */
    public Object getEditVal(Object obj) throws Exception {
        if (obj instanceof List) {
            List<String> vals = new ArrayList<>(((List) obj).size());
            for (Object item : (List) obj) {
                vals.add((item != null) ? item.toString() : null);
            }
            return vals;
        } else {
            return (obj != null) ? obj.toString() : null;
        }
    }

    public String getDispValue(T obj) {
        return obj == null ? "" : obj.toString();
    }

    public void addValidation(JSValidatorBuilder jsb) throws Exception {
        if (uniqueType == UniqueType.UNIQUE) {
            Map fnParams = jsb.addFn("uniqueness");
            fnParams.put("message", colName + " already exists");
        }
    }

    public String getFullName() {
        if (declaringClass != null) {
            return declaringClass + "." + getColName();
        }
        return (parMeta != null ? parMeta.getFullName() + "." : "") + getColName();
    }

    public U isFullyConfigured() {
        if ((parMeta instanceof Table) && mysqlDataType == null) {
            throw new RuntimeException("The mysql data type has not been set for " + getFullName());
        }
        return (U) this;
    }

    public U colSize(Integer colSize) {
        this.colSize = colSize;
        return (U) this;
    }

    public boolean isCreateable() {
        return createable;
    }

    public boolean isUpdateable() {
        return updateable;
    }

    public Integer getColSize() {
        return colSize;
    }

    public boolean isDeleteFlagCol() {
        return false;
    }

    public boolean isNullable() {
        return nullable;
    }

    public U $nullable(boolean nullable) {
        this.nullable = nullable;
        return (U) this;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public String getDefaultValueStr() {
        T defVal = getDefaultValue();
        return defVal == null ? null : String.valueOf(defVal);
    }

    public U mysqlDataType(String mysqlDataType) {
        this.mysqlDataType = mysqlDataType;
        return (U) this;
    }

    /** The arguments of the MySQL type, e.g. "150" of varchar(150); null when it has none. */
    public String getColArguments() {
        return colSize == null ? null : String.valueOf(colSize);
    }

    public U $apiFrom(ApiVersion version) {
        this.apiFrom = version;
        return (U) this;
    }

    public boolean isCurrentApi() {
        return apiFrom == null || ApiVersionConfig.version().atLeast(apiFrom);
    }

    /** Takes the API version settings of c. */
    public U $syncWith(Column c) {
        this.apiFrom = c.apiFrom;
        this.deprecated = c.deprecated;
        return (U) this;
    }

    public String getMysqlDataType() {
        return mysqlDataType;
    }

    public String getAdditionalDBAttrs() {
        return "";
    }

    public String getJavaTypeDefn() {
        return javaType.getSimpleName();
    }

    public Class getJavaType() {
        return javaType;
    }

    public String getApiTypeDefn() {
        return getJavaTypeDefn();
    }

    public String getVarName() {
        return varName;
    }

    public String getVarName2() {
        return getVarName();
    }

    public String getMethodName() {
        return JavaGenUtil.toCamelCase(getColName());
    }

    public String getColName() {
        return colName;
    }

    public String getColDefnName() {
        return getClass().getSimpleName();
    }

    public String toShortString() {
        return new StringBuilder().append(javaType.getSimpleName()).append("{")
                .append("colName=").append(getColName())
                .append('}').toString();
    }

    public Column<T, U> createBasedOnCol(String newColName) {
        try {
            Column<T, U> c = (Column<T, U>) super.clone();
            c.setColName(newColName);
            c.basedOn = this;
            c.parMeta = null;
            c.jqCol = null;
            c.apiId = false;
            return c;
        } catch (CloneNotSupportedException ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * Converts the stored value to its API representation. Override when the value is not exposed directly.
     */
    public Object convToAPI(T val) {
        return val;
    }

    public String convToURL(T val) {
        return val.toString();
    }

    public T convFromURL(String val, String paramName) {
        return convFromWebClient(val, paramName);
    }

    public T convFromWebClient(String val, String paramName) {
        return convFromWebClient(val, paramName, true);
    }

    /**
     *
     * @param val
     * @param validate whether the converted value is validated
     */
    public T convFromWebClient(String val, String paramName, boolean validate) {
        T convVal;
        try {
            convVal = this._conv(val, paramName);
        } catch (CBException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
        }
        if (validate) {
            validate(convVal, paramName);
        }
        return convVal;
    }

    public final T convFromAPI(String val, String paramName) {
        T convVal;
        try {
            convVal = this._convFromAPI(val, paramName);
        } catch (CBException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
        }
        validate(convVal, paramName);
        return convVal;
    }

    protected T _convFromAPI(String val, String paramName) throws Exception {
        return _conv(val, paramName);
    }

    /**
     * Override if there are some validation rules that are common across java and javascript
     *
     * @param val
     * @param paramName
     * @throws CBException
     */
    public void validate(T val, String paramName) {
        if (allowedVals != null && !allowedVals.contains(val)) { //Accept it only if it is also there in allowedVals
            throw ValidateErrorCodes.PARAM_NOT_IN_ALLOWED_VALUES.err(paramName);
        }
    }

    public Column<T, U> getBasedOn() {
        return basedOn;
    }

    public U $notNull() {
        return $nullable(false);
    }

    public U $createable(boolean createable) {
        this.createable = createable;
        return (U) this;
    }

    public U $updateable(boolean updateable) {
        this.updateable = updateable;
        return (U) this;
    }

    public U $default(T defaultValue) {
        if (defaultValue == null) {
            throw new IllegalArgumentException("defaultValue is NULL");
        }
        this.defaultValue = defaultValue;
        return (U) this;
    }

    public U $unique() {
        uniqueType = UniqueType.UNIQUE;
        ((Table) parMeta).uniqueKey(this);
        return (U) this;
    }

    public U $apiName(String apiName) {
        this.apiName = apiName;
        return (U) this;
    }

    public U $referredDesc() {
        return $desc(getExternalCol().getDesc());
    }

    public String getApiName() {
        return apiName == null ? colName : apiName;
    }

    public U $externalId(String name) {
        this.apiName = name;
        ((Table) parMeta).externalIdCol(this);
        displayName = JavaGenUtil.toCamelCaseWithFiller(" ", name);
        apiId = true;
        return (U) this;
    }

    public U $namedId() {
        ((Table) parMeta).namedIdCol(this);
        return (U) this;
    }

    public boolean isAPIId() {
        return apiId;
    }

    public U $segmentPK() {
        Column segmentCol = ((Table) parMeta).getSegmentCol();
        if (segmentCol == null) {
            throw new RuntimeException("Segment column has not been configured for " + parMeta.getFullName());
        }
        ((Table) parMeta).pk(segmentCol, this);
        return (U) this;
    }

    public U $segmentUnique() {
        Column segmentCol = ((Table) parMeta).getSegmentCol();
        if (segmentCol == null) {
            throw new RuntimeException("Segment column has not been configured for " + parMeta.getFullName());
        }
        uniqueType = UniqueType.SEGMENT_UNIQUE;
        ((Table) parMeta).uniqueKey(segmentCol, this);
        return (U) this;
    }

    public UniqueType uniqueType() {
        return uniqueType;
    }

    @Override
    public U getColMeta() {
        return (U) this;
    }

    public U $api(boolean api) {
        this.api = api;
        return (U) this;
    }

    public boolean isApi() {
        return api;
    }

    public U $desc(String desc) {
        this.desc = desc;
        return (U) this;
    }

    public U $description(String desc) {
        return $desc(desc);
    }

    public U $deprecated(boolean deprecated) {
        this.deprecated = deprecated;
        return (U) this;
    }

    public U $allowedValues(T... allowedVals) {
        this.allowedVals = Arrays.asList(allowedVals);
        this.dropDown = this.allowedVals.size() >= 10;
        return (U) this;
    }

    public U $allowedValues(int len, T... allowedVals) {
        this.allowedVals = Arrays.asList(allowedVals);
        return (U) this;
    }

    public String getDesc() {
        return desc;
    }

    public String csvAttribs(boolean checkNullable, T defaultVal) {
        StringBuilder sb = new StringBuilder();
        if (checkNullable)
            sb.append(isNullable() ? "optional, " : "");
        if (this.getExternalCol() == this) {
            sb.append(getApiTypeDoc());
            if (defaultVal == null)
                defaultVal = defaultValue; //Use the default val of the current col
            if (defaultVal != null) {
                String defVal = convToAPI(defaultVal).toString();
                sb.append(", ").append("default=").append(defVal);
            }

            additionalAttribs(sb);
        } else {
            sb.append(getExternalCol().csvAttribs(false, defaultVal));
        }
        return sb.toString();
    }

    public void additionalAttribs(StringBuilder buf) {
    }

    public String getApiTypeDoc() {
        return getExternalCol().getApiTypeDefn().toLowerCase();
    }

    public Column getExternalCol() {
        return this;
    }

    public Column jqCol(Object jqCol) {
        GlobalUtil.assert_(this.jqCol == null);
        this.jqCol = jqCol;
        return this;
    }

    @Override
    public Object asJQCol() {
        return jqCol;
    }

    @Override
    public String toString() {
        return getClass().getCanonicalName() + "[" + colName + ", " + apiName + ", " + varName + "]";
    }

    public String getCondn() {
        return "equals";
    }

    public String getColumnType() {
        return "text";
    }

    public static boolean isSubResource(Column c) {
        return ListCol.isListOfSubResource(c) ||
                (c instanceof RelTableCol);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Column col = (Column) super.clone();
        col.parMeta = null;
        col.basedOn = null;
        col.jqCol = null;
        col.aliasFor = null;
        if (col instanceof FkCol) {
            ((FkCol) col).markAsPseudo();
        } else if (col instanceof AutoIdCol) {
            col = new IdCol();
        }
        return col;
    }
    
    public static String getEmojis(String val) {
        if (!Strings.isNullOrEmpty(val)) {
            StringBuilder emojis = new StringBuilder();
            Matcher m = EMOJI_PATTERN.matcher(val);
            while(m.find()) {
               emojis = emojis.append(m.group());
            }
            return emojis.toString();
        }
        return null;
    }
}
