/*
 * Converts platform model objects into the generator's SQL text and POSchema table descriptions.
 * Query and condition text first passes through getJavaSqlCode, which flattens line breaks and
 * backslash-escapes double quotes; contextParamConvert then rewrites srfdatacontext,
 * srfsessioncontext and srfwebcontext placeholders into lowercased ctx.* parameter references.
 * getQueryCode joins the custom conditions with " where " and " and ". When
 * checkIgnoreNullvalueCond finds an ignore-empty or <choose> condition, getQueryCode uses
 * checkNullContextParamConvert, which also runs escapeSQL to turn < and > into entities.
 * PojoSchema2DocumentPO and EntityModelModel2PO each build a POSchema field by field, with key,
 * foreign-key, logic-default and search-mode rules, and separate physical columns from computed
 * transient ones.
 */
package cn.zalrabex.codegen.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ibizsys.model.dataentity.defield.IPSDEField;
import net.ibizsys.model.dataentity.ds.IPSDEDataQueryCode;
import net.ibizsys.model.dataentity.ds.IPSDEDataQueryCodeCond;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class TransUtils {




    /**
     * The three replacements run in a fixed order. The IN (...) form goes first, because the
     * general pattern would otherwise turn it into a #{} binding; it keeps a ${} text substitution
     * so a list can expand. The two-argument form drops its second argument, and the one-argument
     * form comes last. For example, "t1.OWNER = ${srfsessioncontext('srfuserid','')}" becomes
     * "t1.OWNER = #{ctx.sessioncontext.srfuserid}".
     */
    public static String contextParamConvert(String contextParam) {
        String resultParam = getJavaSqlCode(contextParam).replaceAll("(IN|in) \\(\\$\\{srf(datacontext|sessioncontext|webcontext)\\('(\\w+)','(.*?)'\\)}\\)", "$1 (\\${ctx.$2.$3})");
        resultParam = resultParam.replaceAll("\\$\\{srf(datacontext|sessioncontext|webcontext)\\('(\\w+)','(.*?)'\\)}", "#{ctx.$1.$2}");
        resultParam = resultParam.replaceAll("\\$\\{srf(datacontext|sessioncontext|webcontext)\\('(\\w+)'\\)}","#{ctx.$1.$2}");
        // 统一转小写，查询部分逻辑里面会让表名和字段名首字母大写
        // ctx.SessionContext.SessionID 、ctx.WebContext.CODE
        Pattern p = Pattern.compile("ctx.(datacontext|sessioncontext|webcontext).(\\w+)");
        // Each ctx.<scope>.<name> match is lowercased everywhere it occurs in the text, so
        // ctx.webcontext.CODE becomes ctx.webcontext.code.
        Matcher m = p.matcher(resultParam);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String match = m.group();
            resultParam = resultParam.replace(match, match.toLowerCase());
        }
        // Only this exact fragment is removed, with the alias t11 and the single spaces as
        // written; any other spelling stays in the SQL.
        resultParam = resultParam.replace("AND t11.SRFDCID = '__SRFSAASDCID__'", "");
        return resultParam;
    }


    /**
     * The ignore-empty flag is computed once for the whole list, so a single matching condition
     * sends every condition through checkNullContextParamConvert. For example, base "select * from
     * T" with conditions A and B gives "select * from T where A and B", with A and B converted.
     */
    public static String getQueryCode(IPSDEDataQueryCode dq){
        String code= contextParamConvert(dq.getQueryCode());
        if(dq.getPSDEDataQueryCodeConds()!=null){
            int i = 0;
            boolean b = checkIgnoreNullvalueCond(dq.getPSDEDataQueryCodeConds());
            for(IPSDEDataQueryCodeCond cond:dq.getPSDEDataQueryCodeConds()){
                if(i== 0){
                    code = code.concat(" where ");
                }else if(i > 0){
                    code = code.concat(" and ");
                }
                code = code.concat(b?checkNullContextParamConvert(cond.getCustomCond()) :contextParamConvert(cond.getCustomCond()));
                i++;
            }
        }
        return code;
    }


    /**
     * "\r\n" is replaced before the lone "\r" and "\n", so a Windows line break becomes one space
     * rather than two. Flattening also lets the later regexes, whose dots do not match line
     * breaks, see the whole condition as one line.
     */
    private static String getJavaSqlCode(String strSQLCode){
        strSQLCode = strSQLCode.replace("\r\n", " ");
        strSQLCode = strSQLCode.replace("\r", " ");
        strSQLCode = strSQLCode.replace("\n"," ");
        strSQLCode = strSQLCode.replace("\"", "\\\"");
        return strSQLCode;
    }

    /**
     * Rewrites FreeMarker blocks of the form <#assign _value=srfX('k','..')><#if _value?length gt
     * 0>...<#else>1=1</#if> into one SQL condition that is also true when the parameter is null or
     * empty. The first pattern handles ${_value} wrapped in parentheses, as an IN list, and keeps
     * a ${} substitution. The second handles a scalar and uses #{} binding.
     */
    public static String checkNullContextParamConvert(String contextParam){
        String resultParam = getJavaSqlCode(contextParam).replaceAll("<#assign _value=srf(datacontext|sessioncontext|webcontext)\\('(\\w+)','(.*?)'\\)><#if _value\\?length gt 0>(.*?)\\(\\$\\{_value}\\)<#else>1=1</#if>",
                " ('\\${ctx.$1.$2}'=null or '\\${ctx.$1.$2}'='' or  $4(\\${ctx.$1.$2}))");
        // Tracing an example: "<#assign _value=srfwebcontext('code','')><#if _value?length gt
        // 0>t1.CODE = ${_value}<#else>1=1</#if>" has no parentheses around ${_value}, so only this
        // pattern matches, with $4 = "t1.CODE = " and $5 empty. The result is "
        // (#{ctx.webcontext.code} is null or #{ctx.webcontext.code}='' or t1.CODE =
        // #{ctx.webcontext.code})".
        resultParam = resultParam.replaceAll("<#assign _value=srf(datacontext|sessioncontext|webcontext)\\('(\\w+)','(.*?)'\\)><#if _value\\?length gt 0>(.*?)\\$\\{_value}(.*?)?<#else>1=1</#if>",
                " (#{ctx.$1.$2} is null or #{ctx.$1.$2}='' or $4#{ctx.$1.$2}$5)");

        // contextParamConvert runs getJavaSqlCode again, so a quote escaped once above becomes
        // backslash-backslash-quote. escapeChooseSQL turns that form back into a plain quote.
        resultParam = contextParamConvert(resultParam);
        resultParam = escapeSQL(resultParam);
        return  resultParam;
    }


    /**
     * Returns true at the first condition whose flattened text names a context function and
     * contains \"ignoreempty\":true, or contains a <choose>...</choose> block. The backslashes in
     * the first regex are there because getJavaSqlCode has already escaped the quotes. A null or
     * empty list gives false.
     */
    public static boolean checkIgnoreNullvalueCond(List<IPSDEDataQueryCodeCond> list){
        if(list != null ){
            for(IPSDEDataQueryCodeCond cond:list){
                if(getJavaSqlCode(cond.getCustomCond()).matches("(.*?)srf(datacontext|sessioncontext|webcontext)(.*?)\\\\\"ignoreempty\\\\\":true(.*?)")
                        || getJavaSqlCode(cond.getCustomCond()).matches("(.*?)<choose>(.*?)</choose>(.*?)")) {
                    //当忽略空值时，SQL条件语句要另外处理
                    return true;
                }
            }
        }

        return false;
    }

    public static POSchema PojoSchema2DocumentPO(PojoSchema pojoSchema){
        // The table name is the code name lowercased, and the schema-level logic values come from
        // the root options.
        POSchema poSchema =  new POSchema()
                .setName(pojoSchema.getCodeName().toLowerCase())
                .setDefaultDataSource(pojoSchema.getDefaultDataSoruce())
                .setRemarks(pojoSchema.getTitle())
                .setLogicVal(pojoSchema.getOptions().getLogicVal())
                .setLogicDelVal(pojoSchema.getOptions().getLogicDelVal());
        for(String name: pojoSchema.getProperties().keySet()){
            PojoSchema sub = pojoSchema.getProperties().get(name);
            String dataType = sub.getOptions().getDataType();
            Integer length = sub.getOptions().getDataLength();
            Integer precision = sub.getOptions().getDataPreci();

            POSchema.Column column =  new POSchema.Column()
                    .setName(name)
                    .setAlias(name)
                    .setRemarks(sub.getTitle())
                    .setDefaultValue(sub.getOptions().getDefaultValue())
                    .setPredefined(sub.getOptions().getPredefined())
                    .setLength(length);
            // Object and array properties become columns only when they are physical. They default
            // to TEXT and have their length cleared.
            if(PojoSchema.Type.object.getCode().equals(sub.getType()) || PojoSchema.Type.array.getCode().equals(sub.getType())){
                // 非物理的对象或数组字段直接跳过
                if(!sub.getOptions().isPhysicalField()){
                    continue;
                }
                if(StringUtils.isEmpty(dataType)){
                    dataType= "TEXT";
                }
                column.setType(dataType);
                column.setLength(null);
            }else if(PojoSchema.Type.string.getCode().equals(sub.getType())&&!StringUtils.isEmpty(sub.getFormat())){
                if(StringUtils.isEmpty(dataType)&&sub.getFormat().indexOf("date")>=0){
                    dataType = "DATETIME";
                }else{
                    dataType ="VARCHAR";
                }
                column.setType(dataType);
            }else if(PojoSchema.Type.integer.getCode().equals(sub.getType())){
                if(StringUtils.isEmpty(dataType)){
                    dataType = "INT";
                }
                column.setType(dataType);
            }else if(PojoSchema.Type.number.getCode().equals(sub.getType())){
                if(StringUtils.isEmpty(dataType)){
                    dataType = "NUMBER";
                }
                column.setType(dataType);
            }else {
                if(StringUtils.isEmpty(dataType)){
                    dataType = "VARCHAR";
                }
                column.setType(dataType);
            }
           // Precision is copied only when the resolved type makes column.isNumber() true; the
           // length was already set for every type.
           if(column.isNumber()){
                column.setPrecision(precision);
            }

            // && binds tighter than ||, so the column is NOT NULL when its name is in the required
            // list or when the whole schema is marked not nullable.
            if(pojoSchema.getRequired() != null && pojoSchema.getRequired().contains(name)||!pojoSchema.getOptions().isNullable()){
                column.getConstraints(true).setNullable(false);
            }

            // 设置主键
            if(pojoSchema.getKeyMap() !=null && pojoSchema.getKeyMap().containsKey(column.getName())){
                // The name is built from the upper-cased table and column names, so table "order"
                // and column "id" give "PK_ORDER_ID".
                String primaryKeyName = "PK_"+poSchema.getName().toUpperCase()+"_"+column.getName().toUpperCase();
                column.getConstraints(true).setPrimaryKey(true).setPrimaryKeyName(primaryKeyName);
            }

            // 处理逻辑规则
            if(sub.getOptions().isLogicValidField()){
                // A logic-valid column defaults to the schema's logic value, or to "1" when none
                // is set.
                if(!StringUtils.isEmpty(pojoSchema.getOptions().getLogicVal())){
                    column.setDefaultValue(pojoSchema.getOptions().getLogicVal());
                }else {
                    column.setDefaultValue("1");
                }
            }
            if(!StringUtils.isEmpty(sub.getOptions().getSearchModes())){
                column.putSearchModes(sub.getOptions().getSearchModes());
            }
            // A physical PICKUP field whose relation has a reference table is recorded twice: as a
            // constraint on the column, named with the upper-cased relation name, and as a
            // schema-level ForeignKeyConstraint.
            if("PICKUP".equals(sub.getOptions().getFieldType()) && sub.getOptions().isPhysicalField()){
                PojoSchema relationshipModel = pojoSchema.getRefSchema(sub.getOptions().getRelationName());
                String fkName = (sub.getOptions().getRelationName()).toUpperCase();
                if(!StringUtils.isEmpty(relationshipModel.getOptions().getRefTableName())&&!StringUtils.isEmpty(fkName)){
                    column.getConstraints(true)
                            .setReferencedTableName(relationshipModel.getOptions().getRefTableName())
                            .setReferencedColumnNames(sub.getOptions().getRefFieldName())
                            .setForeignKeyName(fkName);
                    //处理外键关联
                    poSchema.addForeignKeyConstraint(new POSchema.ForeignKeyConstraint()
                            .setConstraintName(fkName)
                            .setBaseTableName(poSchema.getName())
                            .setBaseColumnNames(column.getName())
                            .setReferencedTableName(relationshipModel.getOptions().getRefTableName())
                            .setReferencedColumnNames(sub.getOptions().getRefFieldName()));
                }

            }else if(!StringUtils.isEmpty(sub.getOptions().getRelationName())){
                // Any other field with a relation name only records the referenced table and
                // columns. It gets no foreign-key name and no schema-level constraint, and it uses
                // getTableName rather than getRefTableName.
                PojoSchema relationshipModel = pojoSchema.getRefSchema(sub.getOptions().getRelationName());
                if(relationshipModel !=null && !StringUtils.isEmpty(relationshipModel.getOptions().getTableName())){
                    column.getConstraints(true)
                            .setReferencedTableName(relationshipModel.getOptions().getTableName())
                            .setReferencedColumnNames(sub.getOptions().getRefFieldName());
                }

            }

            // Non-physical fields are marked computed and kept as transients, so they reach the
            // POSchema but not its column list.
            if(!sub.getOptions().isPhysicalField()){
                poSchema.addTransient((column.setComputed(true)));
            } else {
                poSchema.addColumn(column);
            }
        }
        String defaultQueryScript = pojoSchema.getOptions().getDefaultQueryScript();
        if(!StringUtils.isEmpty(defaultQueryScript)){
            poSchema.setDefaultQueryScriptSQL(defaultQueryScript);
        }
        return poSchema;

    }


    /**
     * dsType is lowercased once and used to choose the table name, each column name and which
     * datasets become segments, so it must not be null.
     */
    public static POSchema EntityModelModel2PO(EntityModel entityModel,String dsType){
        String dataSourceType = dsType.toLowerCase();
        POSchema poSchema = new POSchema()
                .setDsType(dataSourceType)
                .setName(entityModel.getTableName(dataSourceType))
                .setDefaultDataSource(entityModel.getDsName())
                .setRemarks(entityModel.getLogicName())
                .setLogicVal(entityModel.getValidLogicValue())
                .setLogicDelVal(entityModel.getInvalidLogicValue());
        poSchema.setNode(entityModel.getDataEntity());

        // Both maps keep insertion order. keyMap holds the key fields by field name, and the
        // primary-key test looks them up by column name.
        Map<String, FieldModel> keyMap = new LinkedHashMap<String, FieldModel>();
        Map<String, RelationshipModel> referenceMap = new LinkedHashMap<String, RelationshipModel>();

        if(entityModel.getKeyFields() !=null){
            entityModel.getKeyFields().forEach(model-> keyMap.put(model.getFieldName(),model));
        }


        for (FieldModel fieldModel : entityModel.getFields()) {
            IPSDEField sub = fieldModel.getDataEntityField();
            String colName = fieldModel.getColumnName(dataSourceType);
            Integer length = sub.getLength();
            Integer precision = sub.getPrecision();
            // Unlike the PojoSchema path, the alias is the field's code name and the name is the
            // column name for the data source type; the type is taken as given, with no defaults.
            POSchema.Column column = new POSchema.Column()
                    .setName(colName)
                    .setAlias(sub.getCodeName())
                    .setRemarks(sub.getLogicName())
                    .setPredefined(sub.getPredefinedType())
                    .setLength(length)
                    .setType(sub.getDataType());
            column.setNode(sub);

            if(column.isNumber()){
                column.setPrecision(precision);
            }

            if(!sub.isAllowEmpty()){
                column.getConstraints(true).setNullable(false);
            }
            // 设置主键
            if(keyMap.containsKey(column.getName())){
                // Same naming as the POJO path: PK_ followed by the upper-cased table name, an
                // underscore and the upper-cased column name.
                String primaryKeyName = "PK_"+poSchema.getName().toUpperCase()+"_"+column.getName().toUpperCase();
                column.getConstraints(true).setPrimaryKey(true).setPrimaryKeyName(primaryKeyName);

            }
            // 处理逻辑规则
            if(fieldModel.isLogicValidField()){
                if(!StringUtils.isEmpty(entityModel.getValidLogicValue())){
                    column.setDefaultValue(entityModel.getValidLogicValue());
                }else {
                    column.setDefaultValue("1");
                }
            }
            Set<String> searchModes = fieldModel.getSearchMode();
            if(!ObjectUtils.isEmpty(searchModes)){
                column.setSearchModes(searchModes);
            }

            // A link field with a reference gets a named foreign key on the column and at schema
            // level when the relation has a table name and a non-empty name.
            if(fieldModel.getReference() !=null &&  sub.isLinkDEField()){
                RelationshipModel relationshipModel = fieldModel.getReference();
                String fkName = (relationshipModel.getName()).toUpperCase();
                if(relationshipModel !=null && !StringUtils.isEmpty(relationshipModel.getTableName()) && !StringUtils.isEmpty(fkName)){

                    column.getConstraints(true)
                            .setReferencedTableName(relationshipModel.getTableName())
                            .setReferencedColumnNames(fieldModel.getRefFieldName())
                            .setForeignKeyName(fkName);
                    //处理外键关联
                    poSchema.addForeignKeyConstraint(new POSchema.ForeignKeyConstraint()
                            .setConstraintName(fkName)
                            .setBaseTableName(poSchema.getName())
                            .setBaseColumnNames(column.getName())
                            .setReferencedTableName(relationshipModel.getTableName())
                            .setReferencedColumnNames(fieldModel.getRefFieldName()));
                }

                // 添加关联字段的搜索类型
                if(column.getSearchModes()== null){
                    // The search-mode set is created on demand and "eq" is added once, so link
                    // columns can always be filtered by equality.
                    column.setSearchModes(new LinkedHashSet<String>());
                }
                if(!column.getSearchModes().contains("eq")){
                    column.getSearchModes().add("eq");
                }

            }else if(fieldModel.getReference()!=null){
                // A reference on a non-link field only records the referenced table and columns,
                // without a constraint name.
                RelationshipModel relationshipModel = fieldModel.getReference();
                String fkName = (relationshipModel.getName()).toUpperCase();
                if(relationshipModel !=null && !StringUtils.isEmpty(relationshipModel.getTableName()) && !StringUtils.isEmpty(fkName)){
                    //处理外键关联
                    column.getConstraints(true)
                            .setReferencedTableName(relationshipModel.getTableName())
                            .setReferencedColumnNames(fieldModel.getRefFieldName());
                }

            }
            if(!fieldModel.isPhisicalDEField()){
                poSchema.addTransient(column.setComputed(true));
            } else {
                poSchema.addColumn(column);
            }
        }
        if(entityModel.getQueries() !=null){
            entityModel.getQueries().forEach(dataSet->{
                // 以实体名开头的数据集只取与当前数据源类型匹配的
                if(dataSet.getDatasetId().startsWith(entityModel.getEntityName().toLowerCase()+"-")&&dataSet.getDatasetId().endsWith(dataSourceType)) {
                    POSchema.Segment segment = new POSchema.Segment()
                            .setName(dataSet.getDatasetId())
                            .setVendorProvider(dataSourceType)
                            .setBody(dataSet.getDsCode());
                    if (!StringUtils.isEmpty(dataSet.getDsModel())) {
                        segment.setFormat(dataSet.getDsModel());
                    }
                    poSchema.addSegment(segment);
                }else if(!dataSet.getDatasetId().startsWith(entityModel.getEntityName().toLowerCase()+"-")){
                    // Datasets without the entity prefix are always kept, named by their code name
                    // instead of the id.
                    POSchema.Segment segment = new POSchema.Segment()
                            .setName(dataSet.getCodeName().toString())
                            .setVendorProvider(dataSourceType)
                            .setBody(dataSet.getDsCode());
                    if (!StringUtils.isEmpty(dataSet.getDsModel())) {
                        segment.setFormat(dataSet.getDsModel());
                    }
                    poSchema.addSegment(segment);
                }
            });
        }


        return poSchema;
    }


    /**
     * The lazy first group stops at the first <choose>, and the greedy last group takes the rest
     * of the text, so the loop runs at most once. Text before the block is fully escaped, and the
     * block itself goes through escapeChooseSQL. The rest recurses only if another <choose>
     * follows. Text without <choose> is returned unchanged, and any exception is printed and
     * rethrown.
     */
    private static String escapeSQL(String condition) {
        try {
            Pattern pattern = Pattern.compile("(.*?)(<choose>.*?</choose>)(.*)");
            Matcher matcher = pattern.matcher(condition);
            for (;matcher.find();) {
                if (!ObjectUtils.isEmpty(matcher.group()) && matcher.groupCount() == 3) {
                    String prefix = matcher.group(1);
                    String middle = matcher.group(2);
                    String suffix = matcher.group(3);
                    condition = String.format("%1$s%2$s%3$s",
                            escape(prefix),
                            escapeChooseSQL(middle),
                            suffix.contains("<choose>")? escapeSQL(suffix) : escape(suffix));
                }
            }
            return condition;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // 替换choose标签内部的大于小于逻辑处理
    private static String escapeChooseSQL(String condition) {
        // Only the body between the when or otherwise tags is escaped, so test expressions in the
        // opening tags keep their raw < and >. For example, <when test="x != null">t1.A > 1</when>
        // becomes ...t1.A &gt; 1... .
        Pattern pattern = Pattern.compile("<(when|otherwise).*?>(.*?)</(when|otherwise)>");
        Matcher matcher = pattern.matcher(condition);
        for (;matcher.find();) {
            if (!ObjectUtils.isEmpty(matcher.group()) && matcher.groupCount() == 3) {
                String conditionVal = matcher.group(2);
                if (!ObjectUtils.isEmpty(conditionVal)) {
                    if (conditionVal.contains(">") || conditionVal.contains("<")) {
                        // String.replace changes every copy of the body text in the block, not
                        // just this occurrence.
                        condition = condition.replace(conditionVal, escape(conditionVal));
                    }
                }
            }
        }
        // The literal here is a backslash pair followed by a quote, which is what a plain quote
        // becomes after getJavaSqlCode has run twice. Restoring the quote keeps tag attributes
        // such as test="..." as plain quoted values.
        if (condition.contains("\\\\\"")) {
            condition = condition.replace("\\\\\"", "\"");
        }
        return condition;
    }

    /**
     * Only < and > are replaced; ampersands are left as they are, so existing entities such as
     * &lt; stay unchanged.
     */
    private static String escape(String condition) {
        condition = condition.replace("<", "&lt;");
        condition = condition.replace(">", "&gt;");
        return condition;
    }



}
