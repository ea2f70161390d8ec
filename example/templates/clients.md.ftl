<#-- Client API method views. -->
<#list system.clients as client>
# ${client.codeName}
<#list client.entities as ce>

## ${ce.codeName} (${ce.apiName})
| methodName | clientName | tags | requestPath | requestPath2 | pathVariables | body | inParam | inParam2 | inParamName | outParam | outParam2 | listReturn | typeReturn | booleanReturn |
|---|---|---|---|---|---|---|---|---|---|---|---|---|---|---|
<#list ce.methods as m>
| ${m.methodName} | ${m.clientName} | ${m.tags} | ${m.requestPath} | ${m.requestPath2} | <#list m.pathVariables as v>${v.name}:${v.type.java}<#sep>, </#list> | ${m.body!} | ${m.inParam} | ${m.inParam2!} | ${m.inParamName!} | ${m.outParam} | ${m.outParam2!} | ${m.listReturn?c} | ${m.typeReturn()} | ${m.booleanReturn?c} |
</#list>
</#list>
</#list>
