// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.action;

import net.ibizsys.model.IPSModelObject;

public interface IPSDEAction extends IPSModelObject {
}
