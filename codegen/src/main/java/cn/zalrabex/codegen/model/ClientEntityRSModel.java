package cn.zalrabex.codegen.model;

import net.ibizsys.model.service.IPSSubSysServiceAPIDERS;

/**
 * A relation of an API entity to its parent API entity, kept in opt.
 */
public class ClientEntityRSModel extends BaseModel {

    public ClientEntityRSModel(IPSSubSysServiceAPIDERS apiRs) {
        this.opt = apiRs;
        this.setCodeName(apiRs.getCodeName());
        this.setName(apiRs.getName());
        this.setId(apiRs.getCodeName());
    }

    public IPSSubSysServiceAPIDERS getPSSubSysServiceAPIDERS() {
        return (IPSSubSysServiceAPIDERS) this.opt;
    }

    public String getParentIdFieldCodeName() {
        return getPSSubSysServiceAPIDERS().getParentIdPSDEField().getCodeName();
    }

    /**
     * The standard data type of the parent id field.
     */
    public int getParentIdFieldType() {
        return getPSSubSysServiceAPIDERS().getParentIdPSDEField().getStdDataType();
    }

    public String getMajorEntityCodeName() {
        return getPSSubSysServiceAPIDERS().getMajorPSSubSysServiceAPIDE().getCodeName();
    }
}
