package cn.zalrabex.codegen.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.ibizsys.model.wf.IPSWFDE;
import net.ibizsys.model.wf.IPSWFProcess;
import net.ibizsys.model.wf.IPSWFProcessSubWF;
import net.ibizsys.model.wf.IPSWFVersion;
import net.ibizsys.model.wf.IPSWorkflow;

/**
 * View of one workflow version, kept in opt: its processes by code name and its workflow entities.
 * An embedded copy (see WorkflowProcessModel.getSubProcesses) carries the embedding sub-workflow and
 * the prefix of its process code names.
 */
@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
public class WorkflowModel extends BaseModel {
    private SystemModel system;
    private IPSWorkflow psWorkflow;
    private IPSWFProcessSubWF embedWorkflow;
    private String embedWorkflowId;
    private Map<String, WorkflowProcessModel> processesMap = new LinkedHashMap<>();
    private Map<String, WorkflowEntityModel> entitiesMap = new LinkedHashMap<>();
    // Carried along by copies; the spec fills none of them.
    private List<Object> refGroups;
    private List<Object> bookings;
    private List<Object> mobApps;
    private List<Object> webApps;
    private List<Object> userTasks;
    private List<Object> sequenceFlows;

    public WorkflowModel(SystemModel system, IPSWorkflow workflow, IPSWFVersion version) {
        this.opt = version;
        this.system = system;
        this.psWorkflow = workflow;
        this.setCodeName(version.getCodeName());
        this.setName(version.getName());
        this.setId(version.getCodeName());
        for (IPSWFProcess process : list(version.getPSWFProcesses())) {
            processesMap.put(process.getCodeName(), new WorkflowProcessModel(this, process));
        }
        for (IPSWFDE workflowEntity : list(workflow.getPSWFDEs())) {
            entitiesMap.put(workflowEntity.getCodeName(), new WorkflowEntityModel(this, workflowEntity));
        }
    }

    public boolean isEmbedWorkflow() {
        return embedWorkflow != null;
    }
}
