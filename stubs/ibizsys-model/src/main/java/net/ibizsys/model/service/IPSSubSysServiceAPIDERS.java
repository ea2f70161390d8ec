// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.service;

import net.ibizsys.model.IPSModelObject;
import net.ibizsys.model.dataentity.defield.IPSDEField;

public interface IPSSubSysServiceAPIDERS extends IPSModelObject {
  IPSSubSysServiceAPIDE getMajorPSSubSysServiceAPIDE();

  /** The field of the minor entity that holds the parent id. */
  IPSDEField getParentIdPSDEField();
}
