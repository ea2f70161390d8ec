/*
 * Wraps one workflow process together with its owning workflow model. The data entity is resolved
 * lazily, and the code name is prefixed with the embed workflow id when the owner is an embedded
 * copy. getSubProcesses expands each subworkflow link of an embed process into a copy of the
 * system's workflow model. Each copy gets its own processes map, whose entries point back to that
 * copy, and a chained embed id. A call-org-activity process returns the system's model itself
 * instead.
 */
package cn.zalrabex.codegen.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.ibizsys.model.wf.IPSWFCallActivityProcess;
import net.ibizsys.model.wf.IPSWFCallOrgActivityProcess;
import net.ibizsys.model.wf.IPSWFDEActionProcess;
import net.ibizsys.model.wf.IPSWFEmbedWFProcess;
import net.ibizsys.model.wf.IPSWFProcess;
import net.ibizsys.model.wf.IPSWFProcessSubWF;
import net.ibizsys.model.wf.IPSWFVersion;
import net.ibizsys.model.wf.IPSWorkflow;

import org.springframework.util.ObjectUtils;

/**
 * 工作流过程模型
 */
@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
public class WorkflowProcessModel extends BaseModel {

    /**
     * getCodeName dereferences this, so it must be set before the code name is read.
     */
    private WorkflowModel workflow;

    /**
     * Filled on the first getEntity call; stays null when the process has no data entity.
     */
    private EntityModel entity;

    public WorkflowProcessModel(WorkflowModel workflow,IPSWFProcess workflowProcess){
        this.opt = workflowProcess;
        this.workflow = workflow;
        this.setCodeName(workflowProcess.getCodeName());
        this.setName(workflowProcess.getName());
    }

    /***
     * 流程过程
     */
    public IPSWFProcess getProcess(){
        // Unchecked cast; opt must hold an IPSWFProcess.
        return (IPSWFProcess)opt;
    }

    /**
     * 实体模型
     */
    public EntityModel getEntity(){
        // The system lookup by code name runs only for data entity action processes, and its
        // result is cached; other process types keep returning null.
        if(entity == null && getProcess() instanceof IPSWFDEActionProcess
                && ((IPSWFDEActionProcess)getProcess()).getPSDataEntity() != null){
            this.entity = workflow.getSystem().getEntity(((IPSWFDEActionProcess)getProcess()).getPSDataEntity().getCodeName());
        }
        return this.entity;
    }

    /**
     * 获取编号标识
     */
    @Override
    public String getCodeName(){
        WorkflowModel _workflow = getWorkflow();
        // Example: embed id P1-Sub and process code name Start give P1-Sub-Start.
        if(_workflow.isEmbedWorkflow() && !ObjectUtils.isEmpty(_workflow.getEmbedWorkflowId())){
            return String.format("%1$s-%2$s",_workflow.getEmbedWorkflowId(),super.getCodeName());
        }
        return super.getCodeName();
    }

    /**
     * 过程类型
     */
    public String getWFProcessType(){
        return getProcess().getWFProcessType();
    }

    /**
     * 获取子工作流（嵌入工作流和子流程）
     */
    public List<WorkflowModel> getSubProcesses(){
        List<WorkflowModel> subProcessWorkflowModels = new ArrayList<WorkflowModel>();
        // Entered when the owner has processes or this is an embed or call activity process; only
        // embed and call-org-activity processes add results, so every other type returns an empty
        // list.
        if(!ObjectUtils.isEmpty(workflow.getProcessesMap())
                ||getProcess() instanceof IPSWFEmbedWFProcess
                || getProcess() instanceof IPSWFCallActivityProcess){
            IPSWFProcess wfProcess = getProcess();
            if(wfProcess instanceof IPSWFEmbedWFProcess){
                IPSWFEmbedWFProcess embedProcess = (IPSWFEmbedWFProcess)wfProcess;
                // An embed process without subworkflow links yields an empty list.
                if(ObjectUtils.isEmpty(embedProcess.getPSWFProcessSubWFs())){
                    return subProcessWorkflowModels;
                }
                for(IPSWFProcessSubWF subWorkflow:embedProcess.getPSWFProcessSubWFs()){
                    // An explicit version on the link wins; otherwise the linked workflow's
                    // highest version is used.
                    IPSWFVersion ipswfVersion = subWorkflow.getPSWFVersion() != null ? subWorkflow.getPSWFVersion():this.getLastPSWFVersion(subWorkflow.getPSWorkflow());
                    // Links whose version code name is absent from the system workflows map are
                    // skipped.
                    if(ipswfVersion != null && workflow.getSystem().getWorkflowsMap().containsKey(ipswfVersion.getCodeName())){
                        // Example: this process code name Approve and link code name Sub give
                        // Approve-Sub; getCodeName already includes any outer embed prefix.
                        String embedWorkflowId = String.format("%1$s-%2$s",this.getCodeName(),subWorkflow.getCodeName());
                        WorkflowModel workflowModel = workflow.getSystem().getWorkflowsMap().get(ipswfVersion.getCodeName());
                        WorkflowModel subProcessWorkflowModel = this.copyWorkflowModel(workflowModel);
                        subProcessWorkflowModel.setEmbedWorkflow(subWorkflow);
                        // An embed id carried over from the source gets the new one appended, e.g.
                        // Outer plus Approve-Sub gives Outer-Approve-Sub.
                        subProcessWorkflowModel.setEmbedWorkflowId(!ObjectUtils.isEmpty(subProcessWorkflowModel.getEmbedWorkflowId()) ?
                                String.format("%1$s-%2$s",subProcessWorkflowModel.getEmbedWorkflowId(),embedWorkflowId): embedWorkflowId);
                        //重新处理过程模型
                        if(!ObjectUtils.isEmpty(subProcessWorkflowModel.getProcessesMap())){
                            // A new map is built so that the copy's processes are distinct objects
                            // from the source's processes.
                            Map<String, WorkflowProcessModel> processModelMap = new HashMap<>();
                            for(WorkflowProcessModel processModel: subProcessWorkflowModel.getProcessesMap().values()){
                                WorkflowProcessModel subProcessProcessModel = this.copyWorkflowProcessModel(processModel);
                                // Pointing each copied process at the copy makes its getCodeName
                                // use the copy's embed id.
                                subProcessProcessModel.setWorkflow(subProcessWorkflowModel);
                                // Keyed by the raw process code name, not the prefixed one.
                                processModelMap.put(subProcessProcessModel.getProcess().getCodeName(),subProcessProcessModel);
                            }
                            subProcessWorkflowModel.setProcessesMap(processModelMap);
                            // Sequence flows copied from the source are dropped.
                            subProcessWorkflowModel.setSequenceFlows(null);
                        }
                        subProcessWorkflowModels.add(subProcessWorkflowModel);
                    }
                }
            }else if(wfProcess instanceof IPSWFCallOrgActivityProcess){
                IPSWFCallOrgActivityProcess callOrgActivityProcess = (IPSWFCallOrgActivityProcess)wfProcess;
                // Takes the target workflow's latest version and adds the system's model as is,
                // with no copy and no embed id.
                IPSWFVersion ipswfVersion = this.getLastPSWFVersion(callOrgActivityProcess.getTargetPSWFMust());
                if(ipswfVersion != null && workflow.getSystem().getWorkflowsMap().containsKey(ipswfVersion.getCodeName())){
                    subProcessWorkflowModels.add(workflow.getSystem().getWorkflowsMap().get(ipswfVersion.getCodeName()));
                }
            }
        }
        return subProcessWorkflowModels;
    }


    /**
     * 获取最后版本的工作流版本
     */
    protected IPSWFVersion getLastPSWFVersion(IPSWorkflow workflow){
        if(workflow != null && !ObjectUtils.isEmpty(workflow.getPSWFVersions())){
            // Versions with an empty version value are filtered out and the rest sorted
            // descending; if every version is empty, get() throws NoSuchElementException.
            return workflow.getPSWFVersions().stream().filter(item->!ObjectUtils.isEmpty(item.getWFVersion())).sorted(Comparator.comparing(IPSWFVersion::getWFVersion).reversed()).findFirst().get();
        }
        return null;
    }

    /**
     * 复制工作流模型
     */
    private WorkflowModel copyWorkflowModel(WorkflowModel source){
        // Copies each field through getters and setters; getSubProcesses then overrides the embed
        // workflow, the embed id and the processes on the result.
        WorkflowModel target = new WorkflowModel();
        target.setEmbedWorkflow(source.getEmbedWorkflow());
        target.setEmbedWorkflowId(source.getEmbedWorkflowId());
        target.setEntitiesMap(source.getEntitiesMap());
        target.setPsWorkflow(source.getPsWorkflow());
        target.setSystem(source.getSystem());
        target.setRefGroups(source.getRefGroups());
        target.setBookings(source.getBookings());
        target.setMobApps(source.getMobApps());
        target.setWebApps(source.getWebApps());
        target.setUserTasks(source.getUserTasks());
        target.setProcessesMap(source.getProcessesMap());
        target.setSequenceFlows(source.getSequenceFlows());
        target.setId(source.getId());
        target.setCodeName(source.getCodeName());
        target.setName(source.getName());
        target.setOpt(source.getOpt());
        target.setExtParams(source.getExtParams());
        return target;
    }

    private WorkflowProcessModel copyWorkflowProcessModel(WorkflowProcessModel source){
        // Values are read through getters, so getEntity on the source resolves and caches its
        // entity before the value is copied.
        WorkflowProcessModel target = new WorkflowProcessModel();
        target.setWorkflow(source.getWorkflow());
        target.setEntity(source.getEntity());
        target.setId(source.getId());
        target.setCodeName(source.getCodeName());
        target.setName(source.getName());
        target.setOpt(source.getOpt());
        target.setExtParams(source.getExtParams());
        return target;
    }

}
