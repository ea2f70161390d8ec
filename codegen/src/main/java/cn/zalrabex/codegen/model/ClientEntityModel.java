package cn.zalrabex.codegen.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import net.ibizsys.model.service.IPSSubSysServiceAPIDE;
import net.ibizsys.model.service.IPSSubSysServiceAPIDEMethod;
import net.ibizsys.model.service.IPSSubSysServiceAPIDERS;

import org.springframework.util.ObjectUtils;

/**
 * View of one entity of a service API, kept in opt. Each API method gets a ClientMethodModel without
 * parents and one more per parent relation.
 */
@Getter
public class ClientEntityModel extends BaseModel {
    private ClientModel client;
    private EntityModel entity;
    private List<ClientMethodModel> methods = new ArrayList<>();

    public ClientEntityModel(ClientModel client, IPSSubSysServiceAPIDE apiEntity) {
        this.opt = apiEntity;
        this.client = client;
        this.setCodeName(apiEntity.getCodeName());
        this.setName(apiEntity.getName());
        this.setId(String.format("%1$s-%2$s", client.getCodeName(), apiEntity.getCodeName()));
        List<ClientEntityRSModel> parents = new ArrayList<>();
        for (IPSSubSysServiceAPIDERS apiRs : list(apiEntity.getMinorPSSubSysServiceAPIDERSs())) {
            parents.add(new ClientEntityRSModel(apiRs));
        }
        for (IPSSubSysServiceAPIDEMethod method : list(apiEntity.getPSSubSysServiceAPIDEMethods())) {
            methods.add(new ClientMethodModel(this, null, method));
            for (ClientEntityRSModel parent : parents) {
                methods.add(new ClientMethodModel(this, Collections.singletonList(parent), method));
            }
        }
    }

    /**
     * The API entity's logic name, else its name.
     */
    public String getApiName() {
        String logicName = ((IPSSubSysServiceAPIDE) this.opt).getLogicName();
        return ObjectUtils.isEmpty(logicName) ? getName() : logicName;
    }

    /**
     * The system's entity of the same code name, looked up on first use.
     */
    public EntityModel getEntity() {
        if (entity == null) {
            entity = client.getSystem().getEntity(getCodeName());
        }
        return entity;
    }
}
