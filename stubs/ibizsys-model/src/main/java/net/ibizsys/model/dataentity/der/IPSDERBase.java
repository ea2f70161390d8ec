// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.der;

import net.ibizsys.model.IPSModelObject;
import net.ibizsys.model.dataentity.IPSDataEntity;

public interface IPSDERBase extends IPSModelObject {
  String getDERType();

  IPSDataEntity getMajorPSDataEntity();

  IPSDataEntity getMinorPSDataEntity();
}
