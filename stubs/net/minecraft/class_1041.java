// Stand-in for Minecraft 1.21.1 Window (intermediary class_1041): an 854x480 window at GUI scale 2 (427x240 scaled); fields settable by a host, the framebuffer larger than the window on a high-density display.
package net.minecraft;

public class class_1041 {
    public int width = 854;
    public int height = 480;
    public double scale = 2.0;
    public long handle = 1L;
    /** Framebuffer pixels per window pixel: 2 on a high-density display. */
    public int pixelRatio = 1;

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4489() {
        return width * pixelRatio;
    }

    public int method_4506() {
        return height * pixelRatio;
    }

    public int method_4486() {
        return (int) Math.ceil(method_4489() / scale);
    }

    public int method_4502() {
        return (int) Math.ceil(method_4506() / scale);
    }

    public double method_4495() {
        return scale;
    }

    public long method_4490() {
        return handle;
    }
}
