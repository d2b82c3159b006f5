// Stand-in for Minecraft 1.21.1 GuiGraphics / DrawContext (intermediary class_332): draws nothing, records one readable line per draw call in `drawn`.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class class_332 {
    /** What was drawn, in order, with positions after the pose transform. Draws wholly outside the scissor are left out. */
    public final List<String> drawn = new ArrayList<>();

    private final class_310 client;
    private final class_4587 pose = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332() {
        this(class_310.method_1551());
    }

    public class_332(class_310 client) {
        this.client = client;
    }

    public class_4587 method_51448() {
        return pose;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /**
     * Empty in this stub; Minecraft's GuiGraphics.flush ends the batch of buffered draws.
     */
    public void method_51452() {
    }

    public void method_51422(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] rect = {x1, y1, x2, y2};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            rect = new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.addLast(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.removeLast();
    }

    // --- rectangles ---

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        rect("fill", x1, y1, x2, y2, "color=" + hex(color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        rect("gradient", x1, y1, x2, y2, "top=" + hex(colorTop) + " bottom=" + hex(colorBottom));
    }

    private void rect(String kind, int x1, int y1, int x2, int y2, String colors) {
        float ax = pose.x(Math.min(x1, x2)), ay = pose.y(Math.min(y1, y2));
        float bx = pose.x(Math.max(x1, x2)), by = pose.y(Math.max(y1, y2));
        if (ax == bx || ay == by) {
            return;
        }
        record(ax, ay, bx - ax, by - ay, kind + " " + n(ax) + "," + n(ay) + ".." + n(bx) + "," + n(by) + " " + colors);
    }

    // --- textures and items ---

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // textureWidth and textureHeight are ignored here and u, v are only recorded; in Minecraft
        // they set how the region maps onto the texture.
        texture(texture, x, y, width, height, u, v);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // regionWidth, regionHeight, textureWidth and textureHeight are all ignored in this stub,
        // though Minecraft uses them to scale the sampled region onto the drawn size.
        texture(texture, x, y, width, height, u, v);
    }

    private void texture(class_2960 texture, int x, int y, int width, int height, float u, float v) {
        float px = pose.x(x), py = pose.y(y), w = width * pose.scaleX(), h = height * pose.scaleY();
        StringBuilder b = new StringBuilder("texture ").append(texture)
                .append(" x=").append(n(px)).append(" y=").append(n(py)).append(" w=").append(n(w)).append(" h=").append(n(h));
        if (u != 0 || v != 0) {
            b.append(" u=").append(n(u)).append(" v=").append(n(v));
        }
        float[] c = RenderSystem.getShaderColor();
        if (c[0] != 1f || c[1] != 1f || c[2] != 1f || c[3] != 1f) {
            b.append(String.format(Locale.ROOT, " tint=%.2f,%.2f,%.2f,%.2f", c[0], c[1], c[2], c[3]));
        }
        record(px, py, w, h, b.toString());
    }

    public void method_51427(class_1799 stack, int x, int y) {
        float px = pose.x(x), py = pose.y(y), w = 16 * pose.scaleX(), h = 16 * pose.scaleY();
        record(px, py, w, h, "item " + class_7923.field_41178.method_10221(stack.method_7909())
                + " x=" + n(px) + " y=" + n(py) + " w=" + n(w) + " h=" + n(h));
    }

    // --- text ---

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_25303(font, text, centerX - font.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_27535(font, text, centerX - font.method_27525(text) / 2, y, color);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // A null text is recorded as empty and returns x, plus one with shadow, whereas
        // Minecraft's GuiGraphics.drawString draws nothing and returns 0 for null.
        return text(font, text == null ? "" : text, "", x, y, color, shadow);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), spans(text), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
        return text(font, line.source().getString(), spans(line.source()), x, y, color, shadow);
    }

    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        float px = pose.x(x), py = pose.y(y);
        record(px, py, font.method_27525(text), font.field_2000, "tooltip \"" + text.getString() + "\" x=" + n(px) + " y=" + n(py) + spans(text));
    }

    private int text(class_327 font, String s, String spans, int x, int y, int color, boolean shadow) {
        int width = font.method_1727(s);
        float px = pose.x(x), py = pose.y(y);
        StringBuilder b = new StringBuilder("text \"").append(s).append("\" x=").append(n(px)).append(" y=").append(n(py))
                .append(" color=").append(hex(color));
        if (shadow) {
            b.append(" shadow");
        }
        if (pose.scaleX() != 1f || pose.scaleY() != 1f) {
            b.append(" scale=").append(n(pose.scaleX()));
        }
        record(px, py, width * pose.scaleX(), font.field_2000 * pose.scaleY(), b.append(spans).toString());
        return x + width + (shadow ? 1 : 0);
    }

    /** The styled runs of a text, listed only when some run has a colour or format. */
    private static String spans(class_5348 text) {
        List<String> runs = new ArrayList<>();
        boolean[] styled = {false};
        text.method_27658((style, s) -> {
            String st = style.toString();
            styled[0] |= !st.isEmpty();
            runs.add("\"" + s + "\"" + st);
            return Optional.empty();
        }, class_2583.field_24360);
        return styled[0] ? " spans=[" + String.join(", ", runs) + "]" : "";
    }

    private void record(float x, float y, float w, float h, String line) {
        int[] s = scissors.peekLast();
        if (s != null && (x >= s[2] || y >= s[3] || x + w <= s[0] || y + h <= s[1])) {
            return;
        }
        drawn.add(line);
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }

    private static String n(float v) {
        return v == Math.rint(v) ? Integer.toString((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }
}
