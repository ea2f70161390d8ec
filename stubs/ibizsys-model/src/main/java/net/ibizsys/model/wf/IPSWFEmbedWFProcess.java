// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

import java.util.List;

public interface IPSWFEmbedWFProcess extends IPSWFProcess {
  List<IPSWFProcessSubWF> getPSWFProcessSubWFs();
}
