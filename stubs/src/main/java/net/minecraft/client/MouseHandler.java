// Stand-in for the host's mouse handler: the cursor position in window coordinates. A client
// with no window has none (Minecraft.mouseHandler stays null).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
