/*
 * Wraps one service API for templates. The constructor stores the API and its system and builds a
 * ClientEntityModel per API entity in spec order. It passes itself, so each entity view reaches
 * the system through getSystem. A missing entity list yields no entities.
 */
package cn.zalrabex.codegen.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.ibizsys.model.service.IPSSubSysServiceAPI;
import net.ibizsys.model.service.IPSSubSysServiceAPIDE;

/**
 * View of one sub-system service API, kept in opt, with a ClientEntityModel per API entity.
 */
@Getter
public class ClientModel extends BaseModel {
    private SystemModel system;
    private List<ClientEntityModel> entities = new ArrayList<>();

    public ClientModel(SystemModel system, IPSSubSysServiceAPI api) {
        this.opt = api;
        this.system = system;
        this.setCodeName(api.getCodeName());
        this.setName(api.getName());
        this.setId(api.getCodeName());
        for (IPSSubSysServiceAPIDE apiEntity : list(api.getPSSubSysServiceAPIDEs())) {
            entities.add(new ClientEntityModel(this, apiEntity));
        }
    }
}
