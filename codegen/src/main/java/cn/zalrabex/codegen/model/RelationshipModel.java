package cn.zalrabex.codegen.model;

import lombok.Getter;

import net.ibizsys.model.dataentity.IPSDataEntity;
import net.ibizsys.model.dataentity.der.IPSDERBase;
import net.ibizsys.model.dataentity.der.IPSDERCustom;

/**
 * One relation of an entity, kept in opt. relationType is "reference" when the entity is the minor
 * side and points at its major entity, "nested" when the related minor entity nests under it.
 */
@Getter
public class RelationshipModel extends BaseModel {
    private EntityModel entity;
    private String relationType;
    private EntityModel relEntity;

    public RelationshipModel(EntityModel entity, IPSDERBase der, String relationType) {
        this.opt = der;
        this.entity = entity;
        this.relationType = relationType;
        this.setCodeName(der.getCodeName());
        this.setName(der.getName());
        this.setId(String.format("%1$s-%2$s", entity.getCodeName(), der.getCodeName()));
    }

    public IPSDERBase getDer() {
        return (IPSDERBase) this.opt;
    }

    /**
     * The entity at the other end, looked up in the system on first use.
     */
    public EntityModel getRelEntity() {
        if (relEntity == null) {
            IPSDataEntity other = "nested".equals(relationType) ? getDer().getMinorPSDataEntity() : getDer().getMajorPSDataEntity();
            relEntity = entity.getSystem().getEntity(other.getCodeName());
        }
        return relEntity;
    }

    public String getTableName() {
        return getRelEntity() == null ? null : getRelEntity().getTableName();
    }

    public boolean isCustomDER1N() {
        return getDer() instanceof IPSDERCustom;
    }
}
