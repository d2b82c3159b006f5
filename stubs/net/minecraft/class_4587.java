// Stand-in for Minecraft 1.21.1 PoseStack / MatrixStack (intermediary class_4587): a stack of 2D translate+scale transforms (z is ignored).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    /** Each pose is {scaleX, scaleY, translateX, translateY}. */
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new float[]{1f, 1f, 0f, 0f});
    }

    public void method_22903() {
        stack.addLast(stack.getLast().clone());
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack popped more often than pushed");
        }
        stack.removeLast();
    }

    public void method_46416(float x, float y, float z) {
        float[] p = stack.getLast();
        p[2] += p[0] * x;
        p[3] += p[1] * y;
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        float[] p = stack.getLast();
        p[0] *= x;
        p[1] *= y;
    }

    float x(float x) {
        return stack.getLast()[2] + stack.getLast()[0] * x;
    }

    float y(float y) {
        return stack.getLast()[3] + stack.getLast()[1] * y;
    }

    float scaleX() {
        return stack.getLast()[0];
    }

    float scaleY() {
        return stack.getLast()[1];
    }
}
