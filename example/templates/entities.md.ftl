<#-- Entity, field, relation and query views. -->
# Entities of ${system.codeName} (package ${packageName})
<#list system.entities as entity>

## ${entity.codeName} (${entity.logicName})
table ${entity.tableName}, oracle table ${entity.getTableName("oracle")}, data source ${entity.dsName}, key ${entity.keyField.codeName}

| field | javaType | javaType2 | annotation | format | timeType | alias | jsonName | defaultValue | searchMode | columnName | mysql column | refType |
|---|---|---|---|---|---|---|---|---|---|---|---|---|
<#list entity.fields as f>
| ${f.codeName} | ${f.javaType} | ${f.javaType2} | ${f.annotation} | ${f.format!} | ${f.timeType!} | ${f.alias!} | ${f.jsonName} | ${f.defaultValue!} | ${f.searchMode?join(",")} | ${f.columnName} | ${f.getColumnName("mysql")} | <#if f.deepStructure>${f.refType}</#if> |
</#list>

Virtual methods:
<#list entity.methods as m>
- ${m.codeName}: <#if m.relation??>${m.relationType} ${m.type}, parentSubType ${m.parentSubType?c}<#if m.parentSubType>, empty type value ${m.emptyParentSubTypeValue?c}</#if><#else>action</#if>
</#list>

Virtual properties: <#list entity.properties as p>${p.codeName}<#sep>, </#list>

Queries:
<#list entity.queries as q>
- ${q.datasetId}: ${q.dsCode}
</#list>
</#list>
