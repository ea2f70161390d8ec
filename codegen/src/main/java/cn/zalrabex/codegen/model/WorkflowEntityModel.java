/*
 * Wraps a workflow's data-entity model under its parent workflow and resolves the matching system
 * EntityModel on demand.
 */
package cn.zalrabex.codegen.model;

import net.ibizsys.model.wf.IPSWFDE;

public class WorkflowEntityModel extends BaseModel {

/**
 * 父级模型节点
 */
private WorkflowModel workflow;

private EntityModel entity;

public WorkflowEntityModel(WorkflowModel workflow, IPSWFDE workflowEntity) {
    this.opt = workflowEntity;
    this.workflow = workflow;
    setCodeName(workflowEntity.getCodeName());
    setName(workflowEntity.getName());
}
public IPSWFDE getWorkFlowDataEntity() {
    return (IPSWFDE) this.opt;
}

/**
 * The entity is looked up once through the workflow's system by the entity's code name and then
 * cached. It needs workflow and opt set first; setEntity can preset the cached value.
 */
public EntityModel getEntity() {
    if(this.entity == null){
        this.entity = workflow.getSystem().getEntity(this.getWorkFlowDataEntity().getPSDataEntity().getCodeName());
    }
    return this.entity;
}

public WorkflowModel getWorkflow() {
    return workflow;
}

public WorkflowEntityModel setWorkflow(WorkflowModel workflow) {
    this.workflow = workflow;
    return this;
}

public WorkflowEntityModel setEntity(EntityModel entity) {
    this.entity = entity;
    return this;
}

public WorkflowEntityModel() {
}
}
