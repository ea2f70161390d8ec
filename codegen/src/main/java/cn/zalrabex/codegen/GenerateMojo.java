/*
 * Maven goal "code" that builds a CodegenConfigurator from plugin parameters the way the clean
 * goal does, then runs generation. It differs in always using embedded templates, falling back to
 * one fixed artifact when none are given. createTemplateClassLoader resolves those artifacts
 * through the list from getRemoteRepositories. findGeneratorImplementations then scans the
 * resolved jars for an embedded generator class, builds it from a map form of the configurator and
 * runs it. Afterwards DefaultGenerator generates from the same configurator, and generator.xml is
 * deleted from the output directory.
 */
package cn.zalrabex.codegen;

import cn.zalrabex.codegen.config.CodegenConfigurator;
import cn.zalrabex.codegen.config.CodegenConfiguratorUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResult;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Because no project is required, project may be null, which getRemoteRepositories allows for.
 */
@Mojo(name = "code", threadSafe = true, requiresProject = false)
public class GenerateMojo extends AbstractMojo {
  /**
   * The output target directory into which code will be generated.
   */
  @Parameter(property = "output")
  protected String output;
  /**
   * Location of the model spec, as URL or file (required)
   */
  @Parameter(property = "inputSpec", required = true)
  protected String inputSpec;

  /**
   * Handed to the configurator as its filter list only when non-empty.
   */
  @Parameter(property = "inputSpecfilters")
  private String[] inputSpecfilters;

  @Parameter(property = "templateDirs")
  private String[] templateDirs;

  @Parameter(property = "templatePaths")
  private String[] templatePaths;

  @Parameter(property = "templateFilters")
  private String[] templateFilters;

  /**
   * Authorization passed to the configurator when fetching the model spec remotely.
   */
  @Parameter(property = "auth")
  private String auth;

  /**
   * Entries are passed unparsed to CodegenConfiguratorUtils as key-value pairs.
   */
  @Parameter(property = "globalProperties")
  private String[] globalProperties;
  /**
   * Project name to use
   */
  @Parameter(property = "name")
  private String name;

  @Parameter(property = "packageName")
  private String packageName;

  @Parameter(property = "additionalProperties")
  private String[] additionalProperties;

  /**
   * Each entry must be an artifact coordinate such as groupId:artifactId:version; execute() fills
   * in a default when none is given.
   */
  @Parameter(property = "embedTemplates")
  protected String[] embedTemplates;

  @Component
  private RepositorySystem repositorySystem;

  @Parameter(defaultValue = "${repositorySystemSession}", readonly = true)
  private RepositorySystemSession repoSession;

  /**
   * Its remote repositories, when present, take priority over remoteRepositoryUrls.
   */
  @Parameter(defaultValue = "${project}", readonly = true, required = false)
  private MavenProject project;

  /**
   * Used only when the project supplies no remote repositories; each URL gets the id
   * "manual-repo-" plus its index.
   */
  @Parameter
  private String[] remoteRepositoryUrls;

  protected Log log = this.getLog();
  CodegenConfigurator configurator;

  /**
   * Package-private and created only when null, so same-package code can preset it before
   * execute().
   */
  Generator generator;

  public void execute() throws MojoExecutionException, MojoFailureException {

    if (this.configurator == null) {
      this.configurator = new CodegenConfigurator();
    }

    // 设置默认参数
    if (StringUtils.isEmpty(inputSpec)) {
      inputSpec = "./model";
    }

    if (StringUtils.isEmpty(output)) {
      output = "./code";
    }

    // After this default, embedTemplates is never empty, so the embedded-generator step and the
    // generator.xml deletion below always run.
    if (ObjectUtils.isEmpty(embedTemplates)) {
      embedTemplates = new String[]{"cn.zalrabex.plugin:zalrabex-template-ibizedge:2.6.1.P2"};
    }

    // 通用参数配置
    if (StringUtils.isNotEmpty(inputSpec)) {
      if (!(inputSpec.matches("^http(s)?://.*") || new File(inputSpec).exists())) {
        this.getLog().error("[error] The spec file is not found: " + inputSpec);
        this.getLog().error("[error] Check the path of the zalrabex-Model spec and try again.");
        return;
      }
      this.configurator.setInputSpec(inputSpec);
    }

    if (StringUtils.isNotEmpty(output)) {
      this.configurator.setOutputDir(output);
    }

    if (StringUtils.isNotEmpty(auth)) {
      this.configurator.setAuth(auth);
    }

    // ObjectUtils.isEmpty is true for null and for a zero-length array, so an empty parameter
    // keeps the configurator's default.
    if (!ObjectUtils.isEmpty(templateDirs)) {
      this.configurator.setTemplateDirs(Arrays.asList(templateDirs));
    }

    if (!ObjectUtils.isEmpty(templatePaths)) {
      this.configurator.setTemplatePaths(Arrays.asList(templatePaths));
    }

    if (!ObjectUtils.isEmpty(templateFilters)) {
      this.configurator.setTemplateFilters(Arrays.asList(templateFilters));
    }

    if (!ObjectUtils.isEmpty(inputSpecfilters)) {
      this.configurator.setFilters(Arrays.asList(inputSpecfilters));
    }

    if (StringUtils.isNotEmpty(packageName)) {
      this.configurator.setPackageName(packageName);
    }

    if (StringUtils.isNotEmpty(name)) {
      this.configurator.setProjectName(name);
    }

    if (!ObjectUtils.isEmpty(globalProperties)) {
      CodegenConfiguratorUtils.applyGlobalPropertiesKvpList(Arrays.asList(globalProperties), this.configurator);
    }

    if (!ObjectUtils.isEmpty(additionalProperties)) {
      CodegenConfiguratorUtils.applyAdditionalPropertiesKvpList(Arrays.asList(additionalProperties), this.configurator);
    }
    // The loader is set, and the map taken, only after every setter above has run, so the embedded
    // generator sees the final configuration.
    if (!ObjectUtils.isEmpty(embedTemplates)) {
      URLClassLoader templateClassLoader = createTemplateClassLoader();
      this.configurator.setTemplateClassLoader(templateClassLoader);
      // JSONObject.toJSON turns the configurator bean into a JSON object that implements Map; that
      // map is the sole constructor argument for the embedded generator.
      Map arg = (Map) JSONObject.toJSON(this.configurator);
      // The embedded generator runs before DefaultGenerator below, so its output exists before the
      // main generation starts.
      findGeneratorImplementations(templateClassLoader,arg);
    }

    try {
      if (this.generator == null) {
        this.generator = new DefaultGenerator();
      }
      this.generator.opts(this.configurator.toClientOptInput());
      this.generator.generate();
      if(!ObjectUtils.isEmpty(embedTemplates)){
        // generator.xml is removed from the output directory after generation. A failed delete
        // fails the build through the catch below.
        Files.deleteIfExists(Paths.get(this.configurator.getOutputDir(),"generator.xml"));
      }
    } catch (GeneratorNotFoundException e) {
      this.getLog().error(e.getMessage());
      this.getLog().error("[error] Check the spelling of the generator's name and try again.");
    } catch (IOException e) {
      // IOException here can only come from deleting generator.xml, and it fails the build.
      throw new MojoExecutionException(e.getMessage(), e);
    }
  }

  /**
   * Resolves each embedTemplates coordinate against getRemoteRepositories() and returns a loader
   * over the jars that resolved. Unresolved entries are only warned about, while any exception,
   * such as one from a malformed coordinate, becomes a MojoExecutionException. The null parent
   * keeps plugin classes out of the loader.
   */
  private URLClassLoader createTemplateClassLoader() throws MojoExecutionException {
    List<RemoteRepository> remoteRepositories = getRemoteRepositories();

    List<URL> templateJarUrls = new ArrayList<>();
    try {
      for (String depInfo : embedTemplates) {
        this.getLog().info("正在解析和下载动态依赖: " + depInfo);
        DefaultArtifact artifact = new DefaultArtifact(depInfo);

        // 使用 ArtifactRequest 请求远程仓库的构件
        ArtifactRequest artifactRequest = new ArtifactRequest();
        artifactRequest.setArtifact(artifact);
        artifactRequest.setRepositories(remoteRepositories);

        // 获取构件结果，并将文件添加到类路径
        ArtifactResult artifactResult = repositorySystem.resolveArtifact(repoSession, artifactRequest);
        // A missing artifact shrinks the loader instead of stopping the goal.
        if (artifactResult.isResolved()) {
          URL artifactUrl = artifactResult.getArtifact().getFile().toURI().toURL();
          templateJarUrls.add(artifactUrl);
          this.getLog().info("成功加载: " + artifactUrl);
        } else {
          this.getLog().warn("无法解析依赖: " + depInfo);
        }
      }
    } catch (Exception e) {
      throw new MojoExecutionException("动态依赖加载失败", e);
    }
    // 使用动态 JAR 包的类加载器
    return new URLClassLoader(templateJarUrls.toArray(new URL[0]), null);
  }

  // Scans the template jars for an "EmbedGenerator" class, builds it with the configuration map
  // and runs its generate(); stops after the first class that loads without error.
  private void findGeneratorImplementations(ClassLoader classLoader, Map args) throws MojoExecutionException {
    try {
      PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(classLoader);
      // The pattern lists every class file under every root the loader exposes, and the loop below
      // keeps only entries that sit inside a jar.
      Resource[] resources = resolver.getResources("classpath*:**/*.class");

      for (Resource resource : resources) {
        String path = resource.getURL().toExternalForm();
        // The name test is a substring match, so any class whose path contains "EmbedGenerator" is
        // a candidate, for example FooEmbedGeneratorHelper.
        if (path.contains("!/") && path.contains("EmbedGenerator")) {
          // For a URL ending in "t.jar!/com/x/EmbedGenerator.class", the text after "!/" up to the
          // last dot is "com/x/EmbedGenerator", which becomes "com.x.EmbedGenerator".
          String className = path.substring(path.indexOf("!/") + 2, path.lastIndexOf(".")).replace("/", ".");
          try {
            Class<?> clazz = classLoader.loadClass(className);
            // getConstructor and getMethod find only public members, so a candidate needs a public
            // constructor taking a Map and a public no-argument generate(); if either is missing,
            // scanning goes on to the next match.
            Constructor<?> constructor = clazz.getConstructor(Map.class);
            Object instance = constructor.newInstance(args);
            Method generateMethod = clazz.getMethod("generate");
            if (generateMethod != null) {
              this.getLog().info("执行 Generator: " + className);
              // The result is cast to List; any other return type throws ClassCastException, which
              // is logged like a load failure, and scanning continues.
              List list = (List) generateMethod.invoke(instance);
            }
            // Only the first candidate that runs through is used, and which one comes first
            // depends on the resolver's resource order.
            break;
          } catch (InvocationTargetException e) {
            // The generator itself failed, so the build fails.
            throw new MojoExecutionException("执行 Generator 失败: " + className, e.getTargetException());
          } catch (Exception e) {
            // A class that fails to load or to be built is logged at info level and scanning moves
            // on to the next match.
            this.getLog().info("加载或实例化类失败：" + className,e);
          }
        }
      }
    } catch (IOException e) {
      // Failing to list resources at all fails the build.
      throw new MojoExecutionException("无法扫描动态 JAR 包中的类", e);
    }
  }

  /**
   * Picks repositories in priority order: the project's remote repositories when the project is
   * present with a non-empty list, then one repository per configured URL, and otherwise three
   * fixed public repositories in the order they are added.
   */
  private List<RemoteRepository> getRemoteRepositories() {
    if (project != null &&
        project.getRemoteProjectRepositories() != null &&
        !project.getRemoteProjectRepositories().isEmpty()) {
      return project.getRemoteProjectRepositories();
    }

    List<RemoteRepository> remoteRepositories = new ArrayList<>();

    // 优先使用配置的 remoteRepositoryUrls
    if (remoteRepositoryUrls != null && remoteRepositoryUrls.length > 0) {
      for (int i = 0; i < remoteRepositoryUrls.length; i++) {
        remoteRepositories.add(
                new RemoteRepository.Builder("manual-repo-" + i, "default", remoteRepositoryUrls[i]).build());
      }
    } else {
      // 添加默认的远程仓库
      remoteRepositories.add(
              new RemoteRepository.Builder("oss-snapshot", "default", "https://oss.sonatype.org/content/repositories/snapshots").build());
      remoteRepositories.add(
              new RemoteRepository.Builder("aliyun", "default", "https://maven.aliyun.com/repository/public").build());
      remoteRepositories.add(
              new RemoteRepository.Builder("central", "default", "https://repo.maven.apache.org/maven2").build());
    }

    return remoteRepositories;
  }
}
