// Stand-in for Minecraft 1.21.1 DynamicTexture / NativeImageBackedTexture (intermediary class_1043): a texture backed by an in-memory image.
package net.minecraft;

public class class_1043 extends class_1044 {
    private final class_1011 image;
    public boolean closed;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 method_4525() {
        return image;
    }

    @Override
    public void close() {
        closed = true;
        image.close();
    }
}
