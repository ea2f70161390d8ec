package cn.zalrabex.codegen.model;

import lombok.Getter;

/**
 * A property of an entity.
 */
@Getter
public class PropertyModel extends BaseModel {
    protected EntityModel entity;
}
