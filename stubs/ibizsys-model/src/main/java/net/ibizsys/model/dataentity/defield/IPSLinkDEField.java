// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.defield;

import net.ibizsys.model.dataentity.der.IPSDERBase;

/** A field of a relation: the foreign key, or a value taken from the related entity. */
public interface IPSLinkDEField extends IPSDEField {
  IPSDERBase getPSDER();

  IPSDEField getRelatedPSDEField();
}
