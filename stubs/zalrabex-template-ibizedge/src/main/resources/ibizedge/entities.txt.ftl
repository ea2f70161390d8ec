<#-- Stand-in template of the default template package (not its code): lists the model's entities. -->
Entities of ${system.codeName}<#if projectName??> (${projectName})</#if>:
<#list system.entities as entity>
- ${entity.codeName}: table ${entity.tableName!}, ${entity.fields?size} fields
</#list>
