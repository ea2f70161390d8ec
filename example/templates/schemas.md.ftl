<#-- Table schemas through TransUtils.EntityModelModel2PO. -->
<#list system.entities as entity>
<#assign po = TransUtils.EntityModelModel2PO(entity, "mysql")>
## ${po.name} (${po.dsType}, data source ${po.defaultDataSource})
<#list po.columns as c>
- ${c.name} ${c.type}<#if c.length??>(${c.length}<#if c.precision??>,${c.precision}</#if>)</#if><#if c.constraints??><#assign k = c.constraints><#if k.primaryKey!false> PRIMARY KEY ${k.primaryKeyName}</#if><#if !(k.nullable!true)> NOT NULL</#if><#if k.referencedTableName??> REFERENCES ${k.referencedTableName}(${k.referencedColumnNames})</#if></#if><#if c.defaultValue??> DEFAULT ${c.defaultValue}</#if><#if c.searchModes??> search ${c.searchModes?join(",")}</#if>
</#list>
Transients: <#list po.transients as c>${c.name}<#sep>, </#list>
<#list po.foreignKeyConstraints as fk>
Foreign key ${fk.constraintName}: ${fk.baseTableName}(${fk.baseColumnNames}) -> ${fk.referencedTableName}(${fk.referencedColumnNames})
</#list>
<#list po.segments as s>
Segment ${s.name} (${s.vendorProvider}): ${s.body}
</#list>

</#list>
