package cn.zalrabex.codegen;

/**
 * Thrown when a given template folder or template path holds no template.
 */
public class GeneratorNotFoundException extends RuntimeException {
  public GeneratorNotFoundException(String message) {
    super(message);
  }
}
