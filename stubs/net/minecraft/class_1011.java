// Stand-in for Minecraft 1.21.1 NativeImage (intermediary class_1011): a pixel array in memory (ABGR ints).
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
        // The zeroed flag is ignored: Java arrays always start at 0, unlike native memory.
        this.pixels = new int[width * height];
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_4315(int x, int y) {
        return pixels[y * width + x];
    }

    /** Fills a w x h block at x, y with an ABGR colour, clipped to the image. */
    public void method_4326(int x, int y, int w, int h, int color) {
        for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
            for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                pixels[j * width + i] = color;
            }
        }
    }

    @Override
    public void close() {
    }
}
