package cn.zalrabex.codegen.config;

import cn.zalrabex.codegen.ClientOptInput;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Settings of one generator run, as the mojos set them. The embedded generators receive it as JSON,
 * which leaves the template class loader out.
 */
@Getter
@Setter
public class CodegenConfigurator {
  private String inputSpec;
  private String outputDir;
  private String auth;
  private List<String> templateDirs = new ArrayList<>();
  private List<String> templatePaths = new ArrayList<>();
  private List<String> templateFilters = new ArrayList<>();
  // Entity code names, case ignored: when given, only those entities are generated.
  private List<String> filters = new ArrayList<>();
  private String packageName;
  private String projectName;
  // Static settings that ModelStorage answers: domainPrefix and domainSuffix.
  private Map<String, String> globalProperties = new HashMap<>();
  // Top-level template variables.
  private Map<String, Object> additionalProperties = new HashMap<>();

  @JSONField(serialize = false)
  private ClassLoader templateClassLoader;

  public ClientOptInput toClientOptInput() {
    return new ClientOptInput(this);
  }
}
