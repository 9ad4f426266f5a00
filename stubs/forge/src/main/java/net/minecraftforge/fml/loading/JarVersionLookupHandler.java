// Stand-in for Forge's JarVersionLookupHandler (Forge is not served on these machines).
package net.minecraftforge.fml.loading;

import java.util.Optional;

public class JarVersionLookupHandler {
    public static Optional<String> getImplementationVersion(Class<?> clazz) {
        return Optional.ofNullable(clazz.getPackage().getImplementationVersion());
    }
}
