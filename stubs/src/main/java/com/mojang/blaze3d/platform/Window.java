// Stand-in for the host's game window. There is no real window here: the handle is 0 and the size
// is the GUI size the client paints at.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long handle() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
