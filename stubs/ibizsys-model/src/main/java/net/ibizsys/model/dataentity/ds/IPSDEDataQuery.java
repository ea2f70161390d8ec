// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.ds;

import java.util.List;
import net.ibizsys.model.IPSModelObject;

public interface IPSDEDataQuery extends IPSModelObject {
  List<IPSDEDataQueryCode> getAllPSDEDataQueryCodes();
}
