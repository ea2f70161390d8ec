// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

import java.util.List;
import net.ibizsys.model.IPSModelObject;

public interface IPSWFVersion extends IPSModelObject {
  Integer getWFVersion();

  List<IPSWFProcess> getPSWFProcesses();
}
