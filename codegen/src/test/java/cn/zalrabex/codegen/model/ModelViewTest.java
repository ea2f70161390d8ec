/*
 * Loads the example spec once through ModelStorage.load into a static SystemModel, then checks the
 * field, relation, client method, workflow, query and data source views that templates read from
 * it. The generic find helpers return the first model whose key equals the given value and throw
 * NoSuchElementException when none matches, so a missing name fails the test at once. The table
 * schema tests call TransUtils on an entity of the loaded spec or on a pojo schema parsed inline
 * with fastjson. The last test runs the main method of a class named test and compares what it
 * prints.
 */
package cn.zalrabex.codegen.model;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.zalrabex.codegen.config.CodegenConfigurator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The views that ModelStorage builds from the example spec, as templates read them.
 */
public class ModelViewTest {
  private static SystemModel system;

  @BeforeClass
  public static void load() throws IOException {
    CodegenConfigurator config = new CodegenConfigurator();
    config.setInputSpec("../example/model");
    system = ModelStorage.load(config);
  }

  private static <T> T find(Collection<T> models, Function<T, String> key, String value) {
    // value.equals is called rather than key.apply(model).equals, so models whose key is null are
    // skipped instead of throwing.
    return models.stream().filter(model -> value.equals(key.apply(model))).findFirst().get();
  }

  private static <T extends BaseModel> T find(Collection<T> models, String codeName) {
    return find(models, BaseModel::getCodeName, codeName);
  }

  /**
   * The function takes Object, so each caller casts the item to its own type inside the lambda.
   */
  private static List<String> names(Collection<? extends Object> items, Function<Object, String> name) {
    return items.stream().map(name).collect(toList());
  }

  @Test
  public void fieldViews() {
    List<FieldModel> fields = system.getEntity("Emp").getFields();
    FieldModel empName = find(fields, "EmpName");
    // Worked example for EmpName: alias is camel case, empName; the JSON name is all lower case,
    // empname.
    assertEquals("empName", empName.getAlias());
    assertEquals("empname", empName.getJsonName());
    // Column names differ by data source type: ENAME for MYSQL and EMP_NAME for oracle.
    assertEquals("ENAME", empName.getColumnName("MYSQL"));
    assertEquals("EMP_NAME", empName.getColumnName("oracle"));
    assertEquals(new LinkedHashSet<>(asList("like", "eq", "query")), empName.getSearchMode());

    FieldModel birthday = find(fields, "Birthday");
    assertEquals("Date", birthday.getJavaType());
    assertEquals("yyyy-MM-dd", birthday.getFormat());
    // Date fields carry a time type, DATE for Birthday and TIME for WorkStart, which the
    // annotation tail of CreateDate shows as fieldType DATETIME with its format.
    assertEquals("DATE", birthday.getTimeType());
    assertEquals("TIME", find(fields, "WorkStart").getTimeType());
    assertTrue(find(fields, "CreateDate").getAnnotation().endsWith(" , fieldType = \"DATETIME\", format = \"yyyy-MM-dd HH:mm:ss\""));
    assertTrue(find(fields, "Enable").getAnnotation().endsWith(" , logicval = \"1\" , logicdelval = \"0\""));

    // Default values keep the spec's text, so a session placeholder passes through unchanged.
    assertEquals("${SESSION.srforgid}", find(fields, "OrgId").getDefaultValue());
    assertEquals("0", find(fields, "Salary").getDefaultValue());
    assertEquals("BigDecimal", find(fields, "Salary").getJavaType());
    assertEquals("List<String>", find(fields, "Skills").getJavaType());
    assertEquals("String[]", find(fields, "Tags").getJavaType());
    assertEquals("Dept", find(fields, "Dept").getJavaType());
    // getJavaType2 of Dept's Emps field is a list of the related entity's base VO class, fully
    // qualified.
    assertEquals("List<demo.core.controller.vo.emp.EmpBaseVO>", find(system.getEntity("Dept").getFields(), "Emps").getJavaType2());

    FieldModel deptId = find(fields, "DeptId");
    // The reference is the relation itself, named by the relation's code name; the key field on
    // Dept is DEPTID.
    assertEquals("DER1N_EMP_DEPT", deptId.getReference().getCodeName());
    assertEquals("DEPTID", deptId.getRefFieldName());
    assertEquals("deptId", deptId.getAlias());
  }

  @Test
  public void relationVirtualMethodsAndProperties() {
    EntityModel emp = system.getEntity("Emp");
    EntityModel dept = system.getEntity("Dept");
    VirtualMethodModel reference = find(emp.getMethods(), "DER1N_EMP_DEPT");
    VirtualMethodModel customReference = find(emp.getMethods(), "DERCUSTOM_EMP_DEPT");
    VirtualMethodModel customNested = find(dept.getMethods(), "DERCUSTOM_EMP_DEPT");

    // A 1:N relation is a reference and not parent-subtype; the custom relation is parent-subtype
    // with a non-empty value on Emp and, seen from Dept, nested, pointing back at Emp.
    assertTrue(reference.isReference() && !reference.isParentSubType());
    assertSame(dept, reference.getRelation().getRelEntity());
    assertTrue(customReference.isParentSubType() && !customReference.isEmptyParentSubTypeValue());
    assertTrue(customNested.isNested() && customNested.isParentSubType());
    assertSame(emp, customNested.getRelation().getRelEntity());
    // A plain method such as Get has no relation and is not parent-subtype.
    assertNull(find(emp.getMethods(), "Get").getRelation());
    assertFalse(find(emp.getMethods(), "Get").isParentSubType());

    // Dept, the referenced side of both relations, lists them as properties in this order; Emp,
    // which holds the references, lists none.
    assertEquals(asList("DER1N_EMP_DEPT", "DERCUSTOM_EMP_DEPT"), names(dept.getProperties(), p -> ((BaseModel) p).getCodeName()));
    assertTrue(emp.getProperties().isEmpty());
  }

  @Test
  public void clientMethodViews() {
    // toMap throws IllegalStateException on a repeated method name, so names must be unique within
    // the client entity.
    Map<String, ClientMethodModel> methods = system.getClients().get(0).getEntities().get(0).getMethods().stream()
        .collect(toMap(ClientMethodModel::getMethodName, Function.identity()));
    ClientMethodModel get = methods.get("GetByDeptId");
    // getRequestPath2 is the same path without its leading slash; path variables follow the path's
    // order, DeptId then EmpId.
    assertEquals("/Depts/{deptId}/Emps/{empId}", get.getRequestPath());
    assertEquals("Depts/{deptId}/Emps/{empId}", get.getRequestPath2());
    assertEquals(asList("DeptId", "EmpId"), names(get.getPathVariables(), v -> ((JSONObject) v).getString("name")));
    assertEquals("获取Get", get.getClientName());
    assertEquals("Employees", get.getTags());
    // Save and CheckKey add the lower-cased method name after the collection path: CheckKey gives
    // /Emps/checkkey.
    assertEquals("/Emps/save", methods.get("Save").getRequestPath());
    assertEquals("/Emps/checkkey", methods.get("CheckKey").getRequestPath());

    ClientMethodModel fetch = methods.get("FetchDefault");
    // A fetch takes its search context as body and returns a page of lists, while typeReturn names
    // the DTO, EmpDTO.
    assertEquals("EmpSearchContext dto", fetch.getBody());
    assertEquals("Page<List<Emp>>", fetch.getOutParam());
    assertEquals("查询FetchDefault", fetch.getClientName());
    assertTrue(fetch.isListReturn());
    assertEquals("EmpDTO", fetch.typeReturn());

    ClientMethodModel remove = methods.get("Remove");
    // Remove has no body, takes its key as a String and returns Boolean; CreateBatch takes and
    // returns a list and is a boolean return.
    assertNull(remove.getBody());
    assertEquals("String", remove.getInParam2());
    assertEquals("Boolean", remove.getOutParam());
    assertEquals("List<Emp> dtos", methods.get("CreateBatch").getBody());
    assertEquals("List<Emp>", methods.get("CreateBatch").getOutParam());
    assertTrue(methods.get("CreateBatch").isBooleanReturn());
    assertEquals("Integer", methods.get("CheckKey").getOutParam());
    // A method with neither input nor return.
    assertEquals("Emp", methods.get("Refresh").getInParam());
    assertEquals("Emp", methods.get("Refresh").getOutParam());
  }

  @Test
  public void workflowViews() {
    // Workflows are keyed by version code name, so each version of a workflow has its own entry.
    WorkflowModel leave = system.getWorkflowsMap().get("LeaveWFV1");
    WorkflowModel review = system.getWorkflowsMap().get("ReviewWFV1");
    // Processes and workflow entities resolve to the same EntityModel instance that
    // system.getEntity returns.
    assertSame(system.getEntity("Emp"), leave.getProcessesMap().get("submit").getEntity());
    assertSame(system.getEntity("Emp"), leave.getEntitiesMap().get("LeaveWF_Emp").getEntity());

    // The embed process yields one embedded copy of the review workflow; its process code names
    // carry the prefix, so start becomes embed-review-start, while the original review version
    // keeps start and is not embedded.
    List<WorkflowModel> embedded = leave.getProcessesMap().get("embed").getSubProcesses();
    assertEquals(1, embedded.size());
    assertEquals("embed-review", embedded.get(0).getEmbedWorkflowId());
    assertEquals(new HashSet<>(asList("embed-review-start", "embed-review-check", "embed-review-end")),
        embedded.get(0).getProcessesMap().values().stream().map(WorkflowProcessModel::getCodeName).collect(toSet()));
    assertEquals("start", review.getProcessesMap().get("start").getCodeName());
    assertFalse(review.isEmbedWorkflow());

    // callorg lists the review version itself rather than a copy; start lists no sub-processes.
    assertEquals(Collections.singletonList(review), leave.getProcessesMap().get("callorg").getSubProcesses());
    assertTrue(leave.getProcessesMap().get("start").getSubProcesses().isEmpty());
  }

  @Test
  public void queryCodeConversion() {
    List<QueryModel> queries = system.getEntity("Emp").getQueries();
    // One query per data source type, in this order.
    assertEquals(asList("emp-default-mysql", "emp-default-oracle"), names(queries, q -> ((QueryModel) q).getDatasetId()));
    // Conversion maps session, data and web context values to ctx paths; ignore-empty conditions
    // get null and empty checks, and a choose condition becomes MyBatis-style choose XML with >
    // escaped as &gt;.
    assertTrue(queries.get(0).getDsCode().endsWith(" where t1.ORGID = #{ctx.sessioncontext.srforgid}"
        + " and t1.DEPTID IN (${ctx.datacontext.deptids})"
        + " and  (#{ctx.webcontext.n_emp_name_like} is null or #{ctx.webcontext.n_emp_name_like}='' or t1.EMP_NAME LIKE #{ctx.webcontext.n_emp_name_like})"
        + " and  ('${ctx.webcontext.n_deptid_in}'=null or '${ctx.webcontext.n_deptid_in}'='' or  t1.DEPTID IN (${ctx.webcontext.n_deptid_in}))"
        + " and <choose><when test=\"ctx.webcontext.n_salary_gt != null\">t1.SALARY &gt; #{ctx.webcontext.n_salary_gt}</when><otherwise>1=1</otherwise></choose>"));
    // The oracle query has neither kind of condition, so only its parameter is converted.
    assertEquals("SELECT t1.EMPID, t1.EMP_NAME FROM HR_EMP t1 WHERE t1.ENABLE = #{ctx.webcontext.enable}", queries.get(1).getDsCode());
    // Without an ignore-empty or choose condition, conditions are only converted, never escaped.
    assertEquals("SELECT t1.DEPTID, t1.DEPTNAME FROM T_DEPT t1 where t1.DEPTNAME = #{ctx.webcontext.n_deptname_eq} and LENGTH(t1.DEPTNAME) < 50 ",
        system.getEntity("Dept").getQueries().get(0).getDsCode());
  }

  @Test
  public void entitySchemaPerDataSourceType() {
    // The table schema depends on the type given: T_EMP for MYSQL and HR_EMP for oracle, with the
    // column names of that type, and dsType lower-cased.
    POSchema mysql = TransUtils.EntityModelModel2PO(system.getEntity("Emp"), "MYSQL");
    assertEquals("T_EMP", mysql.getName());
    assertEquals("mysql", mysql.getDsType());
    Map<String, POSchema.Column> columns = mysql.getColumns().stream().collect(toMap(POSchema.Column::getName, Function.identity()));
    assertEquals(asList("EMPID", "ENAME", "DEPTID", "BIRTHDAY", "WORKSTART", "CREATEDATE", "SALARY", "ENABLE", "ORGID", "OWNERTYPE", "OWNERSUBTYPE", "TAGS", "SKILLS"),
        names(mysql.getColumns(), c -> ((POSchema.Column) c).getName()));
    // Worked example: the primary key name is PK_ plus table plus column, PK_T_EMP_EMPID; ENAME
    // carries no constraints, so null.
    assertEquals("PK_T_EMP_EMPID", columns.get("EMPID").getConstraints(false).getPrimaryKeyName());
    assertEquals(false, columns.get("EMPID").getConstraints(false).getNullable());
    assertNull(columns.get("ENAME").getConstraints(false));
    // SALARY keeps precision 2; SKILLS has none.
    assertEquals(Integer.valueOf(2), columns.get("SALARY").getPrecision());
    assertNull(columns.get("SKILLS").getPrecision());
    assertEquals("1", columns.get("ENABLE").getDefaultValue());
    assertEquals(new LinkedHashSet<>(asList("eq")), columns.get("DEPTID").getSearchModes());
    assertEquals("T_DEPT", columns.get("DEPTID").getConstraints(false).getReferencedTableName());
    POSchema.ForeignKeyConstraint foreignKey = mysql.getForeignKeyConstraints().get(0);
    // The foreign key name is the relation code name plus the column, DER1N_EMP_DEPT_DEPTID, from
    // T_EMP.DEPTID to T_DEPT.DEPTID.
    assertEquals(asList("DER1N_EMP_DEPT_DEPTID", "T_EMP", "DEPTID", "T_DEPT", "DEPTID"), asList(foreignKey.getConstraintName(),
        foreignKey.getBaseTableName(), foreignKey.getBaseColumnNames(), foreignKey.getReferencedTableName(), foreignKey.getReferencedColumnNames()));
    // Non-physical fields are kept as transients, apart from the columns.
    assertEquals(asList("DEPTNAME", "DEPT"), names(mysql.getTransients(), c -> ((POSchema.Column) c).getName()));
    // Segments hold only the queries of the given data source type.
    assertEquals(asList("emp-default-mysql"), names(mysql.getSegments(), s -> ((POSchema.Segment) s).getName()));

    POSchema oracle = TransUtils.EntityModelModel2PO(system.getEntity("Emp"), "oracle");
    assertEquals("HR_EMP", oracle.getName());
    assertEquals("EMP_NAME", oracle.getColumns().get(1).getName());
    assertEquals(asList("emp-default-oracle"), names(oracle.getSegments(), s -> ((POSchema.Segment) s).getName()));
  }

  @Test
  public void pojoSchemaToDocumentSchema() {
    // fastjson reads single-quoted strings and unquoted keys, so the schema can be written inline.
    String json = "{codeName:'Order', title:'Orders', required:['no'], keyMap:{id:'id'}, options:{logicVal:'Y'},"
        + " definitions:{DER_ORDER_CUSTOMER:{options:{refTableName:'T_CUSTOMER'}}},"
        + " properties:{id:{type:'string'}, no:{type:'integer'}, amount:{type:'number', options:{dataPreci:2}},"
        + " createdAt:{type:'string', format:'date-time'}, code:{type:'string', format:'uuid', options:{dataType:'CHAR'}},"
        + " valid:{type:'integer', options:{logicValidField:true}}, lines:{type:'array'}, items:{type:'array', options:{physicalField:false}},"
        + " customerId:{type:'string', options:{fieldType:'PICKUP', relationName:'DER_ORDER_CUSTOMER', refFieldName:'ID', searchModes:'eq,in'}},"
        + " total:{type:'number', options:{physicalField:false}}}}";
    POSchema po = TransUtils.PojoSchema2DocumentPO(JSON.parseObject(json, PojoSchema.class));

    // The table name is the code name lower-cased, Order to order.
    assertEquals("order", po.getName());
    Map<String, POSchema.Column> columns = po.getColumns().stream().collect(toMap(POSchema.Column::getName, Function.identity()));
    // Of the non-physical fields, items is dropped and total becomes a computed transient; types
    // map string to VARCHAR, integer to INT, number to NUMBER, date-time to DATETIME and array to
    // TEXT, and uuid with dataType CHAR still gives VARCHAR.
    assertEquals(asList("id", "no", "amount", "createdAt", "code", "valid", "lines", "customerId"), names(po.getColumns(), c -> ((POSchema.Column) c).getName()));
    assertEquals(asList("VARCHAR", "INT", "NUMBER", "DATETIME", "VARCHAR", "INT", "TEXT", "VARCHAR"), names(po.getColumns(), c -> ((POSchema.Column) c).getType()));
    assertEquals(Integer.valueOf(2), columns.get("amount").getPrecision());
    // Worked example: the key id on table order gives PK_ORDER_ID; the required field no is not
    // nullable.
    assertEquals("PK_ORDER_ID", columns.get("id").getConstraints(false).getPrimaryKeyName());
    assertEquals(false, columns.get("no").getConstraints(false).getNullable());
    // The logic valid field takes options.logicVal, Y, as its default value.
    assertEquals("Y", columns.get("valid").getDefaultValue());
    // A comma-separated searchModes string becomes an ordered set.
    assertEquals(new LinkedHashSet<>(asList("eq", "in")), columns.get("customerId").getSearchModes());
    // The referenced table comes from the relation's definition, and the column's foreign key name
    // is its relationName.
    assertEquals("T_CUSTOMER", po.getForeignKeyConstraints().get(0).getReferencedTableName());
    assertEquals("DER_ORDER_CUSTOMER", columns.get("customerId").getConstraints(false).getForeignKeyName());
    assertEquals(asList("total"), names(po.getTransients(), c -> ((POSchema.Column) c).getName()));
    assertTrue(po.getTransients().get(0).isComputed());
  }

  @Test
  public void dataSourceLinks() {
    // Each entity reports the data source name set in the spec.
    assertEquals("master", system.getEntity("Emp").getDsName());
    assertEquals("hrdb", system.getEntity("Dept").getDsName());
    // getDefaultLink returns the same instance on each call, and it is not a database.
    assertSame(DSLink.getDefaultLink(), DSLink.getDefaultLink());
    assertFalse(DSLink.getDefaultLink().isDatabase());

    // A type of ES or a mongodb URL decide the kind; a database needs both a driver class name and
    // a URL.
    assertTrue(new DSLink().setType("ES").isElasticSearch());
    assertTrue(new DSLink().setUrl("mongodb://localhost/hr").isMongodb());
    assertFalse(new DSLink().setUrl("jdbc:mysql://localhost/hr").isDatabase());
    assertTrue(new DSLink().setDriverClassName("com.mysql.cj.jdbc.Driver").setUrl("jdbc:mysql://localhost/hr").isDatabase());
  }

  @Test
  public void extensionPropertiesRoundTripInMain() {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is swapped to capture what main prints and restored in finally so later
    // tests print normally.
    System.setOut(new PrintStream(printed));
    try {
      test.main(new String[0]);
    } finally {
      System.setOut(stdout);
    }
    // Keys come out in this order, with type last.
    assertEquals("{\"a\":\"b\",\"c\":\"d\",\"type\":\"12\"}", printed.toString());
  }
}
