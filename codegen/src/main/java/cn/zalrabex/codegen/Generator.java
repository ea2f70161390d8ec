package cn.zalrabex.codegen;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface Generator {
  Generator opts(ClientOptInput opts);

  /** Writes the generated files and returns them. */
  List<File> generate() throws IOException;

  /** Deletes the files that generate() writes for the same settings and returns those deleted. */
  List<File> clean();
}
