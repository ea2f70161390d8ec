/*
 * Runs the code and clean goals of the plugin against the example model and templates, then checks
 * the files written, the lines logged and the exceptions thrown. Each test builds its mojo through
 * mojo(), which sets private fields by reflection, answers every artifact request with the jar
 * built before the test, and collects log messages into logs. The jar is rebuilt before each test
 * from class-path resources, so the template package step always loads EmbedGenerator and its one
 * template. Output goes to folders of the TemporaryFolder rule, so no test sees another's files.
 */
package cn.zalrabex.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.util.StreamUtils;

/**
 * Goals "code" and "clean" over the example spec and templates, with the template package
 * resolved to a jar holding the stand-in package's generator and template.
 */
public class MojoTest {
  /**
   * The repository proxy returns templateJar whatever this coordinate names, so the clean goal
   * only needs it to be a well-formed coordinate; malformedTemplatePackageCoordinateFailsTheBuild
   * shows what happens when it is not.
   */
  private static final String TEMPLATE_PACKAGE = "cn.zalrabex.plugin:zalrabex-template-ibizedge:2.6.1.P2";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each CharSequence first argument the mojo passes to its Log, in call order; assertions look
   * for exact lines, so text must match word for word.
   */
  private final List<String> logs = new ArrayList<>();
  private File templateJar;

  @Before
  public void buildTemplateJar() throws IOException {
    templateJar = tmp.newFile("templates.jar");
    // Both entries are copied from the test class path, so the compiled EmbedGenerator class and
    // ibizedge/entities.txt.ftl must be there when the tests run.
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(templateJar))) {
      for (String entry : new String[]{"cn/zalrabex/plugin/ibizedge/EmbedGenerator.class", "ibizedge/entities.txt.ftl"}) {
        jar.putNextEntry(new JarEntry(entry));
        StreamUtils.copy(getClass().getClassLoader().getResourceAsStream(entry), jar);
      }
    }
  }

  /** A mojo over the example, its fields set from name and value pairs after the defaults. */
  private <T extends AbstractMojo> T mojo(T mojo, Object... fields) throws Exception {
    // One handler serves every RepositorySystem method and casts args[1] to ArtifactRequest, so it
    // holds only for a resolveArtifact(session, request) call; it returns that request's artifact
    // with templateJar as its file.
    RepositorySystem repositories = (RepositorySystem) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{RepositorySystem.class}, (proxy, method, args) -> {
          ArtifactRequest request = (ArtifactRequest) args[1];
          return new ArtifactResult(request).setArtifact(request.getArtifact().setFile(templateJar));
        });
    // Defaults are applied first, so a pair in fields with the same name overwrites them, as later
    // tests do with inputSpec and templateDirs.
    Object[] defaults = {"inputSpec", "../example/model", "templateDirs", new String[]{"../example/templates"}, "repositorySystem", repositories};
    for (Object[] pairs : new Object[][]{defaults, fields}) {
      // Pairs are read two at a time, name at i and value at i + 1; getDeclaredField finds only
      // fields declared on the mojo's own class, not inherited ones.
      for (int i = 0; i < pairs.length; i += 2) {
        Field field = mojo.getClass().getDeclaredField((String) pairs[i]);
        field.setAccessible(true);
        field.set(mojo, pairs[i + 1]);
      }
    }
    // Messages are stored as passed, so prefixes such as "[error] " in the assertions come from
    // the mojo itself. Methods returning boolean, such as isDebugEnabled, answer true so every
    // level is logged; all others return null.
    mojo.setLog((Log) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Log.class}, (proxy, method, args) -> {
      if (args != null && args[0] instanceof CharSequence) logs.add(args[0].toString());
      return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
    }));
    return mojo;
  }

  private static String read(File dir, String path) throws IOException {
    return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
  }

  private static List<String> files(File dir) throws IOException {
    try (Stream<Path> paths = Files.walk(dir.toPath())) {
      // Only regular files are kept, so folders such as static do not show up; paths are made
      // relative to dir and sorted so lists can be compared with equals.
      return paths.filter(Files::isRegularFile).map(path -> dir.toPath().relativize(path).toString()).sorted().collect(Collectors.toList());
    }
  }

  @Test
  public void codeGoalRendersTemplatesAndTemplatePackage() throws Exception {
    File out = tmp.newFolder();
    // With only the defaults, the example templates and the template package from the jar are both
    // rendered.
    mojo(new GenerateMojo(), "output", out.getPath()).execute();

    assertTrue(logs.contains("执行 Generator: cn.zalrabex.plugin.ibizedge.EmbedGenerator"));
    // Every name but ibizedge/entities.txt comes from the example template folder; that one comes
    // from the jar's template.
    assertEquals(Arrays.asList("clients.md", "entities.md", "ibizedge/entities.txt", "project.txt", "schemas.md", "static/banner.txt", "workflows.md"), files(out));
    assertTrue(read(out, "entities.md").contains("\n| EmpName | String | String | name = \"emp_name\" , dupCheck = DupCheck.ALL"));
    assertTrue(read(out, "ibizedge/entities.txt").contains("\n- Dept: table T_DEPT, 3 fields\n"));
    // The static file's content must come out unchanged.
    assertEquals(read(new File("../example/templates"), "static/banner.txt"), read(out, "static/banner.txt"));
  }

  @Test
  public void missingSpecIsLoggedAndNothingWritten() throws Exception {
    // The folder is not created beforehand, so its absence afterwards shows a missing spec stops
    // the goal before any output, and execute returns without throwing.
    File out = new File(tmp.getRoot(), "out");
    mojo(new GenerateMojo(), "output", out.getPath(), "inputSpec", "../example/nothing").execute();

    assertTrue(logs.contains("[error] The spec file is not found: ../example/nothing"));
    assertFalse(out.exists());
  }

  @Test
  public void malformedTemplatePackageCoordinateFailsTheBuild() throws Exception {
    try {
      // A template package value that is not a coordinate makes execute throw
      // MojoExecutionException with a fixed message.
      mojo(new GenerateMojo(), "output", tmp.getRoot().getPath(), "embedTemplates", new String[]{"not-a-coordinate"}).execute();
      fail();
    } catch (MojoExecutionException e) {
      assertEquals("动态依赖加载失败", e.getMessage());
    }
  }

  @Test
  public void generationFailuresFailTheBuild() throws Exception {
    // A file sits where the output folder should be, so writing fails inside the embedded
    // generator and the exception names that generator's class.
    File notAFolder = tmp.newFile("out");
    try {
      mojo(new GenerateMojo(), "output", notAFolder.getPath()).execute();
      fail();
    } catch (MojoExecutionException e) {
      assertEquals("执行 Generator 失败: cn.zalrabex.plugin.ibizedge.EmbedGenerator", e.getMessage());
    }

    File templates = tmp.newFolder();
    // A template that reads an undefined variable; the exception message must carry the variable's
    // name.
    Files.write(new File(templates, "broken.txt.ftl").toPath(), "${undefinedVariable}".getBytes(StandardCharsets.UTF_8));
    try {
      mojo(new GenerateMojo(), "output", tmp.newFolder().getPath(), "templateDirs", new String[]{templates.getPath()}).execute();
      fail();
    } catch (MojoExecutionException e) {
      assertTrue(e.getMessage().contains("undefinedVariable"));
    }
  }

  @Test
  public void cleanGoalRemovesWhatCodeWroteAndNothingElse() throws Exception {
    File out = tmp.newFolder();
    mojo(new GenerateMojo(), "output", out.getPath()).execute();
    // Written into a folder the code goal made, after generation; clean has to leave it alone.
    Files.write(new File(out, "static/mine.txt").toPath(), "mine".getBytes(StandardCharsets.UTF_8));

    // Clean is given the same templates and template package, and removes the files they produce;
    // files() lists only regular files, so empty folders left behind are not checked.
    mojo(new CleanMojo(), "output", out.getPath(), "embedTemplates", new String[]{TEMPLATE_PACKAGE}).execute();

    assertEquals(Collections.singletonList("static/mine.txt"), files(out));
  }

  @Test
  public void settingsReachTheOutput() throws Exception {
    File out = tmp.newFolder();
    // templateFilters is a regular expression over template file names with their .ftl ending;
    // inputSpecfilters picks Emp because SystemModel compares code names ignoring case;
    // domainPrefix and domainSuffix wrap entity type names, so Dept becomes PoDeptEntity.
    mojo(new GenerateMojo(), "output", out.getPath(), "templateFilters", new String[]{"(project\\.txt|entities\\.md)\\.ftl"},
        "inputSpecfilters", new String[]{"EMP"}, "packageName", "com.acme", "name", "HR", "additionalProperties", new String[]{"author=Alice"},
        "globalProperties", new String[]{"domainPrefix=Po", "domainSuffix=Entity"}).execute();

    assertEquals(Arrays.asList("entities.md", "project.txt"), files(out));
    assertEquals("package: com.acme\nproject: HR\nauthor: Alice\n", read(out, "project.txt"));
    String entities = read(out, "entities.md");
    // Dept is filtered out of the entity list, yet Emp's Dept row still resolves it, because
    // SystemModel.getEntity looks in entitiesMap, which holds every entity.
    assertTrue(entities.contains("\n## Emp ") && !entities.contains("\n## Dept "));
    assertTrue(entities.contains("\n| Dept | PoDeptEntity | String |"));
  }

  @Test
  public void templateFoldersAndPathsSelectTemplates() throws Exception {
    File out = tmp.newFolder();
    // templatePaths keeps only templates whose paths fall under "static/".
    mojo(new GenerateMojo(), "output", out.getPath(), "templatePaths", new String[]{"static/"}).execute();
    assertEquals(Collections.singletonList("static/banner.txt"), files(out));

    // Neither run writes anything or throws; each logs one error line, checked below.
    mojo(new GenerateMojo(), "output", tmp.newFolder().getPath(), "templatePaths", new String[]{"nowhere"}).execute();
    mojo(new GenerateMojo(), "output", tmp.newFolder().getPath(), "templateDirs", new String[]{"../example/none"}).execute();
    assertTrue(logs.contains("[error] No template is found under the template path: nowhere"));
    assertTrue(logs.contains("[error] No template is found in the template folder: ../example/none"));
  }

  @Test
  public void specIsReadFromFolderFileAndUrlWithAuth() throws Exception {
    List<String> authorizations = new ArrayList<>();
    // Port 0 lets the system pick a free port; the handler records each Authorization header and
    // serves the example system.json for any path.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
      byte[] body = Files.readAllBytes(Paths.get("../example/model/system.json"));
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/system.json";
      List<String> outputs = new ArrayList<>();
      // Folder, file and URL forms of the same spec, each into a fresh folder, must give identical
      // output.
      for (String spec : new String[]{"../example/model", "../example/model/system.json", url}) {
        File out = tmp.newFolder();
        mojo(new GenerateMojo(), "output", out.getPath(), "inputSpec", spec, "auth", "Bearer t0ken").execute();
        outputs.add(read(out, "entities.md") + read(out, "clients.md") + read(out, "workflows.md"));
      }
      assertEquals(outputs.get(0), outputs.get(1));
      assertEquals(outputs.get(0), outputs.get(2));
      // Exactly one header was recorded, so the auth value is sent only for the URL spec; reading
      // a folder or file makes no request to the server.
      assertEquals(Collections.singletonList("Bearer t0ken"), authorizations);
    } finally {
      // Stopped in finally so a failed assertion does not leave the server running.
      server.stop(0);
    }
  }
}
