// Stand-in for the model library (net.ibizsys.model), not its code: the members the generator calls.
package net.ibizsys.model.dataentity.defield;

import java.util.List;
import java.util.Map;
import net.ibizsys.model.IPSModelObject;

public interface IPSDEField extends IPSModelObject {
  String getLogicName();

  String getDataType();

  /** A java.sql.Types code. */
  int getStdDataType();

  Integer getLength();

  Integer getPrecision();

  String getUserTag();

  String getUserTag2();

  String getUserCat();

  String getValueFormat();

  String getDefaultValue();

  String getDefaultValueType();

  String getPredefinedType();

  String getDupCheckMode();

  List<IPSDEField> getDupCheckPSDEFields();

  String getUnionKeyValue();

  List<IPSDEFSearchMode> getAllPSDEFSearchModes();

  boolean isEnableQuickSearch();

  boolean isEnableAudit();

  boolean isMultiFormDEField();

  boolean isPhisicalDEField();

  boolean isKeyDEField();

  boolean isAllowEmpty();

  boolean isLinkDEField();

  Map<String, Object> getUserParams();
}
