// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.service;

import net.ibizsys.model.IPSModelObject;

public interface IPSSubSysServiceAPIDEMethod extends IPSModelObject {
  String getLogicName();

  String getMethodType();

  boolean isNeedResourceKey();

  IPSSubSysServiceAPIMethodInput getPSSubSysServiceAPIMethodInput();

  IPSSubSysServiceAPIMethodReturn getPSSubSysServiceAPIMethodReturn();
}
