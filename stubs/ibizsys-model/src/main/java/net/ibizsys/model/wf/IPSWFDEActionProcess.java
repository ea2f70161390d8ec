// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

import net.ibizsys.model.dataentity.IPSDataEntity;

public interface IPSWFDEActionProcess extends IPSWFProcess {
  IPSDataEntity getPSDataEntity();
}
