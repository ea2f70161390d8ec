// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.service;

public interface IPSSubSysServiceAPIMethodReturn {
  String getType();

  String getName();

  /** A java.sql.Types code. */
  int getStdDataType();

  IPSSubSysServiceAPIDTO getPSSubSysServiceAPIDTO();
}
