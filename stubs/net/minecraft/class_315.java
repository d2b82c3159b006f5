// Stand-in for Minecraft 1.21.1 Options / GameOptions (intermediary class_315): the options the mod reads.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    public String field_1883 = "en_us";
    public final class_304 field_1894 = new class_304("key.forward", 87);
    public final class_304 field_1881 = new class_304("key.back", 83);
    public final class_304 field_1913 = new class_304("key.left", 65);
    public final class_304 field_1849 = new class_304("key.right", 68);
    public final class_304 field_1904 = new class_304("key.use", 1);
}
