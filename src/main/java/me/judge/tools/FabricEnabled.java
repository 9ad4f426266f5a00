/*
 * Condition that holds only when FabricFeature.enabled is set and the Fabric class loader instance
 * can find the named class, without initializing it.
 */
package me.judge.tools;

import java.util.function.Predicate;

import me.judge.fabric.ClassFromFabricClassLoader;
import me.judge.fabric.FabricFeature;

public class FabricEnabled implements Predicate<String> {
    @Override
    public boolean test(String className) {
        if (!FabricFeature.enabled) return false;
        try {
            Class.forName(className, false, ClassFromFabricClassLoader.instance);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
