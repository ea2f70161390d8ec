/*
 * Holds a data-source connection description that Jackson and fastjson serialize: plain fields
 * with fluent setters, plus checks that classify the link as MongoDB, JDBC-style database,
 * Elasticsearch or Cassandra from its type, url and driver class. On read, Jackson ignores unknown
 * properties; on write, it skips null and empty fields. The classification methods and the
 * attached source object are excluded from both serializers. A shared default link named "master"
 * of type "mysql" is created on first request.
 */
package cn.zalrabex.codegen.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Set;

import org.springframework.util.StringUtils;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DSLink {
  private String name;
  private String description;
  private String type;
  private String driverClassName;
  private String url;
  private String username;
  private String password;
  private String schema;
  private Set<String> usings;

  /**
   * Attached object excluded from both serializers; being public, it can be set without setSource.
   */
  @JSONField(serialize = false)
  @JsonIgnore
  public Object source;

  /**
   * Created on first getDefaultLink call and then returned every time, so setters applied to it
   * change it for every caller.
   */
  private static DSLink defaultLink;

  @JSONField(serialize = false)
  @JsonIgnore
  public boolean isMongodb() {
    // The type match ignores case, but the url prefix check is case-sensitive; the checks can
    // overlap, so a link may also pass isDatabase.
    return "mongodb".equalsIgnoreCase(this.getType()) ||
      ( this.getUrl() != null && this.getUrl().startsWith("mongodb"));
  }

  @JSONField(serialize = false)
  @JsonIgnore
  public boolean isDatabase() {
    // Needs both a driver class name and a url and ignores the type, so the default link, which
    // has neither, is not a database by this test.
    return !StringUtils.isEmpty(this.getDriverClassName()) && !StringUtils.isEmpty(this.getUrl());
  }

  @JSONField(serialize = false)
  @JsonIgnore
  public boolean isElasticSearch() {
    // "es" is accepted as an alias, both ignoring case.
    return "elasticsearch".equalsIgnoreCase(this.getType()) || "es".equalsIgnoreCase(this.getType());
  }

  @JSONField(serialize = false)
  @JsonIgnore
  public boolean isCassandra() {
    return "cassandra".equalsIgnoreCase(this.getType());
  }

  public DSLink setSource(Object obj) {
    this.source = obj;
    return this;
  }

  public static DSLink getDefaultLink() {
    if (defaultLink == null) {
      defaultLink = new DSLink()
        .setName("master")
        .setType("mysql");
    }
    return defaultLink;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getType() {
    return type;
  }

  public String getDriverClassName() {
    return driverClassName;
  }

  public String getUrl() {
    return url;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getSchema() {
    return schema;
  }

  public Set<String> getUsings() {
    return usings;
  }

  public Object getSource() {
    return source;
  }

  public DSLink setName(String name) {
    this.name = name;
    return this;
  }

  public DSLink setDescription(String description) {
    this.description = description;
    return this;
  }

  public DSLink setType(String type) {
    this.type = type;
    return this;
  }

  public DSLink setDriverClassName(String driverClassName) {
    this.driverClassName = driverClassName;
    return this;
  }

  public DSLink setUrl(String url) {
    this.url = url;
    return this;
  }

  public DSLink setUsername(String username) {
    this.username = username;
    return this;
  }

  public DSLink setPassword(String password) {
    this.password = password;
    return this;
  }

  public DSLink setSchema(String schema) {
    this.schema = schema;
    return this;
  }

  public DSLink setUsings(Set<String> usings) {
    this.usings = usings;
    return this;
  }
}
