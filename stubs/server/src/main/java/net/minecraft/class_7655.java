// Stand-in for a Minecraft server class that FabricFeature initializes at run time (Minecraft is
// a host and is not rebuilt here).
package net.minecraft;

public class class_7655 {
}
