// Stand-in for Minecraft 1.21.1 MissingTextureAtlasSprite / MissingSprite (intermediary class_1047): the shared missing-texture texture.
package net.minecraft;

public final class class_1047 {
    private static class_1043 texture;

    private class_1047() {
    }

    public static synchronized class_1043 method_4540() {
        if (texture == null) {
            // This stub leaves the pixels blank; Minecraft's is a magenta-and-black checker.
            texture = new class_1043(new class_1011(16, 16, false));
        }
        return texture;
    }
}
