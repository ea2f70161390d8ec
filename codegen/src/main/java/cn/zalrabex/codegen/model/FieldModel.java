/*
 * Wraps one data-entity field (IPSDEField) of an entity model and derives the text that code
 * generation needs from it: column and JSON names, Java types, date formats, default-value
 * expressions, search modes and an annotation attribute string. Most getters read the wrapped
 * field again on every call through getDataEntityField. A few values are worked out lazily and
 * cached. getFormat fills format and timeType together. getRefType and getRefEntityModule run
 * initRef while their field is still null, and the Java-type getters read those results.
 * Relationship fields reach the related entity through the field's relation: the minor side for
 * ONE2MANYDATA, ONE2MANYDATA_MAP and ONE2ONEDATA, and the major side for PICKUPOBJECT.
 */
package cn.zalrabex.codegen.model;

import cn.zalrabex.codegen.utils.StringAdvUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.ibizsys.model.dataentity.IPSDataEntity;
import net.ibizsys.model.dataentity.defield.IPSDEField;
import net.ibizsys.model.dataentity.defield.IPSOne2ManyDataDEField;
import net.ibizsys.model.dataentity.defield.IPSOne2OneDataDEField;
import net.ibizsys.model.dataentity.defield.IPSPickupObjectDEField;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Lombok supplies chained getters and setters that return this. The explicit getters below for
 * format, timeType, refType and refEntityModule replace the plain generated ones with lazy
 * computation.
 */
@JsonIgnoreProperties(value = {"handler"})
@Getter
@Setter
@NoArgsConstructor
@Accessors(chain = true)
public class FieldModel extends BaseModel {
    // 格式化
    private String format;
    // 时间类型
    private String timeType;
    // Code name of the related entity. initRef fills it lazily, adding the configured domain
    // prefix and suffix. It stays null until first read.
    private String refType;
    // Map 类型关系的分组属性
    private String refGroup;
    // Module code name of the related entity, lower-cased. initRef fills it lazily.
    private String refEntityModule;
    private String expression;
    // Dictionary name. When it is non-empty, getAnnotation writes it out as the dict attribute.
    private String dict;

    // Owning entity model. It supplies the code name for the id, the logic-valid values, the data
    // entity for the audit and dynamic-instance checks, and the system package name for
    // getJavaType2.
    private EntityModel entity;
    private RelationshipModel reference;
    //目标实体属性名称
    private String refFieldName;
    //目标实体属性代码名称
    private String refFieldCodeName;

    public FieldModel(EntityModel entityModel, IPSDEField deField) {
        // opt keeps the wrapped field. getDataEntityField casts it back to IPSDEField, so every
        // accessor depends on this assignment.
        this.opt = deField;
        this.entity = entityModel;
        this.setCodeName(deField.getCodeName());
        this.setName(deField.getName());
        // The id joins the entity and field code names with a dash. For example, entity "Order"
        // and field "Amount" give "Order-Amount". entityModel must not be null.
        this.setId(String.format("%1$s-%2$s", this.entity.getCodeName(), deField.getCodeName()));
    }

    // Uses the model name, not the code name. Column names and the annotation's name attribute are
    // built from it.
    public String getFieldName(){
            return this.getDataEntityField().getName();
    }

    public String getColumnName() {
        return getFieldName().toLowerCase();
    }

    // Returns null when the camelcase code name matches the lower-cased column name ignoring case.
    // For example, if camelcase yields "age" and the field name is "AGE", the result is null.
    // PICKUP fields always return the alias.
    public String getAlias() {
        String alias = StringAdvUtils.camelcase(getCodeName());
        if (getColumnName().equalsIgnoreCase(alias) && !"PICKUP".equals(this.getDataEntityField().getDataType())) return null;
        return alias;
    }

    // Lower-cased code name. "_list" is appended only for ONE2MANYDATA_MAP, so a code name "Items"
    // becomes "items_list".
    public String getJsonName() {
        return getDataEntityField().getCodeName().toLowerCase()+("ONE2MANYDATA_MAP".equalsIgnoreCase(getDataEntityField().getDataType()) ? "_list" : "");
    }

    // True when the JSON name differs from the camelcase code name.
    public boolean isJsonAlias() {
        return !getJsonName().equals(StringAdvUtils.camelcase(getCodeName()));
    }

    // timeType 在 getFormat 中计算
    public String getTimeType(){
        // timeType is assigned only inside getFormat. Without this call it would stay null until
        // something else read the format.
        getFormat();
        return this.timeType;
    }

    public String getRefEntityModule() {
        if (refEntityModule == null) initRef();
        return refEntityModule;
    }

    public String getRefType() {
        if (refType == null) initRef();
        return refType;
    }

    // Only the three relationship branches set refType. The getters call this method only while
    // their field is null, so the prefix and suffix are applied once per instance.
    public void initRef() {

        if ("ONE2MANYDATA".equalsIgnoreCase(this.getDataEntityField().getDataType()) || "ONE2MANYDATA_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2ManyDataDEField one2ManyDataDEField = (IPSOne2ManyDataDEField)this.getDataEntityField();
            IPSDataEntity minorEntity = one2ManyDataDEField.getPSDER().getMinorPSDataEntity();
            this.refType = minorEntity.getCodeName();
            this.refEntityModule = minorEntity.getPSSystemModule().getCodeName().toLowerCase();
            // For map-style one-to-many fields, refGroup becomes the camelcase code name of the
            // minor entity's key-name field. If that is absent it falls back to the major field,
            // then to the key field.
            if(one2ManyDataDEField.isMap()){
                this.refGroup = StringAdvUtils.camelcase((minorEntity.getKeyNamePSDEField() !=null?minorEntity.getKeyNamePSDEField()
                        :(minorEntity.getMajorPSDEField() !=null?minorEntity.getMajorPSDEField():minorEntity.getKeyPSDEField())).getCodeName());
            }
            if (ModelStorage.isNeedUnderScore2camelCase(this.refType)) {
                this.refType = StringAdvUtils.pascalcase(this.refType);
            }
        }

        if ("ONE2ONEDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2OneDataDEField one2OneDataDEField = (IPSOne2OneDataDEField)this.getDataEntityField();
            IPSDataEntity minorEntity = one2OneDataDEField.getPSDER().getMinorPSDataEntity();
            this.refType = minorEntity.getCodeName();
            this.refEntityModule = minorEntity.getPSSystemModule().getCodeName().toLowerCase();
            if (ModelStorage.isNeedUnderScore2camelCase(this.refType)) {
                this.refType = StringAdvUtils.pascalcase(this.refType);
            }
        }

        if ("PICKUPOBJECT".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSPickupObjectDEField pickupObjectDEField = (IPSPickupObjectDEField)this.getDataEntityField();
            // A pickup object points to the major (parent) entity, unlike the data relations
            // above, which use the minor one.
            IPSDataEntity majorEntity = pickupObjectDEField.getPSDER().getMajorPSDataEntity();
            this.refType = majorEntity.getCodeName();
            this.refEntityModule = majorEntity.getPSSystemModule().getCodeName().toLowerCase();
            if (ModelStorage.isNeedUnderScore2camelCase(this.refType)) {
                this.refType = StringAdvUtils.pascalcase(this.refType);
            }
        }

        // The prefix and suffix wrap the type name after any pascalcase conversion. With prefix
        // "X" and suffix "DTO", "Order" becomes "XOrderDTO".
        if (ModelStorage.useDomainPrefix() != null) this.refType = ModelStorage.useDomainPrefix()+this.refType;
        if (ModelStorage.useDomainSuffix() != null) this.refType = this.refType+ModelStorage.useDomainSuffix();
    }

    // Later checks overwrite earlier ones, so relationship types win over user tags and CAT1
    // wrapping. The Timestamp test reads the PropType and not the running value, so a Timestamp
    // field with a user tag still yields "Date". With CAT1 as well it yields "List<Date>".
    public String getJavaType() {
        String javaType = this.getType().java;
        if(!ObjectUtils.isEmpty(this.getDataEntityField().getUserTag())){
            javaType = this.getDataEntityField().getUserTag();
        }
        if ("Timestamp".equalsIgnoreCase(this.getType().java)) javaType = "Date";
        if ("CAT1".equals(this.getDataEntityField().getUserCat())) javaType = "List<" + javaType + ">";
        // The list element is the lazily resolved refType, so the domain prefix and suffix show up
        // here too.
        if ("ONE2MANYDATA".equalsIgnoreCase(this.getDataEntityField().getDataType()) || "ONE2MANYDATA_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())) javaType = "List<" + this.getRefType() + ">";
        if ("ONE2ONEDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())) javaType = this.getRefType();
        if ("PICKUPOBJECT".equalsIgnoreCase(this.getDataEntityField().getDataType())) javaType = this.getRefType();
        if ("ONE2MANYOBJ".equalsIgnoreCase(this.getDataEntityField().getDataType())) javaType = "List<Map>";
        if ("ONE2MANYOBJ_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())) javaType = "Map";
        return javaType;
    }


    // Same start as getJavaType. Here, though, one-to-many and one-to-one fields map to fully
    // qualified BaseVO classes, while PICKUPOBJECT and ONE2MANYOBJ keep the base type.
    public String getJavaType2() {
        String javaType = this.getType().java;
        if(!ObjectUtils.isEmpty(this.getDataEntityField().getUserTag())){
            javaType = this.getDataEntityField().getUserTag();
        }
        if ("Timestamp".equalsIgnoreCase(this.getType().java)) javaType = "Date";
        if ("CAT1".equals(this.getDataEntityField().getUserCat())) javaType = "List<" + javaType + ">";
        if ("ONE2MANYDATA".equalsIgnoreCase(this.getDataEntityField().getDataType()) || "ONE2MANYDATA_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2ManyDataDEField one2ManyDataDEField = (IPSOne2ManyDataDEField)this.getDataEntityField();
            IPSDataEntity minorEntity = one2ManyDataDEField.getPSDER().getMinorPSDataEntity();
            // Package, then ".core.controller.vo.", then the lower-cased minor entity code name,
            // then refType and "BaseVO". For example, package "com.x" with entity and refType
            // "Order" gives "List<com.x.core.controller.vo.order.OrderBaseVO>".
            javaType = "List<" + entity.getSystem().getPackageName()+".core"+".controller.vo"+"."+minorEntity.getCodeName().toLowerCase() + "." + this.getRefType() + "BaseVO" +">";
        }
        if ("ONE2ONEDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2OneDataDEField one2OneDataDEField = (IPSOne2OneDataDEField) this.getDataEntityField();
            IPSDataEntity minorEntity = one2OneDataDEField.getPSDER().getMinorPSDataEntity();
            javaType = entity.getSystem().getPackageName() + ".core" + ".controller.vo" + "." + minorEntity.getCodeName().toLowerCase() + "." + this.getRefType() + "BaseVO";
        }
        return javaType;
    }

    /**
     * 获取时间格式，同时确定时间类型
     *
     * @return
     */
    public String getFormat() {
        // Computes only for Timestamp fields whose format is still empty. After that the cached
        // format is returned, and timeType is not recomputed.
        if ("Timestamp".equals(this.getType().getJava()) && StringUtils.isEmpty(this.format)) {
            // DATE data type, or a value format of year-month-day only, selects DATE with
            // "yyyy-MM-dd".
            if (!this.getDataEntityField().getDataType().equals("DATE") && !("%1$tY-%1$tm-%1$td".equalsIgnoreCase(this.getDataEntityField().getValueFormat()))) {
                // TIME data type, or an hour-minute-second value format, selects TIME. Anything
                // else becomes DATETIME.
                if (!this.getDataEntityField().getDataType().equals("TIME") && !("%1$tH:%1$tM:%1$tS".equalsIgnoreCase(this.getDataEntityField().getValueFormat()))) {
                    this.timeType = "DATETIME";
                    this.format = "yyyy-MM-dd HH:mm:ss";
                } else {
                    this.timeType = "TIME";
                    this.format = "HH:mm:ss";
                }
            } else {
                this.timeType = "DATE";
                this.format = "yyyy-MM-dd";
            }
        }
        return this.format;
    }

    // True for the four relationship data types that carry a nested object or list.
    public boolean isDeepStructure() {
        return
            "ONE2MANYDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())
            ||
              "ONE2MANYDATA_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())
            ||
            "ONE2ONEDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())
            ||
            "PICKUPOBJECT".equalsIgnoreCase(this.getDataEntityField().getDataType())
            ;
    }

    // True only for a physical relationship field whose related entity has storage mode 0. It
    // checks the minor entity for data relations and the major entity for pickups.
    public boolean isDeepStructureStore() {
        if (!this.isDeepStructure()) return false;
        if (!this.isPhisicalDEField()) return false;
        if ("ONE2MANYDATA".equalsIgnoreCase(this.getDataEntityField().getDataType()) || "ONE2MANYDATA_MAP".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2ManyDataDEField one2ManyDataDEField = (IPSOne2ManyDataDEField)this.getDataEntityField();
            IPSDataEntity minorEntity = one2ManyDataDEField.getPSDER().getMinorPSDataEntity();
            return minorEntity.getStorageMode()== 0;
        }
        if ("ONE2ONEDATA".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSOne2OneDataDEField one2OneDataDEField = (IPSOne2OneDataDEField) this.getDataEntityField();
            IPSDataEntity minorEntity = one2OneDataDEField.getPSDER().getMinorPSDataEntity();
            return minorEntity.getStorageMode()== 0;
        }
        if ("PICKUPOBJECT".equalsIgnoreCase(this.getDataEntityField().getDataType())) {
            IPSPickupObjectDEField pickupObjectDEField = (IPSPickupObjectDEField)this.getDataEntityField();
            // If resolving the pickup relation throws, the field counts as not deep-stored and
            // falls through to false.
            try {
                IPSDataEntity majorEntity = pickupObjectDEField.getPSDER().getMajorPSDataEntity();
                return majorEntity.getStorageMode()== 0;
            } catch (Exception e){
                // 关系实体无法解析时视为非深度存储
            }
        }
        return false;
    }

    // Needs both the field's audit flag and an owning data entity whose audit mode is non-zero. A
    // missing data entity gives false.
    public boolean isEnableAudit() {
        return this.getDataEntityField().isEnableAudit()
                && this.getEntity().getDataEntity() != null && this.getEntity().getDataEntity().getAuditMode() != 0;
    }

    // Builds a comma-separated attribute list in a fixed order, starting from the lower-cased
    // field name. A key field named "ID" gives: name = "id" , isKeyField = true.
    public String getAnnotation() {
        String annotation = "name = \"" + this.getFieldName().toLowerCase() + "\"";

        if (!StringUtils.isEmpty(this.getDataEntityField().getDefaultValue())) {
            annotation += " , defaultValue = \"" + this.getDataEntityField().getDefaultValue() + "\"";
        }

        if (!StringUtils.isEmpty(this.getDataEntityField().getDefaultValueType())) {
            annotation += " , defaultValueType = DEFieldDefaultValueType." + this.getDataEntityField().getDefaultValueType().toUpperCase();
        }

        if (this.isKeyDEField()) {
            annotation += " , isKeyField = true";
        }

        if (!StringUtils.isEmpty(this.getDataEntityField().getPredefinedType())) {
            annotation += " , preType = DEPredefinedFieldType." + this.getDataEntityField().getPredefinedType().toUpperCase();

        }
        if (this.isLogicValidField()) {
            annotation += " , logicval = \"" + this.getEntity().getValidLogicValue() + "\"";
            annotation += " , logicdelval = \"" + this.getEntity().getInvalidLogicValue() + "\"";
        }
        if (!StringUtils.isEmpty(this.dict)) {
            annotation += " , dict = \"" + this.dict + "\"";
        }

        // The dupCheckField attribute is added only in ALL mode, and only when at least one check
        // field exists. Its names are camelcased and joined with commas.
        if ("ALL".equalsIgnoreCase(this.getDataEntityField().getDupCheckMode())) {
            annotation += " , dupCheck = DupCheck.ALL";

            if (!ObjectUtils.isEmpty(this.getDataEntityField().getDupCheckPSDEFields())) {
                List<String> dups = new ArrayList<>();
                for (IPSDEField dup : this.getDataEntityField().getDupCheckPSDEFields()) {
                    dups.add(StringAdvUtils.camelcase(dup.getCodeName()));
                }
                if (dups.size() > 0) {
                    annotation += " , dupCheckField = \"" + String.join(",", dups) + "\"";
                }
            }
        }
        // getFormat runs first so that timeType and format are filled before being read directly.
        // For non-Timestamp fields without a preset format it returns null, and the attribute is
        // skipped.
        if (this.isEnableAudit() && this.getFormat() != null) {
            annotation += " , fieldType = \"" + this.timeType + "\", "
                    + "format = \"" + this.format + "\"";
        }
        // Marks the dynamic-instance tag only for a multi-form field on a data entity whose
        // dynamic-instance mode is 1.
        if ((this.getDataEntityField().isMultiFormDEField()
                && this.getEntity().getDataEntity()!=null )
                && this.getEntity().getDataEntity().getDynaInstMode() == 1) {
            annotation += " , dynaInstTagField = true";

        }
        return annotation;
    }


    public String getLogicName() {
        return this.getDataEntityField().getLogicName();
    }

    public PropType getType() {
        // Data types containing "ARRAY" are resolved by their database type. All others are
        // resolved by the standard data type.
        if (!StringUtils.isEmpty(this.getDataEntityField().getDataType()) && this.getDataEntityField().getDataType().contains("ARRAY")) {
            return PropType.findByDBType(this.getDataEntityField().getDataType());
        }
        return PropType.findType(this.getDataEntityField().getStdDataType());
    }

    // Uses the same "ARRAY" test as getType.
    public boolean isArrayField() {
        if (!StringUtils.isEmpty(this.getDataEntityField().getDataType()) && this.getDataEntityField().getDataType().contains("ARRAY")) {
            return true;
        }
        return false;
    }

    public boolean isBinaryField() {
        if (!StringUtils.isEmpty(this.getDataEntityField().getDataType()) && this.getDataEntityField().getDataType().equals("VARBINARY")) {
            return true;
        }
        return false;
    }

    // Requires user category CAT2 together with a non-empty second user tag. getUserIdType returns
    // that tag, or null otherwise.
    public boolean isUserIdType(){
        if(("CAT2").equals(this.getDataEntityField().getUserCat()) && !ObjectUtils.isEmpty(this.getDataEntityField().getUserTag2())){
            return true;
        }
        return false;
    }

    public String getUserIdType() {
        if (this.isUserIdType()) {
            return this.getDataEntityField().getUserTag2();
        }
        return null;
    }

    public IPSDEField getDataEntityField() {
        return (IPSDEField) this.opt;
    }

    public boolean isPhisicalDEField() {
        return this.getDataEntityField().isPhisicalDEField();
    }

    public boolean isKeyDEField() {
        return this.getDataEntityField().isKeyDEField();
    }

    public boolean isLogicValidField() {
        return "LOGICVALID".equals(this.getDataEntityField().getPredefinedType());
    }

    public boolean isLastModifyField() {
        return "UPDATEDATE".equals(this.getDataEntityField().getPredefinedType());
    }

    public boolean isCreateTimeField() {
        return "CREATEDATE".equals(this.getDataEntityField().getPredefinedType());
    }

    // True for both the creation-date and the creator predefined types.
    public boolean isInsertOnly() {
        return "CREATEDATE".equals(this.getDataEntityField().getPredefinedType()) ||
                "CREATEMAN".equals(this.getDataEntityField().getPredefinedType());
    }

    public boolean isOrgField() {
        return "ORGID".equals(this.getDataEntityField().getPredefinedType());
    }

    public boolean isUnionKeyField() {
        return !StringUtils.isEmpty(this.getDataEntityField().getUnionKeyValue());
    }

    // Returns null only when both the default-value type and the value are empty.
    public String getDefaultValue() {
        if (StringUtils.isEmpty(this.getDataEntityField().getDefaultValueType()) &&
                StringUtils.isEmpty(this.getDataEntityField().getDefaultValue())) return null;

        String defaultValue = "";
        // With no type, or type NONE, the raw value is returned as is.
        if (StringUtils.isEmpty(this.getDataEntityField().getDefaultValueType()) ||
                "NONE".equalsIgnoreCase(this.getDataEntityField().getDefaultValueType())) {
            defaultValue = this.getDataEntityField().getDefaultValue();
        } else {
            if (!StringUtils.isEmpty(this.getDataEntityField().getDefaultValue())) {
                // Otherwise it builds a placeholder. Type "USER" with value "id" gives
                // "${USER.id}", and with no value it gives "${USER}".
                defaultValue = String.format("${%1$s.%2$s}", this.getDataEntityField().getDefaultValueType(), this.getDataEntityField().getDefaultValue());
            } else {
                defaultValue = String.format("${%1$s}", this.getDataEntityField().getDefaultValueType());
            }
        }
        return defaultValue;
    }

    // LinkedHashSet keeps the model's order and drops duplicate operators once they are
    // lower-cased.
    public Set<String> getSearchMode() {
        Set<String> modes = new LinkedHashSet<>();
        if (this.getDataEntityField().getAllPSDEFSearchModes() != null) {
            this.getDataEntityField().getAllPSDEFSearchModes().forEach(item -> {
                modes.add(item.getValueOP().toLowerCase());
            });
        }
        // Quick search adds "query" after the configured modes.
        if (this.getDataEntityField().isEnableQuickSearch()) modes.add("query");
        return modes;
    }

    // Reads an extension parameter, returning defaultVal when the key is absent.
    public String getStringValue(String key, String defaultVal) {
        return extParams.getStringValue(key, defaultVal);
    }

    // Looks up "column-" plus the lower-cased data-source type. It falls back to the field name
    // without lower-casing, unlike getColumnName() with no argument. dsType must not be null.
    public String getColumnName(String dsType) {
        return getStringValue("column-" + dsType.toLowerCase(), this.getFieldName());
    }
}
