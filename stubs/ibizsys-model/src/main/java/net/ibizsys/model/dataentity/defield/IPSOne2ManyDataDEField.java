// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.defield;

import net.ibizsys.model.dataentity.der.IPSDERBase;

public interface IPSOne2ManyDataDEField extends IPSDEField {
  IPSDERBase getPSDER();

  boolean isMap();
}
