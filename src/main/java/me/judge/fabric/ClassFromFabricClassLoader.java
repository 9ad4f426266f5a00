/*
 * Hands out a class loader kept in a static field: get returns whatever FabricFeature's static
 * setup stored there, or null before that.
 */
package me.judge.fabric;

import java.util.function.Supplier;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;

@Platforms(Platform.HOSTED_ONLY.class)
public class ClassFromFabricClassLoader implements Supplier<ClassLoader> {

  public static ClassLoader instance;

  @Override
  public ClassLoader get() {
    return instance;
  }
}
