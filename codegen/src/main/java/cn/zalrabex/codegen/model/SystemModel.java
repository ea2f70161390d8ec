package cn.zalrabex.codegen.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.ibizsys.model.IPSSystem;
import net.ibizsys.model.dataentity.IPSDataEntity;
import net.ibizsys.model.service.IPSSubSysServiceAPI;
import net.ibizsys.model.wf.IPSWFVersion;
import net.ibizsys.model.wf.IPSWorkflow;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * The model the templates see as "system": its entities, workflows by version code name, and
 * service API clients.
 */
@Getter
public class SystemModel extends BaseModel {
    // Defaults to the system's code name in lower case.
    private String packageName;
    // The entities to generate: all of them, or those named by the entity filters.
    private List<EntityModel> entities = new ArrayList<>();
    private Map<String, EntityModel> entitiesMap = new LinkedHashMap<>();
    private Map<String, WorkflowModel> workflowsMap = new LinkedHashMap<>();
    private List<ClientModel> clients = new ArrayList<>();

    public SystemModel(IPSSystem system, String packageName, List<String> filters) {
        this.opt = system;
        this.setCodeName(system.getCodeName());
        this.setName(system.getName());
        this.packageName = StringUtils.isEmpty(packageName) ? system.getCodeName().toLowerCase() : packageName;
        for (IPSDataEntity dataEntity : list(system.getAllPSDataEntities())) {
            EntityModel entity = new EntityModel(this, dataEntity);
            entitiesMap.put(entity.getCodeName(), entity);
            if (ObjectUtils.isEmpty(filters) || filters.stream().anyMatch(entity.getCodeName()::equalsIgnoreCase)) {
                entities.add(entity);
            }
        }
        for (IPSWorkflow workflow : list(system.getAllPSWorkflows())) {
            for (IPSWFVersion version : list(workflow.getPSWFVersions())) {
                workflowsMap.put(version.getCodeName(), new WorkflowModel(this, workflow, version));
            }
        }
        for (IPSSubSysServiceAPI api : list(system.getAllPSSubSysServiceAPIs())) {
            clients.add(new ClientModel(this, api));
        }
    }

    /**
     * Looks any entity of the spec up by code name, whatever the entity filters.
     */
    public EntityModel getEntity(String codeName) {
        return entitiesMap.get(codeName);
    }
}
