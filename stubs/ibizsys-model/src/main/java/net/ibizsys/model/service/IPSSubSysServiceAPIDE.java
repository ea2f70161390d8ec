// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.service;

import java.util.List;
import net.ibizsys.model.IPSModelObject;

public interface IPSSubSysServiceAPIDE extends IPSModelObject {
  String getLogicName();

  List<IPSSubSysServiceAPIDEMethod> getPSSubSysServiceAPIDEMethods();

  /** Relations to the parent API entities. */
  List<IPSSubSysServiceAPIDERS> getMinorPSSubSysServiceAPIDERSs();
}
