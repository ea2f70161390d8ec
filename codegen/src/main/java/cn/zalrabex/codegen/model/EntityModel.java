/*
 * Builds the template view of one data entity in a fixed order. Relations come first, so that link
 * fields can then be tied to their relation by code name; fields, actions and query codes follow.
 * Relations and actions both feed the methods list, relation methods first, and nested relations
 * also feed properties. The table and datasource getters read the wrapped entity, and ext params
 * can replace the table name per datasource type.
 */
package cn.zalrabex.codegen.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.ibizsys.model.dataentity.IPSDataEntity;
import net.ibizsys.model.dataentity.action.IPSDEAction;
import net.ibizsys.model.dataentity.defield.IPSDEField;
import net.ibizsys.model.dataentity.defield.IPSLinkDEField;
import net.ibizsys.model.dataentity.der.IPSDERBase;
import net.ibizsys.model.dataentity.ds.IPSDEDataQuery;
import net.ibizsys.model.dataentity.ds.IPSDEDataQueryCode;

import org.springframework.util.StringUtils;

/**
 * View of one data entity, kept in opt: its fields, key fields, relations, queries, and the virtual
 * methods (one per relation and per action) and properties (one per nested relation).
 */
@Getter
public class EntityModel extends BaseModel {
    private SystemModel system;
    private List<FieldModel> fields = new ArrayList<>();
    private List<FieldModel> keyFields = new ArrayList<>();
    private FieldModel keyField;
    private FieldModel parentTypeField;
    private FieldModel parentSubTypeField;
    private List<RelationshipModel> relations = new ArrayList<>();
    private List<QueryModel> queries = new ArrayList<>();
    private List<VirtualMethodModel> methods = new ArrayList<>();
    private List<VirtualPropertyModel> properties = new ArrayList<>();

    public EntityModel(SystemModel system, IPSDataEntity dataEntity) {
        this.opt = dataEntity;
        this.system = system;
        this.setCodeName(dataEntity.getCodeName());
        this.setName(dataEntity.getName());
        this.setId(dataEntity.getCodeName());
        // Set here because getTableName(dsType) reads the entity's ext params.
        this.setExtParams(new ExtParams(dataEntity.getUserParams()));
        // Relations where this entity is the minor side come before those where it is the major
        // side, both in methods and in relations.
        addRelations(dataEntity.getMinorPSDERs(), "reference");
        addRelations(dataEntity.getMajorPSDERs(), "nested");

        for (IPSDEField deField : list(dataEntity.getAllPSDEFields())) {
            FieldModel field = new FieldModel(this, deField);
            field.setExtParams(new ExtParams(deField.getUserParams()));
            if (deField instanceof IPSLinkDEField) {
                IPSLinkDEField linkField = (IPSLinkDEField) deField;
                // The relation is found by code name among those added above; a link whose
                // relation is not found gets a null reference.
                field.setReference(getRelation(linkField.getPSDER().getCodeName()));
                if (linkField.getRelatedPSDEField() != null) {
                    field.setRefFieldName(linkField.getRelatedPSDEField().getName())
                        .setRefFieldCodeName(linkField.getRelatedPSDEField().getCodeName());
                }
            }
            fields.add(field);
            // Key fields keep field order and keyField below is the first, e.g. keys (a, b) give
            // keyField a; with no key field it is null.
            if (field.isKeyDEField()) keyFields.add(field);
            // When several fields share a predefined type, the last one wins.
            if ("PARENTTYPE".equals(deField.getPredefinedType())) parentTypeField = field;
            if ("PARENTSUBTYPE".equals(deField.getPredefinedType())) parentSubTypeField = field;
        }
        keyField = keyFields.isEmpty() ? null : keyFields.get(0);

        for (IPSDEAction action : list(dataEntity.getAllPSDEActions())) {
            // Action methods follow the relation methods already added by addRelations.
            methods.add(new VirtualMethodModel(this, new ActionModel(action)));
        }
        for (IPSDEDataQuery query : list(dataEntity.getAllPSDEDataQueries())) {
            // One QueryModel per query code, so a query coded for two DB types gives two models
            // with distinct dataset ids.
            for (IPSDEDataQueryCode queryCode : list(query.getAllPSDEDataQueryCodes())) {
                queries.add(new QueryModel(this, query, queryCode));
            }
        }
    }

    // A "reference" relation points at the major entity, a "nested" one at a minor entity.
    private void addRelations(List<IPSDERBase> ders, String relationType) {
        for (IPSDERBase der : list(ders)) {
            RelationshipModel relation = new RelationshipModel(this, der, relationType);
            relations.add(relation);
            // Relation type and DER type are set on the method so templates can tell relation
            // methods apart from action methods.
            methods.add(new VirtualMethodModel(this, relation).setRelationType(relationType).setRelationSubType(der.getDERType()));
            if ("nested".equals(relationType)) properties.add(new VirtualPropertyModel(this, relation));
        }
    }

    private RelationshipModel getRelation(String codeName) {
        // First exact, case-sensitive code-name match, or null.
        return relations.stream().filter(relation -> relation.getCodeName().equals(codeName)).findFirst().orElse(null);
    }

    public IPSDataEntity getDataEntity() {
        return (IPSDataEntity) this.opt;
    }

    public String getEntityName() {
        return getDataEntity().getName();
    }

    public String getLogicName() {
        return getDataEntity().getLogicName();
    }

    public String getTableName() {
        return getDataEntity().getTableName();
    }

    /**
     * E.g. dsType "MYSQL" reads "table-mysql"; without that parameter the entity's own table name
     * is returned.
     */
    public String getTableName(String dsType) {
        // Per-datasource override read from the ext param "table-<dstype lowercased>".
        return extParams.getStringValue("table-" + dsType.toLowerCase(), getTableName());
    }

    public String getDsName() {
        // A null or empty DS link falls back to the name of the default link.
        return StringUtils.isEmpty(getDataEntity().getDSLink()) ? DSLink.getDefaultLink().getName() : getDataEntity().getDSLink();
    }

    public String getValidLogicValue() {
        return getDataEntity().getValidLogicValue();
    }

    public String getInvalidLogicValue() {
        return getDataEntity().getInvalidLogicValue();
    }
}
