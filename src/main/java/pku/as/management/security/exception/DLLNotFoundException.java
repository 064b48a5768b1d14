/*
 * Checked exception whose message names a missing .dll and the path searched.
 */
package pku.as.management.security.exception;

public class DLLNotFoundException extends Exception {
  public DLLNotFoundException(String p_dll, String p_path) {
    super("Required dll: " + p_dll + ".dll not found in path: " + p_path);
  }
}
