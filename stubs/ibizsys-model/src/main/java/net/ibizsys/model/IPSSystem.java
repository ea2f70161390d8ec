// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model;

import java.util.List;
import net.ibizsys.model.dataentity.IPSDataEntity;
import net.ibizsys.model.service.IPSSubSysServiceAPI;
import net.ibizsys.model.wf.IPSWorkflow;

public interface IPSSystem extends IPSModelObject {
  List<IPSDataEntity> getAllPSDataEntities();

  List<IPSWorkflow> getAllPSWorkflows();

  List<IPSSubSysServiceAPI> getAllPSSubSysServiceAPIs();
}
