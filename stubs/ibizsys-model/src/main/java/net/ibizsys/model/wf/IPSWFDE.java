// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

import net.ibizsys.model.IPSModelObject;
import net.ibizsys.model.dataentity.IPSDataEntity;

public interface IPSWFDE extends IPSModelObject {
  IPSDataEntity getPSDataEntity();
}
