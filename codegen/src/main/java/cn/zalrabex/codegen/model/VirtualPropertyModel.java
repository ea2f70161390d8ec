/*
 * Represents a relationship of an entity as a virtual property, storing the relationship as opt
 * and building the id from the entity code name, a hyphen, then the relationship code name.
 */
package cn.zalrabex.codegen.model;

import lombok.NoArgsConstructor;

/**
 *  一对多虚拟字段
 */

@NoArgsConstructor
public class VirtualPropertyModel extends PropertyModel{
    public VirtualPropertyModel(EntityModel entityModel, RelationshipModel relationshipModel) {
        this.opt = relationshipModel;
        this.entity = entityModel;
        this.setCodeName(relationshipModel.getCodeName());
        this.setName(relationshipModel.getName());
        this.setId(String.format("%1$s-%2$s", entity.getCodeName(), relationshipModel.getCodeName()));
    }
}
