/*
 * Builds bracketed move references for the battle log and the tooltip lines shown for them.
 * createMoveReferenceComponent colours a display text with the move's type hue and stores a
 * prefixed, normalized move id in both the style's insertion and a show-text hover event, and
 * parseMoveId reads that id back from either place. getTooltipData resolves the id to a Cobblemon
 * move template, builds the tooltip lines and caches them per id. The cache is cleared whenever
 * the client's language code changes. Every id is normalized before use, so cache keys, stored ids
 * and lookups all agree.
 */
package name.modid.client;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BattleLogMoveTooltipHelper
{
    private static final Logger LOGGER = LoggerFactory.getLogger("BattleLogMoveTooltipHelper");
    private static final String MOVE_INSERTION_PREFIX = "cobblemon-battle-extras:move:";
    /**
     * Description wrapping limits: characters per line and the most lines kept, after which
     * remaining words are dropped with no marker.
     */
    private static final int BATTLE_LOG_DESCRIPTION_WRAP_CHARS = 34;
    private static final int BATTLE_LOG_DESCRIPTION_MAX_LINES = 8;
    /**
     * Keyed by normalized move id; only successful builds are stored, so an id that fails to
     * resolve is looked up again on each request.
     */
    private static final Map<String, MoveTooltipData> tooltipCache = new ConcurrentHashMap<>();
    /**
     * Language code the cache contents were built for; it stays null until a language is first
     * read.
     */
    private static String cachedLanguageCode = null;

    private BattleLogMoveTooltipHelper()
    {
    }

    /**
     * Computing the hue calls getTooltipData, so building a reference can also build and cache
     * that move's tooltip. A null display yields empty brackets. The same style goes on all three
     * parts so hovering or inserting works anywhere on the bracketed text. If the id normalizes to
     * null, no id is stored and parseMoveId cannot recover one.
     */
    public static class_2561 createMoveReferenceComponent(class_2561 displayComponent, String moveId, String moveType)
    {
        class_5250 resolvedDisplay = displayComponent == null
            ? class_2561.method_43473()
            : displayComponent.method_27661();

        String resolvedMoveId = normalizeMoveId(moveId);
        int typeHue = resolveTypeHue(resolvedMoveId, moveType);
        class_2583 moveStyle = class_2583.field_24360.method_36139(typeHue).method_30938(true);

        if (resolvedMoveId != null)
        {
            // The move id is carried in both insertion and hover text so it can be read back from the style
            moveStyle = moveStyle
                .method_10975(MOVE_INSERTION_PREFIX + resolvedMoveId)
                .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(MOVE_INSERTION_PREFIX + resolvedMoveId)));
        }

        class_5250 result = class_2561.method_43473();
        result.method_10852(class_2561.method_43470("[").method_27696(moveStyle));
        result.method_10852(resolvedDisplay.method_27661().method_27696(moveStyle));
        result.method_10852(class_2561.method_43470("]").method_27696(moveStyle));
        return result;
    }

    public static String parseMoveId(String insertion)
    {
        // A string that is exactly the prefix passes this check but normalizes to an empty id, so
        // null is returned below.
        if (insertion == null || insertion.isBlank() || !insertion.startsWith(MOVE_INSERTION_PREFIX))
        {
            return null;
        }

        String moveId = insertion.substring(MOVE_INSERTION_PREFIX.length());
        return normalizeMoveId(moveId);
    }

    public static String parseMoveId(class_2583 style)
    {
        if (style == null)
        {
            return null;
        }
        // Insertion is checked first; the hover text is the fallback holder of the same prefixed
        // id.
        String moveId = parseMoveId(style.method_10955());
        if (moveId != null)
        {
            return moveId;
        }
        class_2568 hoverEvent = style.method_10969();
        if (hoverEvent == null)
        {
            return null;
        }
        class_2561 hoverText = hoverEvent.method_10891(class_2568.class_5247.field_24342);
        if (hoverText == null)
        {
            return null;
        }
        return parseMoveId(hoverText.getString());
    }

    public static MoveTooltipData getTooltipData(String moveId)
    {
        // The language check runs before the lookup so entries from a previous language are never
        // returned.
        ensureTooltipLocale();
        String normalizedMoveId = normalizeMoveId(moveId);
        if (normalizedMoveId == null)
        {
            return null;
        }

        MoveTooltipData cached = tooltipCache.get(normalizedMoveId);
        if (cached != null)
        {
            return cached;
        }

        MoveTooltipData resolved = buildTooltipData(normalizedMoveId);
        if (resolved != null)
        {
            tooltipCache.put(normalizedMoveId, resolved);
        }
        return resolved;
    }

    // Cached tooltips hold translated text, so they are dropped when the game language changes
    private static void ensureTooltipLocale()
    {
        String languageCode = getCurrentLanguageCode();
        if (languageCode == null)
        {
            // With no client or options available, the existing cache is kept unchanged.
            return;
        }
        if (!languageCode.equals(cachedLanguageCode))
        {
            tooltipCache.clear();
            cachedLanguageCode = languageCode;
        }
    }

    private static String getCurrentLanguageCode()
    {
        class_310 minecraft = class_310.method_1551();
        if (minecraft != null && minecraft.field_1690 != null)
        {
            return minecraft.field_1690.field_1883;
        }
        return null;
    }

    /**
     * Lines are added in a fixed order: coloured bold name, type and category, a blank line,
     * power, accuracy, priority, then an optional description block.
     */
    private static MoveTooltipData buildTooltipData(String moveId)
    {
        MoveTemplate move = resolveMoveTemplate(moveId);
        if (move == null)
        {
            return null;
        }

        ElementalType type = move.getElementalType();
        DamageCategory category = move.getDamageCategory();
        // With no elemental type the hue falls back to white, 0xFFFFFF.
        int typeHue = type != null ? type.getHue() : 0xFFFFFF;

        List<class_2561> lines = new ArrayList<>();
        lines.add(getMoveDisplayName(move).method_27661().method_27694(style -> style.method_36139(typeHue).method_10982(true)));

        // Without a type the capitalized move id stands in as the label, e.g. "quick_attack"
        // becomes "Quick Attack".
        String typeName = type != null ? type.getDisplayName().getString() : capitalize(moveId);
        String categoryName = category != null ? category.getDisplayName().getString() : "";
        if (!categoryName.isBlank())
        {
            lines.add(class_2561.method_43470(typeName + " | " + categoryName).method_27692(class_124.field_1080));
        }
        else
        {
            lines.add(class_2561.method_43470(typeName).method_27692(class_124.field_1080));
        }

        lines.add(class_2561.method_43473());
        double power = move.getPower();
        if (power > 0.0)
        {
            // Power is truncated to an int, so 40.0 shows as 40; zero or negative power uses the
            // "none" translation instead.
            lines.add(class_2561.method_43469("move.battleinfo.power", (int) power).method_27692(class_124.field_1061));
        }
        else
        {
            lines.add(class_2561.method_43471("move.battleinfo.power.none").method_27692(class_124.field_1063));
        }

        double accuracy = move.getAccuracy();
        if (accuracy > 0.0)
        {
            lines.add(class_2561.method_43469("move.battleinfo.accuracy", (int) accuracy).method_27692(class_124.field_1078));
        }
        else
        {
            lines.add(class_2561.method_43471("move.battleinfo.accuracy.none").method_27692(class_124.field_1063));
        }

        int priority = move.getPriority();
        lines.add(class_2561.method_43469("move.battleinfo.priority", formatPriorityValue(priority)).method_27692(getPriorityFormatting(priority)));
        appendDescriptionLines(lines, move);

        // List.copyOf gives the cached record an unmodifiable list, so callers cannot alter shared
        // cached lines.
        return new MoveTooltipData(List.copyOf(lines), typeHue, type, category);
    }

    private static MoveTemplate resolveMoveTemplate(String moveId)
    {
        try
        {
            // Looked up reflectively so a missing or changed Cobblemon API only disables the tooltip
            Method m = Moves.class.getMethod("getByName", String.class);
            return (MoveTemplate) m.invoke(Moves.INSTANCE, moveId);
        }
        catch (Throwable t)
        {
            // Any Throwable from lookup or invocation is logged at info level and treated as an
            // unknown move.
            LOGGER.info("[Tooltip] resolveMoveTemplate exception for '{}': {}", moveId, t.toString());
            return null;
        }
    }

    private static class_2561 getMoveDisplayName(MoveTemplate move)
    {
        try
        {
            // Falls back to the capitalized internal name when this method is absent, throws, or
            // returns something that is not a text component.
            Object displayName = move.getClass().getMethod("getDisplayName").invoke(move);
            if (displayName instanceof class_2561 component)
            {
                return component.method_27661();
            }
        }
        catch (Throwable ignored)
        {
        }

        return class_2561.method_43470(capitalize(move.getName()));
    }

    private static void appendDescriptionLines(List<class_2561> lines, MoveTemplate move)
    {
        // Built only to recognise an untranslated description in the check below.
        String translationKey = "cobblemon.move." + move.getName() + ".desc";

        // An untranslated description comes back as its own key and is skipped
        String description = move.getDescription().getString();
        if (description == null || description.isBlank() || translationKey.equals(description))
        {
            return;
        }

        List<String> wrapped = wrapDescription(description, BATTLE_LOG_DESCRIPTION_WRAP_CHARS, BATTLE_LOG_DESCRIPTION_MAX_LINES);
        if (wrapped.isEmpty())
        {
            return;
        }

        // A blank line separates the description from the stats above it.
        lines.add(class_2561.method_43473());
        for (String line : wrapped)
        {
            lines.add(class_2561.method_43470(line).method_27695(class_124.field_1068, class_124.field_1056));
        }
    }

    /**
     * Greedy word wrap on whitespace. The running line keeps a trailing space, so a word wraps
     * when line length plus word plus one exceeds the limit. With limit 10 and "alpha beta gamma":
     * "alpha " is 6, 6+4+1=11 wraps to give "alpha"; "beta " is 5, 5+5+1=11 wraps to give "beta";
     * "gamma" ends the list. A word longer than the limit stays whole on its own line.
     */
    private static List<String> wrapDescription(String text, int maxCharsPerLine, int maxLines)
    {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank())
        {
            return lines;
        }

        String[] words = text.trim().split("\\s+");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words)
        {
            if (currentLine.length() > 0 && currentLine.length() + word.length() + 1 > maxCharsPerLine)
            {
                lines.add(currentLine.toString().trim());
                if (lines.size() >= maxLines)
                {
                    // Stops as soon as the line cap is reached, discarding the words not yet
                    // placed.
                    return lines;
                }
                currentLine = new StringBuilder();
            }

            currentLine.append(word).append(' ');
        }

        // The last partial line is added only while under the cap.
        if (currentLine.length() > 0 && lines.size() < maxLines)
        {
            lines.add(currentLine.toString().trim());
        }

        return lines;
    }

    private static String formatPriorityValue(int priority)
    {
        // Positive values get an explicit plus sign: 1 gives "+1", 0 gives "0", -3 gives "-3".
        return priority > 0 ? "+" + priority : Integer.toString(priority);
    }

    /**
     * Picks one of three formats by the sign of priority, matching the sign shown by
     * formatPriorityValue.
     */
    private static class_124 getPriorityFormatting(int priority)
    {
        if (priority > 0)
        {
            return class_124.field_1065;
        }
        if (priority < 0)
        {
            return class_124.field_1061;
        }
        return class_124.field_1080;
    }

    private static int resolveTypeHue(String moveId, String moveType)
    {
        // The registry type wins over the supplied type string; a null id makes getTooltipData
        // return null at once and falls through.
        MoveTooltipData tooltipData = getTooltipData(moveId);
        if (tooltipData != null)
        {
            return tooltipData.typeHue();
        }

        ElementalType type = TypeIconRenderer.stringToElementalType(moveType);
        // If neither source gives a type, the reference is coloured white.
        return type != null ? type.getHue() : 0xFFFFFF;
    }

    private static String normalizeMoveId(String rawMoveId)
    {
        if (rawMoveId == null)
        {
            return null;
        }

        // Lowercases and strips everything but a-z, 0-9 and underscore, e.g. " Quick-Attack "
        // becomes "quickattack"; input with nothing left becomes null.
        String normalized = rawMoveId.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        return normalized.isEmpty() ? null : normalized;
    }

    private static String capitalize(String text)
    {
        if (text == null || text.isBlank())
        {
            return "";
        }

        // Underscores act as word breaks; each word gets an upper-case first letter and a
        // lower-case rest, so "SWORDS_dance" becomes "Swords Dance".
        String[] words = text.replace('_', ' ').trim().split("\\s+");
        StringBuilder result = new StringBuilder();
        for (String word : words)
        {
            if (word.isBlank())
            {
                continue;
            }
            if (result.length() > 0)
            {
                result.append(' ');
            }

            result.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1)
            {
                result.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }

        return result.toString();
    }

    /**
     * Cached tooltip result; type and category may be null when the template lacks them, and
     * typeHue is then white.
     */
    public record MoveTooltipData(List<class_2561> lines, int typeHue, ElementalType type, DamageCategory category)
    {
    }
}
