/*
 * Holds Knot's class loader together with the server main class loaded through it, in final
 * fields. FabricFeature registers one as an image singleton, and FabricMain reads the main class
 * from it.
 */
package me.judge.fabric;

public class FabricClassLoaderSupport {

  private final ClassLoader knotClassLoader;
  private final Class<?> mainClass;

  public FabricClassLoaderSupport(ClassLoader knotClassLoader, Class<?> mainClass) {
    this.knotClassLoader = knotClassLoader;
    this.mainClass = mainClass;
  }

  public ClassLoader getKnotClassLoader() {
    return knotClassLoader;
  }

  public Class<?> getMainClass() {
    return mainClass;
  }
}
