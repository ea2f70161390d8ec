package cn.zalrabex.codegen.model;

import lombok.Getter;

import net.ibizsys.model.dataentity.ds.IPSDEDataQuery;
import net.ibizsys.model.dataentity.ds.IPSDEDataQueryCode;

/**
 * One query code of a data query, kept in opt, with its code converted by TransUtils.getQueryCode.
 * The dataset id is "entityname-querycode-dbtype" in lower case.
 */
@Getter
public class QueryModel extends BaseModel {
    private String datasetId;
    private String dsCode;
    // The spec names no model for a query; the segment format stays unset.
    private String dsModel;

    public QueryModel(EntityModel entity, IPSDEDataQuery query, IPSDEDataQueryCode queryCode) {
        this.opt = queryCode;
        this.setCodeName(query.getCodeName());
        this.setName(query.getName());
        this.datasetId = String.format("%1$s-%2$s-%3$s", entity.getEntityName(), query.getCodeName(), queryCode.getDBType()).toLowerCase();
        this.setId(datasetId);
        this.dsCode = TransUtils.getQueryCode(queryCode);
    }
}
