// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

import net.ibizsys.model.IPSModelObject;

public interface IPSWFProcessSubWF extends IPSModelObject {
  /** The version to embed; when absent, the highest version of the workflow. */
  IPSWFVersion getPSWFVersion();

  IPSWorkflow getPSWorkflow();
}
