package cn.zalrabex.codegen;

import cn.zalrabex.codegen.config.CodegenConfigurator;

/**
 * What a generator is given to run: the settings of the run.
 */
public class ClientOptInput {
  private final CodegenConfigurator config;

  public ClientOptInput(CodegenConfigurator config) {
    this.config = config;
  }

  public CodegenConfigurator getConfig() {
    return config;
  }
}
