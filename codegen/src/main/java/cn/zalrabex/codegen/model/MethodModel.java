package cn.zalrabex.codegen.model;

import lombok.Getter;

/**
 * A method of an entity.
 */
@Getter
public class MethodModel extends BaseModel {
    protected EntityModel entity;

    public boolean isVirtual() {
        return false;
    }
}
