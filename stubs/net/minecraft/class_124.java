// Stand-in for Minecraft 1.21.1 ChatFormatting / Formatting (intermediary class_124): the formatting codes the mod uses.
package net.minecraft;

public enum class_124 {
    field_1063('8', 0x555555),   // DARK_GRAY
    field_1078('9', 0x5555FF),   // BLUE
    field_1061('c', 0xFF5555),   // RED
    field_1076('d', 0xFF55FF),   // LIGHT_PURPLE
    field_1065('6', 0xFFAA00),   // GOLD
    field_1080('7', 0xAAAAAA),   // GRAY
    field_1068('f', 0xFFFFFF),   // WHITE
    field_1056('o', null);       // ITALIC

    final char code;
    private final Integer color;

    class_124(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** RGB colour of a colour code, null for a format code. */
    public Integer method_532() {
        return color;
    }
}
