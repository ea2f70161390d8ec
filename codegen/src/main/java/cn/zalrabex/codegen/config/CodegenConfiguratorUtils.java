package cn.zalrabex.codegen.config;

import java.util.List;
import java.util.Map;

/**
 * Puts each "key=value" item of a property list into the configurator's map.
 */
public class CodegenConfiguratorUtils {

  public static void applyGlobalPropertiesKvpList(List<String> items, CodegenConfigurator configurator) {
    putAll(items, configurator.getGlobalProperties());
  }

  public static void applyAdditionalPropertiesKvpList(List<String> items, CodegenConfigurator configurator) {
    putAll(items, configurator.getAdditionalProperties());
  }

  // The value is what follows the first "=", so it may hold "=" itself; an item without one
  // gives an empty value.
  private static void putAll(List<String> items, Map<String, ? super String> properties) {
    for (String item : items) {
      String[] pair = item.split("=", 2);
      properties.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
    }
  }
}
