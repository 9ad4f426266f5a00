// Stand-in for the Minecraft server's main class (Minecraft is a host and is not rebuilt here):
// it only reports how it was started.
package net.minecraft.server;

import java.util.Arrays;

public class Main {
    public static void main(String[] args) {
        System.out.println("server main " + Arrays.toString(args) + " loaded by class loader "
            + Main.class.getClassLoader().getName());
    }
}
