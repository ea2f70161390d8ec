// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.ds;

import java.util.List;

public interface IPSDEDataQueryCode {
  String getDBType();

  String getQueryCode();

  List<IPSDEDataQueryCodeCond> getPSDEDataQueryCodeConds();
}
