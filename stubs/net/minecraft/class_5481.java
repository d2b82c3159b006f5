// Stand-in for Minecraft 1.21.1 FormattedCharSequence / OrderedText (intermediary class_5481): one display-ready line of styled text.
package net.minecraft;

/**
 * Unlike the game's, which feeds its styled characters to a sink, this line only returns its text.
 */
@FunctionalInterface
public interface class_5481 {
    /** The styled text this line shows. */
    class_5348 source();
}
