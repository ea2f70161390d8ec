// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.wf;

public interface IPSWFCallOrgActivityProcess extends IPSWFCallActivityProcess {
  IPSWorkflow getTargetPSWFMust();
}
