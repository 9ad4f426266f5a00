/*
 * True when Class.forName can load and initialize the named class, false when it is not found.
 */
package me.judge.tools;

import java.util.function.Predicate;

public class ClassExists implements Predicate<String> {
    @Override
    public boolean test(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
