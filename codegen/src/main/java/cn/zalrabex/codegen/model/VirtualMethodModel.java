/*
 * Wraps either a relationship or an action of an entity as a virtual method, keeping the wrapped
 * object in opt beside its owning entity. The id is the entity code name, a hyphen, then the
 * wrapped code name. The relationType string, set after construction, drives the reference and
 * nested predicates and the two parent subtype checks, which also read the relation's custom 1:N
 * flag and the entity's type fields.
 */
package cn.zalrabex.codegen.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.ibizsys.model.dataentity.der.IPSDERCustom;

import org.springframework.util.ObjectUtils;

/**
 *  一对多虚拟方法
 */

@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
public class VirtualMethodModel extends MethodModel {

     //默认方法状态
    private boolean defaultMethod;

    // 关系类型
    private String relationType;

    // 关系子类型
    private String relationSubType;

    // 是否无返回值
    private boolean voidReturn;

    //是否扩展行为
    private boolean extendAction;

    /**
     * Example: entity code name Order and relationship code name Items give the id Order-Items.
     */
    public VirtualMethodModel(EntityModel entityModel, RelationshipModel opt) {
        this.opt = opt;
        this.entity = entityModel;
        this.setCodeName(opt.getCodeName());
        this.setName(opt.getName());
        this.setId(String.format("%1$s-%2$s", entity.getCodeName(), opt.getCodeName()));
    }

    public VirtualMethodModel(EntityModel entityModel, ActionModel opt) {
        this.opt = opt;
        this.entity = entityModel;
        this.setCodeName(opt.getCodeName());
        this.setName(opt.getName());
        this.setId(String.format("%1$s-%2$s", entity.getCodeName(), opt.getCodeName()));
    }

    public RelationshipModel getRelation() {
        // Yields null when an action was wrapped, so relation-based checks must test for null
        // first.
        return opt instanceof RelationshipModel ? (RelationshipModel) opt : null;
    }

    public boolean isReference() {
        // Case is ignored here, while isParentSubType matches relationType exactly; a null
        // relationType gives false.
        return "reference".equalsIgnoreCase(relationType);
    }
    public boolean isNested() {
        return "nested".equalsIgnoreCase(relationType);
    }

    public boolean isNestedObj() {
        return "nestedobjs".equalsIgnoreCase(relationType);
    }

    @Override
    public VirtualMethodModel setCodeName(String codeName) {
        this.codeName = codeName;
        return this;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }

    public String getType() {
        // Type is reported as the relation subtype.
        return getRelationSubType();
    }

    /**
     *
     *判断是否支持分类子类型
     */
    public boolean isParentSubType(){
        // First case: a reference relation, on an entity with a parent subtype field, backed by a
        // custom 1:N relation.
        if(getEntity().getParentSubTypeField() != null
                && getRelation() != null
                &&  "reference".equals(getRelationType())
                &&  getRelation().isCustomDER1N()){
            return true;
        }
        // Second case: a nested custom 1:N relation whose related entity has a parent type field.
        if(getRelation() != null
                && "nested".equals(getRelationType())
                && getRelation().getRelEntity() != null
                && getRelation().getRelEntity().getParentTypeField() != null
                && getRelation().isCustomDER1N()){
            return true;
        }
        return false;
    }

    /**
     * 判断分类类型值是否为空
     * */
    public boolean isEmptyParentSubTypeValue(){
        // isParentSubType runs first and short-circuits, so the DER cast and the type value lookup
        // happen only for qualifying relations; a null or empty type value gives true.
        if(isParentSubType() && ObjectUtils.isEmpty(((IPSDERCustom)getRelation().getDer()).getTypeValue())){
            return true;
        }
        return false;
    }

    public FieldModel getParentTypeField(){
        return getEntity().getParentTypeField();
    }
    public FieldModel getParentSubTypeField(){
        return getEntity().getParentSubTypeField();
    }
}
