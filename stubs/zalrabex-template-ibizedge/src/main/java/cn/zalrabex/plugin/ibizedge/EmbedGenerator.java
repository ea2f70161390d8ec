// Stand-in for the embedded generator of the default template package
// (cn.zalrabex.plugin:zalrabex-template-ibizedge), not its code. It uses JDK classes only: goal
// "code" loads it in a class loader without a parent.
package cn.zalrabex.plugin.ibizedge;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Built by goal "code" with the run's settings; generate() records them as generator.xml in the
 * settings' outputDir and returns the file it wrote.
 */
public class EmbedGenerator {
  private final Map<?, ?> settings;

  public EmbedGenerator(Map<?, ?> settings) {
    this.settings = settings;
  }

  public List<File> generate() throws IOException {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<generator>\n");
    for (Map.Entry<?, ?> setting : settings.entrySet()) {
      xml.append("  <setting name=\"").append(escape(setting.getKey())).append("\">")
          .append(escape(setting.getValue())).append("</setting>\n");
    }
    xml.append("</generator>\n");
    File file = new File(String.valueOf(settings.get("outputDir")), "generator.xml");
    file.getAbsoluteFile().getParentFile().mkdirs();
    Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    return Collections.singletonList(file);
  }

  private static String escape(Object value) {
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
