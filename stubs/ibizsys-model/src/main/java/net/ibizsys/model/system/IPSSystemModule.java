// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.system;

import net.ibizsys.model.IPSModelObject;

public interface IPSSystemModule extends IPSModelObject {
}
