// Stand-in for the Fabric loader's EnvType (the Fabric loader is not served on these machines).
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
