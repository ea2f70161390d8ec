package cn.zalrabex.codegen.model;

import net.ibizsys.model.dataentity.action.IPSDEAction;

/**
 * One action of an entity, kept in opt; the entity's virtual methods wrap it.
 */
public class ActionModel extends BaseModel {
    public ActionModel(IPSDEAction action) {
        this.opt = action;
        this.setCodeName(action.getCodeName());
        this.setName(action.getName());
        this.setId(action.getCodeName());
    }
}
