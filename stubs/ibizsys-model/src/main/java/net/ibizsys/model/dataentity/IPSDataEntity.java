// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity;

import java.util.List;
import java.util.Map;
import net.ibizsys.model.IPSModelObject;
import net.ibizsys.model.dataentity.action.IPSDEAction;
import net.ibizsys.model.dataentity.defield.IPSDEField;
import net.ibizsys.model.dataentity.der.IPSDERBase;
import net.ibizsys.model.dataentity.ds.IPSDEDataQuery;
import net.ibizsys.model.system.IPSSystemModule;

public interface IPSDataEntity extends IPSModelObject {
  String getLogicName();

  String getTableName();

  /** Name of the data source link the entity is stored in, if the model names one. */
  String getDSLink();

  String getValidLogicValue();

  String getInvalidLogicValue();

  int getAuditMode();

  int getDynaInstMode();

  int getStorageMode();

  IPSDEField getKeyPSDEField();

  IPSDEField getKeyNamePSDEField();

  IPSDEField getMajorPSDEField();

  IPSSystemModule getPSSystemModule();

  List<IPSDEField> getAllPSDEFields();

  /** Relations in which this entity is the minor side: the entities it references. */
  List<IPSDERBase> getMinorPSDERs();

  /** Relations in which this entity is the major side: the entities nested under it. */
  List<IPSDERBase> getMajorPSDERs();

  List<IPSDEAction> getAllPSDEActions();

  List<IPSDEDataQuery> getAllPSDEDataQueries();

  Map<String, Object> getUserParams();
}
