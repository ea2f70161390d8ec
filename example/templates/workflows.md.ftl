<#-- Workflow views. -->
<#list system.workflowsMap?values as wf>
## ${wf.codeName} (${wf.psWorkflow.codeName})
<#list wf.processesMap?values as p>
- ${p.WFProcessType} ${p.codeName}<#if p.entity??>, entity ${p.entity.codeName}</#if>
<#list p.subProcesses as sub>
  - sub-workflow ${sub.codeName}<#if sub.isEmbedWorkflow()>, embedded as ${sub.embedWorkflowId}</#if>: <#list sub.processesMap?values as sp>${sp.codeName}<#sep>, </#list>
</#list>
</#list>
Workflow entities: <#list wf.entitiesMap?values as we>${we.codeName} -> ${we.entity.codeName}<#sep>, </#list>

</#list>
