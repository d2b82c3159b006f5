// Stand-in for Minecraft 1.21.1 AbstractTexture (intermediary class_1044): a texture with its filter flags.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    public boolean blur;
    public boolean mipmap;

    public void method_4527(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
    }
}
