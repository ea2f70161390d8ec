// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.service;

import java.util.List;
import net.ibizsys.model.IPSModelObject;

public interface IPSSubSysServiceAPI extends IPSModelObject {
  List<IPSSubSysServiceAPIDE> getPSSubSysServiceAPIDEs();
}
