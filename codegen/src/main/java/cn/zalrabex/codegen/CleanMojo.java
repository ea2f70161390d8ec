/*
 * Maven goal "clean" that turns plugin parameters into a CodegenConfigurator and has a Generator
 * clean the output, with no project required. execute() first fills in default spec and output
 * paths. It stops with only an error log when the spec is neither an http(s) URL nor an existing
 * path, and otherwise copies each non-empty parameter onto the configurator. When embedTemplates
 * is set, each listed artifact is resolved through the repository system, and the resolved jars
 * become an isolated class loader handed to the configurator. Finally the configurator's options
 * are passed to the generator, whose clean() does the work.
 */
package cn.zalrabex.codegen;

import cn.zalrabex.codegen.config.CodegenConfigurator;
import cn.zalrabex.codegen.config.CodegenConfiguratorUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * requiresProject = false lets the goal run outside any project.
 */
@Mojo(name = "clean", threadSafe = true, requiresProject = false)
public class CleanMojo extends AbstractMojo {

  /**
   * The output target directory of the generated code.
   */
  @Parameter(property = "output")
  private String output;
  /**
   * Location of the model spec, as URL or file (required)
   */
  @Parameter(property = "inputSpec", required = true)
  private String inputSpec;

  /**
   * Handed to the configurator as its filter list, and only when the array has at least one entry.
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
   * Entries are handed unparsed to CodegenConfiguratorUtils, which interprets them as key-value
   * pairs.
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
   * Each entry is parsed by DefaultArtifact, so it must be an artifact coordinate such as
   * groupId:artifactId:version.
   */
  @Parameter(property = "embedTemplates")
  private String[] embedTemplates;
  
  /**
   * Injected by Maven and used only to resolve the embedTemplates artifacts.
   */
  @Component
  private RepositorySystem repositorySystem;

  @Parameter(defaultValue = "${repositorySystemSession}", readonly = true)
  private RepositorySystemSession repoSession;

  @Parameter(defaultValue = "${project}", readonly = true, required=false)
  private MavenProject project;
  
  /**
   * When non-empty, these replace the fallback repositories; each URL gets the id "manual-repo-"
   * plus its index, so two URLs become manual-repo-0 and manual-repo-1.
   */
  @Parameter
  private String[] remoteRepositoryUrls;

  protected Log log = this.getLog();
  /**
   * Package-private and created only when null, so code in the same package can supply its own
   * configurator or generator before execute() runs.
   */
  CodegenConfigurator configurator;

  Generator generator;

  public void execute() throws MojoExecutionException, MojoFailureException {

    if (this.configurator == null) {
      this.configurator = new CodegenConfigurator();
    }
    
    // 设置默认参数
    if(StringUtils.isEmpty(inputSpec)){
      // Relative defaults resolve against the working directory Maven runs in.
      inputSpec = "./model";
    }
    
    if(StringUtils.isEmpty(output)){
      output = "./code";
    }

    // 通用参数配置
    if (StringUtils.isNotEmpty(inputSpec)) {
      if (!(inputSpec.matches("^http(s)?://.*") || new File(inputSpec).exists())) {
        this.getLog().error("[error] The spec file is not found: " + inputSpec);
        this.getLog().error("[error] Check the path of the zalrabex-Model spec and try again.");
        // Returning instead of throwing leaves the build successful even though nothing was
        // cleaned.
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

    // ObjectUtils.isEmpty is true for both null and a zero-length array, so an empty parameter
    // leaves the configurator's own default untouched.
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
    // The repository list is built only when embedded templates are requested.
    if (!ObjectUtils.isEmpty(embedTemplates)) {
      List<RemoteRepository> remoteRepositories = new ArrayList<>();
      
      // 优先使用配置的 remoteRepositoryUrls
      if (remoteRepositoryUrls != null && remoteRepositoryUrls.length > 0) {
        for (int i = 0; i < remoteRepositoryUrls.length; i++) {
          remoteRepositories.add(new RemoteRepository.Builder("manual-repo-" + i, "default", remoteRepositoryUrls[i]).build());
        }
      } else {
        // 添加默认的远程仓库
        remoteRepositories.add(
          new RemoteRepository.Builder("oss-snapshot", "default", "https://oss.sonatype.org/content/repositories/snapshots").build());
        // With no configured URLs, three fixed public repositories are searched in the order they
        // are added.
        remoteRepositories.add(
            new RemoteRepository.Builder("aliyun", "default", "https://maven.aliyun.com/repository/public").build());
        remoteRepositories.add(
            new RemoteRepository.Builder("central", "default", "https://repo.maven.apache.org/maven2").build());
      }

      try {
        List<URL> templateJarUrls = new ArrayList<>();
        for (String depInfo : embedTemplates) {
          this.getLog().info("正在解析和下载动态依赖: " + depInfo);
          // A malformed coordinate makes this constructor throw IllegalArgumentException, which
          // the catch below turns into a MojoExecutionException.
          DefaultArtifact artifact = new DefaultArtifact(depInfo);

          // 使用 ArtifactRequest 请求远程仓库的构件
          ArtifactRequest artifactRequest = new ArtifactRequest();
          artifactRequest.setArtifact(artifact);
          artifactRequest.setRepositories(remoteRepositories);

          // 获取构件结果，并将文件添加到类路径
          ArtifactResult artifactResult = repositorySystem.resolveArtifact(repoSession, artifactRequest);
          // An unresolved artifact is only warned about and left out of the loader, so the goal
          // continues with fewer template jars.
          if (artifactResult.isResolved()) {
            URL artifactUrl = artifactResult.getArtifact().getFile().toURI().toURL();
            templateJarUrls.add(artifactUrl);

            this.getLog().info("成功加载: " + artifactUrl);
          } else {
            this.getLog().warn("无法解析依赖: " + depInfo);
          }
        }
        // 使用动态 JAR 包的类加载器
        URLClassLoader templateClassLoader = new URLClassLoader(templateJarUrls.toArray(new URL[0]), null);
        this.configurator.setTemplateClassLoader(templateClassLoader);

      } catch (Exception e) {
        this.getLog().error("动态依赖加载失败", e);
        // Any failure while resolving stops the goal and fails the build.
        throw new MojoExecutionException("动态依赖加载失败", e);
      }
    }

    try {
      if (this.generator == null) {
        this.generator = new DefaultGenerator();
      }
      this.generator.opts(this.configurator.toClientOptInput());
      // A GeneratorNotFoundException from either call is only logged, so the build still ends
      // successfully.
      this.generator.clean();
    } catch (GeneratorNotFoundException e) {
      this.getLog().error(e.getMessage());
      this.getLog().error("[error] Check the spelling of the generator's name and try again.");
    }
  }
}
