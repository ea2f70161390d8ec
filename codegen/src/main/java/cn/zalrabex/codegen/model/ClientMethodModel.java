/*
 * Turns one service-API entity method definition into the strings a client code template needs:
 * method name, REST request path, path variables, input and output Java types and parameter names.
 * The constructor copies names from the definition and keeps the owning client entity and its
 * chain of parent relations, which drive the "By..." name suffix and the path prefix. Path, path
 * variables, inParam and outParam are computed on the first getter call and cached, so a setter
 * called beforehand replaces the computation. getInParam also fills inParam2 and both parameter
 * names, and getOutParam fills outParam2 and needDomain2Dto, so those getters depend on the lazy
 * ones having run.
 */
package cn.zalrabex.codegen.model;

import cn.zalrabex.codegen.utils.StringAdvUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ibizsys.model.service.IPSSubSysServiceAPIDEMethod;
import net.ibizsys.model.service.IPSSubSysServiceAPIDTO;
import net.ibizsys.model.service.IPSSubSysServiceAPIMethodInput;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

public class ClientMethodModel extends BaseModel {

  /**
   * Names for which getRequestPath appends no trailing code-name segment; matched against the
   * upper-cased method name.
   */
  private static String[] ignoreMethodNames = {"GET", "CREATE", "UPDATE", "REMOVE"};
  /**
   * Upper-cased method names for which isBooleanReturn reports true.
   */
  private static String[] booleanMethodNames = {"CREATE", "UPDATE", "SAVE", "CREATEBATCH", "UPDATEBATCH", "REMOVEBATCH", "SAVEBATCH"};

  /**
   * Labels that getClientName puts in front of the client name; the lookup key is the upper-cased
   * client name, so "get", "Get" and "GET" all match.
   */
  private static Map<String, String> lang = new HashMap<String, String>() {{
    put("GET", "获取");
    put("CREATE", "创建");
    put("UPDATE", "更新");
    put("SAVE", "保存");
    put("REMOVE", "删除");
    put("GETDRAFT", "草稿");
    put("CHECKKEY", "校验");
  }};

  private ClientModel client;

  private ClientEntityModel clientEntity;

  /**
   * Order matters: getMethodName appends parents in list order, but getRequestPath prepends each
   * segment and getPathVariables inserts at index 0, so the last parent becomes the outermost path
   * segment and the first path variable.
   */
  private List<ClientEntityRSModel> parentClientEntities;

  private String notes;

  private String clientName;

  /**
   * Cache for getRequestPath; null means not yet computed.
   */
  private String requestPath;

  public String getTags() {
    return clientEntity.getApiName();
  }

  public String getClientName() {
    if (lang.containsKey(clientName.toUpperCase())) {
      return lang.get(clientName.toUpperCase()) + clientName;
    } else
    if (clientName.toUpperCase().startsWith("FETCH")) {
      return "查询" + clientName;
    } else {
      return clientName;
    }
  }

  /**
   * Untyped list of fastjson JSONObjects, each with "name" and "type" keys; null until
   * getPathVariables runs.
   */
  private List pathVariables;

  private String inParam;
  private String inParam2;

  private String inParamName;
  private String inParamName2;

  /**
   * Starts true and is changed only inside getOutParam, so isNeedDomain2Dto reports true until
   * getOutParam has run.
   */
  private boolean needDomain2Dto = true;

  private String outParam;
  private String outParam2;

  public ClientMethodModel() {
  }

  /**
   * setName must run before notes is built, because notes reads the inherited name, e.g. entity
   * "Order" and method "Get" give "Order-Get". clientName falls back to the name when the logic
   * name is empty.
   */
  public ClientMethodModel(ClientEntityModel clientEntityModel, List<ClientEntityRSModel> parentClientEntities, IPSSubSysServiceAPIDEMethod iPSSubSysServiceAPIDEMethod) {
    this.opt = iPSSubSysServiceAPIDEMethod;
    this.clientEntity = clientEntityModel;
    this.client = clientEntityModel.getClient();
    this.parentClientEntities = parentClientEntities;

    this.setCodeName(iPSSubSysServiceAPIDEMethod.getCodeName());
    this.setName(iPSSubSysServiceAPIDEMethod.getName());
    this.clientName =  ObjectUtils.isEmpty(iPSSubSysServiceAPIDEMethod.getLogicName()) ? iPSSubSysServiceAPIDEMethod.getName() : iPSSubSysServiceAPIDEMethod.getLogicName() ;
    this.notes = clientEntityModel.getCodeName() + "-" + name;
  }

  public IPSSubSysServiceAPIDEMethod getPSSubSysServiceAPIDEMethod() {
    // The cast holds when opt was set by the model constructor; the no-arg constructor does not
    // set it.
    return (IPSSubSysServiceAPIDEMethod) this.opt;
  }

  /**
   * After "By", each parent id field code name is passed through StringAdvUtils.pascalcase and
   * appended in list order; with no parents the plain name is returned.
   */
  public String getMethodName() {
    String strName = super.getName();

    if (!CollectionUtils.isEmpty(this.parentClientEntities)) {
      strName = strName + "By";
      for (ClientEntityRSModel parent : this.parentClientEntities) {
        strName = strName + StringAdvUtils.pascalcase(parent.getParentIdFieldCodeName());
      }
    }

    return strName;
  }

  /**
   * Each parent adds "/<pluralized major entity>/{<camelcase id field>}" in front of what is built
   * so far; then the entity's own plural segment follows, with its key placeholder when a resource
   * key is needed; last comes "/<lowercased code name>" for any name other than Get, Create,
   * Update or Remove. A method "Publish" needing a key thus ends in "/{key}/publish", while
   * "Remove" ends at "/{key}".
   */
  public String getRequestPath() {
    if (this.requestPath == null) {
      String path = "";
      if (!CollectionUtils.isEmpty(this.parentClientEntities)) {
        for (ClientEntityRSModel apiRs : this.parentClientEntities) {
          String strMajorEntityPlurlize = StringAdvUtils.pluralize(apiRs.getMajorEntityCodeName());
          path = String.format("/%s/{%s}", strMajorEntityPlurlize, StringAdvUtils.camelcase(apiRs.getParentIdFieldCodeName())) + path;
        }
      }

      String strPlurlize = StringAdvUtils.pluralize(this.clientEntity.getCodeName());
      // Save never gets the key placeholder even when the method needs a resource key;
      // getPathVariables tests the same condition, and the two must stay in step or placeholders
      // and variables diverge.
      if (this.getPSSubSysServiceAPIDEMethod().isNeedResourceKey() && !"save".equalsIgnoreCase(this.name)) {
        path += String.format("/%s/{%s}", strPlurlize, StringAdvUtils.camelcase(this.clientEntity.getEntity().getKeyField().getCodeName()));
      } else {
        path += String.format("/%s", strPlurlize);
      }

      // The test uses the name but the appended segment uses the code name, lower-cased.
      if (!ArrayUtils.contains(ignoreMethodNames, this.getName().toUpperCase())) {
        path += String.format("/%s", this.getCodeName().toLowerCase());
      }

      this.requestPath = path;
    }

    return this.requestPath;
  }

  /**
   * Drops the leading slash, e.g. "/orders/{id}" becomes "orders/{id}"; an empty path gives "".
   */
  public String getRequestPath2() {
    if (ObjectUtils.isEmpty(this.getRequestPath())) {
      return "";
    }
    return this.requestPath.substring(1);
  }

  /**
   * Variables come out in the same order as the placeholders in getRequestPath: parent ids first,
   * with the last parent at index 0, then the entity key.
   */
  public List getPathVariables() {
    if (this.pathVariables == null) {
      this.pathVariables = new ArrayList();
      if (!CollectionUtils.isEmpty(this.parentClientEntities)) {
        for (ClientEntityRSModel apiRs : this.parentClientEntities) {
          JSONObject pathVariable = new JSONObject();
          pathVariable.put("name", apiRs.getParentIdFieldCodeName());
          // Parent id types go through PropType.findType, while the entity key's type is taken
          // from the key field as is.
          pathVariable.put("type", PropType.findType(apiRs.getParentIdFieldType()));

          this.pathVariables.add(0, pathVariable);
        }
      }

      if (this.getPSSubSysServiceAPIDEMethod().isNeedResourceKey() && !"save".equalsIgnoreCase(this.name)) {
        JSONObject pathVariable = new JSONObject();
        pathVariable.put("name", this.clientEntity.getEntity().getKeyField().getCodeName());
        pathVariable.put("type", this.clientEntity.getEntity().getKeyField().getType());
        this.pathVariables.add(pathVariable);
      }
    }

    return this.pathVariables;
  }

  /**
   * Joins type and name, e.g. "List<Long> list" for KEYFIELDS input; KEYFIELD input and Remove set
   * inParam to "", so the result is null there.
   */
  public String getBody() {
    if (!ObjectUtils.isEmpty(this.getInParam())) {
      return this.getInParam() + " " + this.getInParamName();
    } else {
      return null;
    }
  }

  /**
   * Null when the method has no input or the input carries no DTO.
   */
  public IPSSubSysServiceAPIDTO getInputDTO() {
    IPSSubSysServiceAPIMethodInput iPSSubSysServiceAPIMethodInput = this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodInput();
    return iPSSubSysServiceAPIMethodInput != null ? iPSSubSysServiceAPIMethodInput.getPSSubSysServiceAPIDTO() : null;
  }

  /**
   * Falls back to the input DTO when the return is missing or has no DTO, so the result can still
   * be null.
   */
  public IPSSubSysServiceAPIDTO getReturnDTO() {
    if (this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn() != null && this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getPSSubSysServiceAPIDTO() != null) {
      return this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getPSSubSysServiceAPIDTO();
    } else {
      return this.getInputDTO();
    }
  }

  /**
   * Computed once. Besides the returned type, it sets inParam2, inParamName and inParamName2, so
   * their getters return null until this has run. For no input, or an input type outside the four
   * handled ones, those three stay null.
   */
  public String getInParam() {
    if (this.inParam == null) {
      String param = this.getClientEntity().getCodeName();
      IPSSubSysServiceAPIMethodInput iPSSubSysServiceAPIMethodInput = this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodInput();
      if (iPSSubSysServiceAPIMethodInput != null && iPSSubSysServiceAPIMethodInput.getPSSubSysServiceAPIDTO() != null) {
        // A filter DTO name is renamed, e.g. "OrderFilterDTO" becomes "OrderSearchContext";
        // without an input DTO the entity code name stays.
        param = iPSSubSysServiceAPIMethodInput.getPSSubSysServiceAPIDTO().getName().replace("FilterDTO", "SearchContext");
      }
      String inputType = iPSSubSysServiceAPIMethodInput != null ? iPSSubSysServiceAPIMethodInput.getType() : null;

      // When ModelStorage asks for it, the data entity code name inside param is swapped for its
      // pascalcase form.
      if (ModelStorage.isNeedUnderScore2camelCase(param)) {
        param = param.replace(this.clientEntity.getEntity().getDataEntity().getCodeName(), StringAdvUtils.pascalcase(this.clientEntity.getEntity().getDataEntity().getCodeName()));
      }

      // Remove is handled as key input whatever its declared input type; param becomes "" so no
      // body type is emitted.
      if ("KEYFIELD".equalsIgnoreCase(inputType) || this.getName().equalsIgnoreCase("Remove")) {
        param = "";
        this.inParam2 = this.clientEntity.getEntity().getKeyField().getType().java;
        this.inParamName = StringAdvUtils.camelcase(this.clientEntity.getEntity().getKeyField().getCodeName());
        this.inParamName2 = StringAdvUtils.camelcase(this.clientEntity.getEntity().getKeyField().getCodeName());
      } else if ("KEYFIELDS".equalsIgnoreCase(inputType)) {
        param = "List<" + this.clientEntity.getEntity().getKeyField().getType().java + ">";
        this.inParam2 = param;
        this.inParamName = "list";
        this.inParamName2 = "list";
      } else if ("DTO".equalsIgnoreCase(inputType)) {
        this.inParam2 = this.clientEntity.getEntity().getCodeName();
        this.inParamName = "dto";
        this.inParamName2 = "domain";
      } else if ("DTOS".equalsIgnoreCase(inputType)) {
        param = "List<" + param + ">";
        this.inParam2 = "List<" + this.clientEntity.getEntity().getCodeName() + ">";
        this.inParamName = "dtos";
        this.inParamName2 = "domains";
      }

      this.inParam = param;
      // Removes every "DTO" occurrence after the List wrapping, e.g. "List<OrderDTO>" becomes
      // "List<Order>".
      this.inParam = this.inParam.replace("DTO", "");
    }

    return this.inParam;
  }

  /**
   * FETCH methods never convert; other methods convert only for DTO or DTOS input. getOutParam
   * copies this into needDomain2Dto for void returns.
   */
  public boolean isNeedDto2Domain() {
    if ("FETCH".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getMethodType())) {
      return false;
    }

    IPSSubSysServiceAPIMethodInput iPSSubSysServiceAPIMethodInput = this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodInput();
    if (iPSSubSysServiceAPIMethodInput == null) {
      return false;
    }

    return "DTOS".equalsIgnoreCase(iPSSubSysServiceAPIMethodInput.getType()) || "DTO".equalsIgnoreCase(iPSSubSysServiceAPIMethodInput.getType());
  }

  public boolean isListIn() {
    IPSSubSysServiceAPIMethodInput iPSSubSysServiceAPIMethodInput = this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodInput();
    if (iPSSubSysServiceAPIMethodInput == null) {
      return false;
    }
    return "KEYFIELDS".equalsIgnoreCase(iPSSubSysServiceAPIMethodInput.getType()) || "DTOS".equalsIgnoreCase(iPSSubSysServiceAPIMethodInput.getType());
  }

  public boolean isListReturn() {
    if (this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn() == null) {
      return false;
    }

    if ("DTOS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType()) ||
      "OBJECTS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType()) ||
      "SIMPLES".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gives the element type of a list return: the Java name of the standard data type for SIMPLES,
   * the return's own name for DTOS or OBJECTS, and "" for any non-list return.
   */
  public String typeReturn() {
    if (isListReturn()) {
      if ("SIMPLES".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        return PropType.findType(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getStdDataType()).java;
      } else
      if ("DTOS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType()) ||
        "OBJECTS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        return this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getName();
      }
    }
    return "";
  }

  /**
   * Compares the method name, not its method type, e.g. "createBatch" gives true and "Remove"
   * gives false.
   */
  public boolean isBooleanReturn() {
    return ArrayUtils.contains(booleanMethodNames, this.getName().toUpperCase());
  }

  /**
   * Branches are tested in order, so Remove wins over whatever return is declared; after the
   * branch, FETCH methods are wrapped in "Page<...>", e.g. a DTO return named "OrderDTO" gives
   * "Page<Order>".
   */
  public String getOutParam() {
    if (this.outParam == null) {
      String param = this.getClientEntity().getCodeName();
      if (this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn() != null && this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getPSSubSysServiceAPIDTO() != null) {
        param = this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getPSSubSysServiceAPIDTO().getName();
      }

      if (ModelStorage.isNeedUnderScore2camelCase(param)) {
        param = param.replace(this.clientEntity.getEntity().getDataEntity().getCodeName(), StringAdvUtils.pascalcase(this.clientEntity.getEntity().getDataEntity().getCodeName()));
      }


      if ("Remove".equalsIgnoreCase(this.getName())) {
        this.needDomain2Dto = false;
        param = "Boolean";
        this.outParam2 = "Boolean";
      } else if (this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn() == null || "VOID".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        // A void or missing return reuses the input, so getInParam must run before getInParam2,
        // which it fills.
        this.needDomain2Dto = isNeedDto2Domain();
        param = getInParam();
        this.outParam2 = getInParam2();
      } else if ("SIMPLE".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        this.needDomain2Dto = false;
        param = PropType.findType(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getStdDataType()).java;
        this.outParam2 = param;
      } else if ("SIMPLES".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        this.needDomain2Dto = false;
        param = "List<" + PropType.findType(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getStdDataType()).java + ">";
        this.outParam2 = param;
      } else if ("DTO".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        this.needDomain2Dto = false;
        this.outParam2 = this.clientEntity.getEntity().getCodeName();
      } else if ("DTOS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType()) ||
        "OBJECTS".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getPSSubSysServiceAPIMethodReturn().getType())) {
        this.needDomain2Dto = false;
        param = "List<" + param + ">";
        this.outParam2 = "List<" + this.clientEntity.getEntity().getCodeName() + ">";
      }

      // FETCH forces needDomain2Dto false whatever branch ran.
      if ("FETCH".equalsIgnoreCase(this.getPSSubSysServiceAPIDEMethod().getMethodType())) {
        this.needDomain2Dto = false;
        this.outParam = "Page<" + param + ">";
      } else {
        this.outParam = param;
      }

      this.outParam = this.outParam.replace("DTO", "");
    }

    return this.outParam;
  }

  public ClientModel getClient() {
    return client;
  }

  public ClientEntityModel getClientEntity() {
    return clientEntity;
  }

  public List<ClientEntityRSModel> getParentClientEntities() {
    return parentClientEntities;
  }

  public String getNotes() {
    return notes;
  }

  public String getInParam2() {
    return inParam2;
  }

  public String getInParamName() {
    return inParamName;
  }

  public String getInParamName2() {
    return inParamName2;
  }

  public boolean isNeedDomain2Dto() {
    return needDomain2Dto;
  }

  /**
   * Null until getOutParam runs, and stays null for return types none of its branches handle.
   */
  public String getOutParam2() {
    return outParam2;
  }

  public ClientMethodModel setClient(ClientModel client) {
    this.client = client;
    return this;
  }

  public ClientMethodModel setClientEntity(ClientEntityModel clientEntity) {
    this.clientEntity = clientEntity;
    return this;
  }

  public ClientMethodModel setParentClientEntities(List<ClientEntityRSModel> parentClientEntities) {
    this.parentClientEntities = parentClientEntities;
    return this;
  }

  public ClientMethodModel setNotes(String notes) {
    this.notes = notes;
    return this;
  }

  public ClientMethodModel setClientName(String clientName) {
    this.clientName = clientName;
    return this;
  }

  /**
   * A non-null value makes getRequestPath return it unchanged; null makes the next call recompute.
   */
  public ClientMethodModel setRequestPath(String requestPath) {
    this.requestPath = requestPath;
    return this;
  }

  /**
   * A non-null list makes getPathVariables return it unchanged; null forces a rebuild.
   */
  public ClientMethodModel setPathVariables(List pathVariables) {
    this.pathVariables = pathVariables;
    return this;
  }

  /**
   * A non-null value makes getInParam skip its computation, so inParam2 and both parameter names
   * are then left as set.
   */
  public ClientMethodModel setInParam(String inParam) {
    this.inParam = inParam;
    return this;
  }

  public ClientMethodModel setInParam2(String inParam2) {
    this.inParam2 = inParam2;
    return this;
  }

  public ClientMethodModel setInParamName(String inParamName) {
    this.inParamName = inParamName;
    return this;
  }

  public ClientMethodModel setInParamName2(String inParamName2) {
    this.inParamName2 = inParamName2;
    return this;
  }

  public ClientMethodModel setNeedDomain2Dto(boolean needDomain2Dto) {
    this.needDomain2Dto = needDomain2Dto;
    return this;
  }

  /**
   * A non-null value makes getOutParam skip its computation, leaving outParam2 and needDomain2Dto
   * as set.
   */
  public ClientMethodModel setOutParam(String outParam) {
    this.outParam = outParam;
    return this;
  }

  public ClientMethodModel setOutParam2(String outParam2) {
    this.outParam2 = outParam2;
    return this;
  }
}
