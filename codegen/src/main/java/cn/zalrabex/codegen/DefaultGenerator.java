/*
 * Drives one generation run from the settings that opts stores, which generate and clean both
 * read, so opts must be called first. generate gathers templates by relative path through
 * findTemplates, loads the model spec, builds one FreeMarker data map, then walks the templates in
 * sorted path order. Each .ftl template is rendered and any other file is copied under the output
 * folder. clean recomputes the same template set and output paths through outputFile, so it
 * deletes what generate wrote only while the settings are unchanged.
 */
package cn.zalrabex.codegen;

import cn.zalrabex.codegen.config.CodegenConfigurator;
import cn.zalrabex.codegen.model.ModelStorage;
import cn.zalrabex.codegen.model.SystemModel;
import cn.zalrabex.codegen.model.TransUtils;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Renders the FreeMarker templates of the template folders and of the template jars over the model
 * spec. A ".ftl" file is rendered to the same relative path under the output folder without its
 * suffix; any other file is copied. clean() deletes the files that generate() writes.
 */
public class DefaultGenerator implements Generator {
  /**
   * Set by opts; every other method dereferences it, so calling generate or clean before opts
   * throws a NullPointerException.
   */
  private CodegenConfigurator config;

  public Generator opts(ClientOptInput opts) {
    this.config = opts.getConfig();
    return this;
  }

  public List<File> generate() throws IOException {
    // Templates are gathered before the spec is loaded, so a missing template folder or path fails
    // with GeneratorNotFoundException without reading the spec.
    Map<String, Resource> templates = findTemplates();
    // load also records the global properties that the model views read statically, so it must run
    // before any template renders.
    SystemModel system = ModelStorage.load(config);

    Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
    // A template error then stops processing with a TemplateException, caught below, and logging
    // is off so it surfaces only through that exception.
    cfg.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    cfg.setLogTemplateExceptions(false);
    // The additional properties are copied first, so the fixed keys put after them (system,
    // packageName, projectName, TransUtils) replace any user entry of the same name.
    Map<String, Object> data = new HashMap<>(config.getAdditionalProperties());
    data.put("system", system);
    data.put("packageName", system.getPackageName());
    data.put("projectName", config.getProjectName());

    List<File> files = new ArrayList<>();
    try {
      // Lets templates call TransUtils' static methods as TransUtils.name(...); the cast relies on
      // the configuration's object wrapper being a BeansWrapper.
      data.put("TransUtils", ((BeansWrapper) cfg.getObjectWrapper()).getStaticModels().get(TransUtils.class.getName()));
      for (Map.Entry<String, Resource> template : templates.entrySet()) {
        File file = outputFile(template.getKey());
        // The parent is taken from the absolute path, so even a bare relative file name gets a
        // non-null parent to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream in = template.getValue().getInputStream()) {
          if (template.getKey().endsWith(".ftl")) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
              // Each template is parsed anew with its relative path as its name, so FreeMarker
              // errors name it; the output is UTF-8 and an existing file is truncated.
              new Template(template.getKey(), new InputStreamReader(in, StandardCharsets.UTF_8), cfg).process(data, out);
            }
          } else {
            // REPLACE_EXISTING lets a rerun overwrite files copied before.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
        // A file is listed only after it is written; an exception part way leaves earlier files on
        // disk without returning the list.
        files.add(file);
      }
    } catch (TemplateException e) {
      // FreeMarker's message names the template and the line.
      throw new IOException("[error] " + e.getMessage(), e);
    }
    return files;
  }

  public List<File> clean() {
    List<File> files = new ArrayList<>();
    for (String path : findTemplates().keySet()) {
      File file = outputFile(path);
      // delete is false for a file that is missing, so only files that existed and were removed
      // are returned.
      if (file.delete()) {
        files.add(file);
      }
    }
    return files;
  }

  private File outputFile(String path) {
    // Drops the four characters of ".ftl": "a/B.java.ftl" becomes "<outputDir>/a/B.java".
    return new File(config.getOutputDir(), path.endsWith(".ftl") ? path.substring(0, path.length() - 4) : path);
  }

  /**
   * Templates by relative path: every file under each template folder, then every resource of the
   * template jars except classes and META-INF/, kept when under one of templatePaths and matching
   * one of templateFilters (each when given).
   */
  private Map<String, Resource> findTemplates() {
    // A TreeMap sorts the paths, and a later put of the same path replaces the earlier one, so a
    // jar resource overrides a folder file and a later folder overrides an earlier one.
    Map<String, Resource> templates = new TreeMap<>();
    try {
      for (String dir : config.getTemplateDirs()) {
        Path root = Paths.get(dir);
        List<Path> files;
        // A path that is not a folder yields no files and is reported below as an empty folder.
        try (Stream<Path> paths = Files.isDirectory(root) ? Files.walk(root) : Stream.empty()) {
          files = paths.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        if (files.isEmpty()) {
          throw new GeneratorNotFoundException("[error] No template is found in the template folder: " + dir);
        }
        // Keys use "/" on every platform, so they compare alike with jar paths, templatePaths and
        // templateFilters.
        files.forEach(path -> templates.put(root.relativize(path).toString().replace(File.separatorChar, '/'), new FileSystemResource(path.toFile())));
      }
      if (config.getTemplateClassLoader() != null) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(config.getTemplateClassLoader());
        for (Resource resource : resolver.getResources("classpath*:**/*")) {
          String url = resource.getURL().toExternalForm();
          // The jar-internal path follows "!/", e.g. "jar:file:/t.jar!/a/b.ftl" gives "a/b.ftl";
          // without "!/" this substring is meaningless, and the contains check drops that
          // resource.
          String path = url.substring(url.indexOf("!/") + 2);
          // A path ending in "/" is a jar directory entry.
          if (url.contains("!/") && !path.endsWith("/") && !path.endsWith(".class") && !path.startsWith("META-INF/")) {
            templates.put(path, resource);
          }
        }
      }
    } catch (IOException e) {
      // Unchecked, so clean can call this without declaring IOException.
      throw new UncheckedIOException(e);
    }

    List<String> templatePaths = config.getTemplatePaths();
    // An empty list keeps every path; otherwise a path stays if it starts with any prefix, e.g.
    // "java/" keeps "java/A.ftl" and drops "web/B.ftl".
    templates.keySet().removeIf(path -> !templatePaths.isEmpty() && templatePaths.stream().noneMatch(path::startsWith));
    for (String templatePath : templatePaths) {
      // Checked before the regex filters below, so a prefix whose files are all filtered out later
      // is not reported.
      if (templates.keySet().stream().noneMatch(path -> path.startsWith(templatePath))) {
        throw new GeneratorNotFoundException("[error] No template is found under the template path: " + templatePath);
      }
    }
    List<String> templateFilters = config.getTemplateFilters();
    // Filters are whole-string regexes: ".*\\.java\\.ftl" keeps "x/A.java.ftl", while "java" alone
    // matches no path.
    templates.keySet().removeIf(path -> !templateFilters.isEmpty() && templateFilters.stream().noneMatch(path::matches));
    return templates;
  }
}
