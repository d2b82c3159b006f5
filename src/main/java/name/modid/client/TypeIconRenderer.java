package name.modid.client;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import name.modid.CobblemonBattleInfoClient;
import name.modid.platform.Services;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders type icons for Pokemon in battle as a HUD overlay, with a tooltip
 * for the hovered type. Nothing is drawn while the battle tiles are hidden or
 * replaced by custom top battle tiles.
 */
public class TypeIconRenderer {

    private static final int STELLAR_TOOLTIP_BORDER = 0xFFD9B34D;
    private static final int TYPELESS_TOOLTIP_BORDER = 0xFF8FA0B5;
    private static final long DISPLAY_TYPES_CACHE_TTL_MS = 75;

    private static final class TypeTooltipData {
        private final class_2561 text;
        private final int borderColor;

        private TypeTooltipData(class_2561 text, int borderColor) {
            this.text = text;
            this.borderColor = borderColor;
        }
    }
    
    private static final Map<String, CachedDisplayTypes> DISPLAY_TYPES_CACHE = new ConcurrentHashMap<>();

    private static final class CachedDisplayTypes {
        private final long expiresAt;
        private final List<ElementalType> types;

        private CachedDisplayTypes(long expiresAt, List<ElementalType> types) {
            this.expiresAt = expiresAt;
            this.types = types;
        }
    }
    
    // Type sprite sheet dimensions and texture
    private static final class_2960 TYPE_SPRITE_SHEET = class_2960.method_60654("cobblemon:textures/gui/types.png");
    private static final String MEGA_SHOWDOWN_TERA_PATH = "mega_showdown:textures/gui/summary/tera_types/";
    private static final boolean MEGA_SHOWDOWN_LOADED = Services.PLATFORM.isModLoaded("mega_showdown");
    private static boolean RANDOMIZER_REFLECTION_CHECKED = false;
    private static boolean RANDOMIZER_REFLECTION_AVAILABLE = false;
    private static Method RANDOMIZER_HAS_OPPONENT_TYPES;
    private static Method RANDOMIZER_GET_OPPONENT_TYPES;
    private static Method RANDOMIZER_GET_WILD_TYPES;
    private static Method RANDOMIZER_IS_RUN_ACTIVE;
    private static Method RANDOMIZER_IS_RANDOM_TYPES;
    private static Method RANDOMIZER_GET_TYPES_FOR_POKEMON;
    private static Method RANDOMIZER_GET_TYPES_FOR_SPECIES;
    private static final String[] RANDOMIZER_TYPE_IDS = new String[]{
        "electric", "fighting", "psychic", "poison", "ground", "dragon",
        "normal", "flying", "ghost", "steel", "grass", "water",
        "fairy", "rock", "dark", "fire", "bug", "ice"
    };
    private static boolean ELEMENTAL_TYPES_REFLECTION_CHECKED = false;
    private static boolean ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
    private static Method ELEMENTAL_TYPES_GET_METHOD;
    
    // Mega Evolution icon
    private static final class_2960 MEGA_ICON = class_2960.method_60654("cobblemon-battle-extras:textures/gui/mega_icon.png");
    private static final int MEGA_ICON_SIZE = 64; // Texture size
    private static final int MEGA_ICON_DISPLAY_SIZE = 8; // Scaled display size
    private static int MEGA_ICON_OFFSET_X_PLAYER = 14; // Adjustable offset for player side
    private static int MEGA_ICON_OFFSET_Y_PLAYER = -15; // Adjustable offset for player side
    private static int MEGA_ICON_OFFSET_X_OPPONENT = 30; // Adjustable offset for opponent side
    private static int MEGA_ICON_OFFSET_Y_OPPONENT = -15; // Adjustable offset for opponent side
    // Single type offsets - easily adjustable
    private static int MEGA_ICON_OFFSET_X_OPPONENT_SINGLE = 15; // Adjustable offset for opponent single type
    private static int MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE = -15; // Adjustable offset for opponent single type
    
    // Icon dimensions
    private static final int ICON_WIDTH = 36;
    private static final int ICON_HEIGHT = 36;
    private static final int SPRITE_SHEET_WIDTH = 648;
    private static final int SPRITE_SHEET_HEIGHT = 36;
    
    // Typeless icon
    private static final class_2960 TYPELESS_ICON = class_2960.method_60654("cobblemon-battle-extras:textures/gui/typeless.png");
    private static final int TYPELESS_ICON_SIZE = 36;
    private static final int TERA_ICON_SIZE = 32; // 32x32 for tera type sprites
    private static final int DISPLAY_SIZE = 14;
    private static final int TERA_DISPLAY_SIZE = 18; // Larger size for tera type sprites
    private static final int ICON_SPACING = 1;
    
    /**
     * Register the type icon rendering callback.
     */
    public static void init() {
        // Without Cobblemon, the HUD callback is never registered, so the Cobblemon classes
        // referenced here are never touched.
        if (!Services.PLATFORM.isModLoaded("cobblemon")) {
            CobblemonBattleInfoClient.debug("Cobblemon not found, type icons disabled");
            return;
        }
        
        // Register HUD render callback
        Services.EVENTS.registerHudRender((guiGraphics, tickDelta) -> {
            try {
                // Any failure in a frame is swallowed so the HUD callback never propagates an
                // exception into the render loop. Nothing is drawn for that frame.
                renderTypeIcons(guiGraphics);
            } catch (Throwable ignored) {}
        });
        
        CobblemonBattleInfoClient.debug("Type icon renderer initialized");
    }
    
    /**
     * Render type icons for all Pokemon in battle while the default battle tiles are shown.
     */
    private static void renderTypeIcons(class_332 gui) {
        if (!BattleExtrasConfig.isTypeIconsEnabled()) {
            return;
        }
        
        // Skip when tiles are hidden or replaced by custom top battle tiles
        if (BattleExtrasConfig.isHideBattleTilesEnabled() || BattleExtrasConfig.useCustomTopBattleTiles()) {
            return;
        }
        
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }
        
        // Determine if this is a compact battle format (doubles/multis)
        boolean isCompact = battle.getBattleFormat().getBattleType().getPokemonPerSide() > 1;
        
        // Get battle opacity
        float opacity = BattleOpacityHelper.getBattleOpacity();
        
        // Get screen dimensions and mouse position for tooltips
        class_310 mc = class_310.method_1551();
        int screenWidth = mc.method_22683().method_4486();
        int screenHeight = mc.method_22683().method_4502();
        // Raw window cursor coordinates are scaled into GUI units. For example, with a 1920-pixel
        // window and a 480-wide scaled screen, cursor x 960 maps to 240.
        int mouseX = (int) (mc.field_1729.method_1603() * screenWidth / mc.method_22683().method_4480());
        int mouseY = (int) (mc.field_1729.method_1604() * screenHeight / mc.method_22683().method_4507());
        TypeTooltipData hoveredTypeTooltip = null;
        
        // Standard layout parameters
        int HORIZONTAL_INSET = 12;
        int VERTICAL_INSET = 10;
        int VERTICAL_SPACING = 40;
        int COMPACT_VERTICAL_SPACING = 30;
        
        ClientBattleSide playerSide = BattleSideHelper.getPlayerSide(battle);
        ClientBattleSide opponentSide = BattleSideHelper.getOpponentSide(battle);
        
        // Render player side type icons (left side)
        int playerSlot = 0;
        // Slots count only non-null battle Pokemon, so empty active positions do not leave gaps in
        // the vertical layout.
        for (ClientBattleActor actor : playerSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    String pokemonName = battlePokemon.getSpecies().getName();
                    String pokemonUUID = battlePokemon.getUuid().toString();
                    
                    // Check for Mega Evolution
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("player", pokemonName.toLowerCase());
                    
                    // Also check Pokemon form name/aspects for "mega" keyword
                    if (!isMegaEvolved) {
                        // Any of these three reflective probes, form name, properties form, or
                        // aspects, can mark a Mega when the name contains "mega". Failures are
                        // swallowed so that a missing method just means "not Mega".
                        try {
                            // Try the form name of the battle Pokemon
                            java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
                            Object form = getFormMethod.invoke(battlePokemon);
                            if (form != null) {
                                java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
                                String formName = (String) getNameMethod.invoke(form);
                                if (formName != null && formName.toLowerCase().contains("mega")) {
                                    isMegaEvolved = true;
                                }
                            }
                        } catch (Exception e) {
                            // Method doesn't exist or failed, try alternative
                        }
                        if (!isMegaEvolved) {
                            try {
                                // Try the form from the Pokemon properties
                                java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
                                Object props = getPropsMethod.invoke(battlePokemon);
                                if (props != null) {
                                    java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                                    Object formName = getFormMethod.invoke(props);
                                    if (formName != null) {
                                        String formStr = formName.toString();
                                        if (formStr.toLowerCase().contains("mega")) {
                                            isMegaEvolved = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Method doesn't exist or failed
                            }
                        }
                        // Also check aspects if available - look for any mega aspect
                        if (!isMegaEvolved) {
                            try {
                                java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
                                Object aspects = getAspectsMethod.invoke(battlePokemon);
                                if (aspects != null) {
                                    String aspectsStr = aspects.toString().toLowerCase();
                                    if (aspectsStr.contains("mega")) {
                                        isMegaEvolved = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Method doesn't exist or failed
                            }
                        }
                    }
                    
                    // Get the types to display (null for Stellar, empty for typeless)
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "player", pokemonUUID);
                    
                    // Calculate position (matching battle GUI layout)
                    int baseX = HORIZONTAL_INSET;
                    int baseY;
                    if (isCompact) {
                        int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, activePokemon, true);
                        // Target the face icon within the compact tile, 5 pixels further down
                        baseX = 2;
                        baseY = VERTICAL_INSET + (playerSlot * COMPACT_VERTICAL_SPACING) + actorYOffset + 5;
                    } else {
                        // For normal battles, position icon above the Pokemon
                        baseY = VERTICAL_INSET + (playerSlot * VERTICAL_SPACING) + VERTICAL_SPACING;
                    }
                    
                    // Check if Pokemon is terastallized
                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized("player", pokemonName);
                    
                    if (displayTypes == null) {
                        // Stellar type - render stellar icon
                        TypeTooltipData hovered = renderStellarType(gui, baseX, baseY, opacity, mouseX, mouseY);
                        // Only the first hovered icon in draw order feeds the tooltip, so a player
                        // icon takes precedence over an overlapping opponent icon.
                        if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        // If Mega, render mega icon next to the type icon
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, 1); // Single type for stellar
                        }
                    } else if (displayTypes.isEmpty() && isTypeless("player", pokemonName)) {
                        // Typeless - render typeless icon
                        TypeTooltipData hovered = renderTypelessIcon(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        // If Mega, render mega icon next to the typeless icon
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, 1); // Single type for typeless
                        }
                    } else {
                        // Stack vertically for compact battles, horizontally for normal battles
                        if (isCompact) {
                            TypeTooltipData hovered = renderTypesColumn(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                            if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        } else {
                            TypeTooltipData hovered = renderTypesRow(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                            if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        }
                        // If Mega, render mega icon next to the type icons
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, true, displayTypes.size());
                        }
                    }
                    
                    playerSlot++;
                }
            }
        }
        
        // Render opponent side type icons (right side)
        // First pass: count total Pokemon for vertical flip
        int totalOpponentPokemon = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    totalOpponentPokemon++;
                }
            }
        }
        
        int opponentSlot = 0;
        for (ClientBattleActor actor : opponentSide.getActors()) {
            for (ActiveClientBattlePokemon activePokemon : actor.getActivePokemon()) {
                ClientBattlePokemon battlePokemon = activePokemon.getBattlePokemon();
                if (battlePokemon != null) {
                    String pokemonName = battlePokemon.getSpecies().getName();
                    String pokemonUUID = battlePokemon.getUuid().toString();
                    
                    // Check for Mega Evolution
                    boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved("opponent", pokemonName.toLowerCase());
                    
                    // Also check Pokemon form name/aspects for "mega" keyword
                    if (!isMegaEvolved) {
                        try {
                            // Try the form name of the battle Pokemon
                            java.lang.reflect.Method getFormMethod = battlePokemon.getClass().getMethod("getForm");
                            Object form = getFormMethod.invoke(battlePokemon);
                            if (form != null) {
                                java.lang.reflect.Method getNameMethod = form.getClass().getMethod("getName");
                                String formName = (String) getNameMethod.invoke(form);
                                if (formName != null && formName.toLowerCase().contains("mega")) {
                                    isMegaEvolved = true;
                                }
                            }
                        } catch (Exception e) {
                            // Method doesn't exist or failed, try alternative
                        }
                        if (!isMegaEvolved) {
                            try {
                                // Try the form from the Pokemon properties
                                java.lang.reflect.Method getPropsMethod = battlePokemon.getClass().getMethod("getProperties");
                                Object props = getPropsMethod.invoke(battlePokemon);
                                if (props != null) {
                                    java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                                    Object formName = getFormMethod.invoke(props);
                                    if (formName != null) {
                                        String formStr = formName.toString();
                                        if (formStr.toLowerCase().contains("mega")) {
                                            isMegaEvolved = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Method doesn't exist or failed
                            }
                        }
                        // Also check aspects if available - look for any mega aspect
                        if (!isMegaEvolved) {
                            try {
                                java.lang.reflect.Method getAspectsMethod = battlePokemon.getClass().getMethod("getAspects");
                                Object aspects = getAspectsMethod.invoke(battlePokemon);
                                if (aspects != null) {
                                    String aspectsStr = aspects.toString().toLowerCase();
                                    if (aspectsStr.contains("mega")) {
                                        isMegaEvolved = true;
                                    }
                                }
                            } catch (Exception e) {
                                // Method doesn't exist or failed
                            }
                        }
                    }
                    
                    // Get the types to display (null for Stellar, empty for typeless)
                    List<ElementalType> displayTypes = getDisplayTypes(battlePokemon, pokemonName, "opponent", pokemonUUID);
                    
                    // Calculate position (matching battle GUI layout, rendered to the left)
                    int baseX;
                    int baseY;
                    if (isCompact) {
                        int actorYOffset = BattleSideHelper.getCompactActorVerticalOffset(battle, activePokemon, false);
                        // Use inverted slot index (reverse order) for vertical flip
                        int reversedSlot = (totalOpponentPokemon - opponentSlot - 1);
                        // Same layout as the player side, mirrored to the right edge
                        baseX = screenWidth - 12;
                        baseY = VERTICAL_INSET + (reversedSlot * COMPACT_VERTICAL_SPACING) + actorYOffset + 5;
                    } else {
                        // For normal battles, position icon above the Pokemon
                        baseX = screenWidth - 15;
                        baseY = VERTICAL_INSET + (opponentSlot * VERTICAL_SPACING) + VERTICAL_SPACING;
                    }
                    
                    // Check if Pokemon is terastallized
                    boolean isTerastallized = BattleMessageSubscriber.isTerastallized("opponent", pokemonName);
                    
                    // Debug: Check if Mega icon should be rendered
                    if (isMegaEvolved) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] OPPONENT Pokemon: {} - MEGA DETECTED!", pokemonName);
                    }
                    
                    if (displayTypes == null) {
                        // Stellar type - render stellar icon
                        TypeTooltipData hovered = renderStellarTypeReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        // If Mega, render mega icon next to the type icon
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, 1); // Single type for stellar
                        }
                    } else if (displayTypes.isEmpty() && isTypeless("opponent", pokemonName)) {
                        // Typeless - render typeless icon
                        TypeTooltipData hovered = renderTypelessIconReversed(gui, baseX, baseY, opacity, mouseX, mouseY);
                        if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        // If Mega, render mega icon next to the typeless icon
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, 1); // Single type for typeless
                        }
                    } else {
                        // Stack vertically for compact battles, horizontally for normal battles
                        if (isCompact) {
                            // Type order is the same as on the player side
                            TypeTooltipData hovered = renderTypesColumn(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                            if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        } else {
                            // Stack horizontally for singles, reversed order for opponent
                            TypeTooltipData hovered = renderTypesRowReversed(gui, displayTypes, baseX, baseY, opacity, isTerastallized, mouseX, mouseY);
                            if (hoveredTypeTooltip == null) hoveredTypeTooltip = hovered;
                        }
                        // If Mega, render mega icon next to the type icons
                        if (isMegaEvolved) {
                            renderMegaIcon(gui, baseX, baseY, opacity, false, displayTypes.size());
                        }
                    }
                    
                    opponentSlot++;
                }
            }
        }

        // A blank tooltip text is suppressed so that no empty tooltip box is drawn.
        if (hoveredTypeTooltip != null && !hoveredTypeTooltip.text.getString().isBlank()) {
            renderTypeTooltip(gui, mouseX, mouseY, hoveredTypeTooltip);
        }
    }
    
    /**
     * Get the types to display for a Pokemon.
     * Priority: Tera type > Soak > Transformed type > Reflect Type target > Mega types > Meloetta form > Randomizer types > Normal types
     * @param battlePokemon The battle Pokemon
     * @param pokemonName The Pokemon name
     * @return List of types to display (null for Stellar, empty list for Typeless)
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName) {
        return getDisplayTypes(battlePokemon, pokemonName, null, null);
    }
    
    /**
     * Get the types to display for a Pokemon with side information.
     * Priority: Tera type > Soak > Transformed type > Reflect Type target > Mega types > Meloetta form > Randomizer types > Normal types
     * @param battlePokemon The battle Pokemon
     * @param pokemonName The Pokemon name
     * @param side Optional side indicator ("player" or "opponent") for battle state lookups
     * @return List of types to display (null for Stellar, empty list for Typeless)
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side) {
        return getDisplayTypes(battlePokemon, pokemonName, side, null);
    }
    
    /**
     * Get the types to display for a Pokemon with side information.
     * Priority: Tera type > Soak > Transformed type > Reflect Type target > Mega types > Meloetta form > Randomizer types > Normal types
     * @param battlePokemon The battle Pokemon
     * @param pokemonName The Pokemon name
     * @param side Optional side indicator ("player" or "opponent") for battle state lookups
     * @param pokemonUUID Optional Pokemon UUID for Randomizer and entity lookup
     * @return List of types to display (null for Stellar, empty list for Typeless)
     */
    public static List<ElementalType> getDisplayTypes(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
        String cacheKey = buildDisplayTypesCacheKey(battlePokemon, pokemonName, side, pokemonUUID);
        long now = System.currentTimeMillis();
        if (cacheKey != null) {
            CachedDisplayTypes cached = DISPLAY_TYPES_CACHE.get(cacheKey);
            if (cached != null && cached.expiresAt >= now) {
                return cached.types;
            }
        }

        List<ElementalType> result = new ArrayList<>();
        
        // Check Tera type first (highest priority)
        String teraType = BattleMessageSubscriber.getTeraType(side, pokemonName);
        // Priority order here is Tera, Soak, transformed, Reflect Type, Mega, Meloetta, then base
        // types. Each earlier branch returns as soon as it yields a type, so later effects such as
        // Roost never apply to a Tera or Soak result.
        if (teraType != null && !teraType.isEmpty()) {
            // Check for Stellar
            if (teraType.equalsIgnoreCase("Stellar")) {
                // Null is the Stellar marker that renderTypeIcons checks before anything else. It
                // is returned uncached, and callers must not treat null as a failure.
                return null; // Null indicates Stellar type
            }
            
            // Convert tera type to ElementalType
            ElementalType teraElementType = stringToElementalType(teraType);
            // An unresolvable Tera name falls through to the other rules instead of returning an
            // empty list.
            if (teraElementType != null) {
                result.add(teraElementType);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }
        
        // Check if Pokemon is soaked (shown as Water type)
        if (BattleMessageSubscriber.isSoaked(side, pokemonName)) {
            ElementalType waterType = stringToElementalType("Water");
            if (waterType != null) {
                result.add(waterType);
                
                // Check if Pokemon also has Added Type - if so, add it too
                String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                if (addedType != null && !addedType.isEmpty()) {
                    ElementalType addType = stringToElementalType(addedType);
                    // An Added Type equal to Water is not added twice. An Added Type that fails to
                    // resolve is dropped without notice.
                    if (addType != null && !result.contains(addType)) {
                        result.add(addType);
                    }
                }
                
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }
        
        // Check if Pokemon has a transformed type, which replaces its normal types
        String transformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
        if (transformedType != null && !transformedType.isEmpty()) {
            // Convert transformed type to ElementalType
            ElementalType transformType = stringToElementalType(transformedType);
            if (transformType != null) {
                result.add(transformType);
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found transformed type {} for Pokemon '{}' side '{}'", 
                    transformedType, pokemonName, side);
                
                // Check if Pokemon also has Added Type - if so, add it too
                String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                if (addedType != null && !addedType.isEmpty()) {
                    ElementalType addType = stringToElementalType(addedType);
                    if (addType != null && !result.contains(addType)) {
                        result.add(addType);
                    }
                }
                
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }
        
        // Check if Pokemon has a pending Reflect Type target
        String reflectTarget = BattleMessageSubscriber.getReflectTypeTarget(pokemonName);
        if (reflectTarget != null && !reflectTarget.isEmpty()) {
            // Get the target's types
            List<ElementalType> targetTypes = getTargetTypes(reflectTarget);
            // getTargetTypes only reports the target's Added Type, so Reflect Type shows at most
            // one type here. An empty list falls through to the Mega and base lookups.
            if (targetTypes != null && !targetTypes.isEmpty()) {
                result.addAll(targetTypes);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }
        
        // Check if Pokemon is Mega Evolved - get mega evolution types
        boolean isMegaEvolved = BattleMessageSubscriber.isMegaEvolved(side, pokemonName != null ? pokemonName.toLowerCase() : "");
        String megaFormName = null;
        if (!isMegaEvolved) {
            // Also check Pokemon form name for "mega" keyword
            try {
                java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    java.lang.reflect.Method formNameMethod = form.getClass().getMethod("getName");
                    String formName = (String) formNameMethod.invoke(form);
                    if (formName != null && formName.toLowerCase().contains("mega")) {
                        isMegaEvolved = true;
                        megaFormName = formName;
                    }
                }
            } catch (Throwable e) {
                // Method doesn't exist or failed
            }
            if (!isMegaEvolved) {
                try {
                    // Try the form from the Pokemon properties
                    java.lang.reflect.Method getProps = battlePokemon.getClass().getMethod("getProperties");
                    Object props = getProps.invoke(battlePokemon);
                    if (props != null) {
                        java.lang.reflect.Method getFormMethod = props.getClass().getMethod("getForm");
                        Object formName = getFormMethod.invoke(props);
                        if (formName != null) {
                            String formStr = formName.toString();
                            if (formStr.toLowerCase().contains("mega")) {
                                isMegaEvolved = true;
                                megaFormName = formStr;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Method doesn't exist or failed
                }
            }
        }
        if (isMegaEvolved) {
            // First try to get types directly from the Pokemon entity in the world
            // This gets the types of the specific Pokemon instance (even if randomized)
            List<ElementalType> entityFormTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
            if (entityFormTypes != null && !entityFormTypes.isEmpty()) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} mega types from Pokemon entity for {} (UUID: {})", 
                    entityFormTypes.size(), pokemonName, pokemonUUID);
                
                // Apply Roost: if Roosted, remove Flying from the types
                if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                    for (ElementalType type : entityFormTypes) {
                        if (!type.getName().equalsIgnoreCase("flying")) {
                            result.add(type);
                        }
                    }
                    // If Roost leaves nothing, for example a pure Flying Mega, the display falls
                    // back to Normal, provided Normal resolves.
                    if (result.isEmpty()) {
                        ElementalType normalType = stringToElementalType("Normal");
                        if (normalType != null) result.add(normalType);
                    }
                } else {
                    result.addAll(entityFormTypes);
                }
                return cacheDisplayTypes(cacheKey, now, result);
            }
            
            // Fallback: try to get Mega form types from the form directly
            try {
                java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    // Get types from the form
                    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                result.add((ElementalType) type);
                            }
                        }
                    }
                    if (!result.isEmpty()) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} mega types from form for {} (form={})", 
                            result.size(), pokemonName, megaFormName);
                        
                        // Apply Roost: if Roosted, remove Flying from the types
                        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("Normal");
                                if (normalType != null) result.add(normalType);
                            }
                        }
                        
                        return cacheDisplayTypes(cacheKey, now, result);
                    }
                }
            } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", e.getMessage());
            }
            
            // Fallback: try to get mega types from message subscriber
            List<String> megaTypes = BattleMessageSubscriber.getMegaTypes(side, pokemonName);
            if (megaTypes != null && !megaTypes.isEmpty()) {
                for (String typeName : megaTypes) {
                    ElementalType megaType = stringToElementalType(typeName);
                    if (megaType != null) {
                        result.add(megaType);
                    }
                }
                if (!result.isEmpty()) {
                    // Apply Roost: if Roosted, remove Flying from the types
                    if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                        result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                        if (result.isEmpty()) {
                            ElementalType normalType = stringToElementalType("Normal");
                            if (normalType != null) result.add(normalType);
                        }
                    }
                    return cacheDisplayTypes(cacheKey, now, result);
                }
            }
            
            // Also try getting form types directly once more
            try {
                java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                result.add((ElementalType) type);
                            }
                        }
                    }
                    if (!result.isEmpty()) {
                        // Apply Roost: if Roosted, remove Flying from the types
                        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                            result.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                            if (result.isEmpty()) {
                                ElementalType normalType = stringToElementalType("Normal");
                                if (normalType != null) result.add(normalType);
                            }
                        }
                        return cacheDisplayTypes(cacheKey, now, result);
                    }
                }
            } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get mega form types: {}", e.getMessage());
            }
        }
        
        // Handle Meloetta forms
        String meloettaForm = BattleMessageSubscriber.getMeloettaForm(pokemonName);
        // A stored Meloetta form is used only when the name contains "meloetta". Any value other
        // than "pirouette" or "aria" falls through to the normal lookups.
        if (meloettaForm != null && pokemonName.toLowerCase().contains("meloetta")) {
            if (meloettaForm.equals("pirouette")) {
                // Pirouette form: Normal/Fighting
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType fightingType = stringToElementalType("Fighting");
                if (normalType != null) result.add(normalType);
                if (fightingType != null) result.add(fightingType);
                return cacheDisplayTypes(cacheKey, now, result);
            } else if (meloettaForm.equals("aria")) {
                // Aria form: Normal/Psychic
                ElementalType normalType = stringToElementalType("Normal");
                ElementalType psychicType = stringToElementalType("Psychic");
                if (normalType != null) result.add(normalType);
                if (psychicType != null) result.add(psychicType);
                return cacheDisplayTypes(cacheKey, now, result);
            }
        }
        
        List<ElementalType> baseTypes = new ArrayList<>();
        // First, try to get the types from the Randomizer mod
        if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
            try {
                // Check the Randomizer lookup matching the side of this Pokemon
                appendRandomizedTypes(baseTypes, pokemonName, pokemonUUID, side);

                // The showdown-id parse is a second chance, used only when the side-specific
                // randomizer query found nothing.
                if (baseTypes.isEmpty()) {
                    appendRandomizedTypesFromShowdownId(baseTypes, battlePokemon, pokemonName, pokemonUUID, side);
                }

                // An exception inside this block is logged and skipped, so the entity and form
                // lookups below still run.
                if (!baseTypes.isEmpty()) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} randomized types for {} (UUID: {}, side: {})", 
                        baseTypes.size(), pokemonName, pokemonUUID, side);

                // Apply Roost: if Roosted, remove Flying from the types
                if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
                    baseTypes.removeIf(type -> type.getName().equalsIgnoreCase("flying"));
                        if (baseTypes.isEmpty()) {
                        ElementalType normalType = stringToElementalType("Normal");
                        if (normalType != null) baseTypes.add(normalType);
                    }
                }
                    // Also handle Added Type
                    String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
                    if (addedType != null && !addedType.isEmpty()) {
                        ElementalType addType = stringToElementalType(addedType);
                        if (addType != null && !baseTypes.contains(addType)) {
                            baseTypes.add(addType);
                        }
                    }
                    result.addAll(baseTypes);
                    // This randomized-types return skips cacheDisplayTypes, so the list is mutable
                    // and uncached. The Reflection lookup runs again on every frame for these
                    // Pokemon.
                    return result;
                }
            } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to check randomizer types: {}", e.getMessage());
            }
        }
        
        // If not a randomized Pokemon, try to get types from the Pokemon entity in the world
        if (pokemonUUID != null && !pokemonUUID.isEmpty()) {
            List<ElementalType> entityTypes = getTypesFromPokemonEntity(pokemonUUID, pokemonName);
            if (entityTypes != null && !entityTypes.isEmpty()) {
                baseTypes.addAll(entityTypes);
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from Pokemon entity for {} (UUID: {})", 
                    baseTypes.size(), pokemonName, pokemonUUID);
            }
        }
        
        // If still no types, try to get types from the Pokemon's current form
        if (baseTypes.isEmpty()) {
        try {
                // First, try to get the specific form that matches the Pokemon's current form name
                java.lang.reflect.Method getProperties = battlePokemon.getClass().getMethod("getProperties");
                Object properties = getProperties.invoke(battlePokemon);
                if (properties != null) {
                    java.lang.reflect.Method getFormMethod = properties.getClass().getMethod("getForm");
                    Object formName = getFormMethod.invoke(properties);
                    
                    // Get the species to find the form by name
                    java.lang.reflect.Method getSpeciesMethod = battlePokemon.getClass().getMethod("getSpecies");
                    Object species = getSpeciesMethod.invoke(battlePokemon);
                    
                    // A null form name or species skips this lookup. The getForm(String) call is
                    // tried first, and iterating getForms() is used only when that method does not
                    // exist.
                    if (formName != null && species != null) {
                        String formNameStr = formName.toString();
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found form '{}' for {}", formNameStr, pokemonName);
                        
                        // Try to get the specific form by name from the species
                        try {
                            java.lang.reflect.Method getFormByName = species.getClass().getMethod("getForm", String.class);
                            Object form = getFormByName.invoke(species, formNameStr);
                            if (form != null) {
                                java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                                Object types = getTypes.invoke(form);
                                if (types instanceof Iterable) {
                                    for (Object type : (Iterable<?>) types) {
                                        if (type instanceof ElementalType) {
                                            baseTypes.add((ElementalType) type);
                                        }
                                    }
                                }
                                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species.getForm('{}') for {}", 
                                    baseTypes.size(), formNameStr, pokemonName);
                            }
                        } catch (NoSuchMethodException e) {
                            // If getForm(String) doesn't exist, try iterating through forms
                            try {
                                java.lang.reflect.Method getForms = species.getClass().getMethod("getForms");
                                Object forms = getForms.invoke(species);
                                if (forms instanceof Iterable) {
                                    for (Object form : (Iterable<?>) forms) {
                                        // Check if this form's name matches
                                        java.lang.reflect.Method getName = form.getClass().getMethod("getName");
                                        // A form whose getName() returns null throws here. The
                                        // outer catch then abandons the whole iteration rather
                                        // than skipping just that one form.
                                        String name = getName.invoke(form).toString();
                                        if (name.equalsIgnoreCase(formNameStr)) {
                                            java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                                            Object types = getTypes.invoke(form);
                                            if (types instanceof Iterable) {
                                                for (Object type : (Iterable<?>) types) {
                                                    if (type instanceof ElementalType) {
                                                        baseTypes.add((ElementalType) type);
                                                    }
                                                }
                                            }
                                            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from iterating forms for {}", 
                                                baseTypes.size(), pokemonName);
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable e2) {
                                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to iterate forms: {}", e2.getMessage());
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form from properties: {}", e.getMessage());
            }
        }
        
        // If no types found yet, try to get the underlying Pokemon and use its getForm() method
        if (baseTypes.isEmpty()) {
            Object pokemon = null;
            // These getter names are probed in order. The first one that exists and returns
            // non-null is used.
            String[] pokemonGetterMethods = {"getEffectedPokemon", "effectedPokemon", "getPokemon", "pokemon", "getOriginalPokemon"};
            for (String methodName : pokemonGetterMethods) {
                try {
                    java.lang.reflect.Method method = battlePokemon.getClass().getMethod(methodName);
                    pokemon = method.invoke(battlePokemon);
                    if (pokemon != null) {
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got Pokemon via {} for {}", methodName, pokemonName);
                        break;
                    }
                } catch (Throwable e2) {
                    // Try next method
                }
            }
            
            if (pokemon != null) {
                try {
                    java.lang.reflect.Method getForm = pokemon.getClass().getMethod("getForm");
                    Object form = getForm.invoke(pokemon);
                    if (form != null) {
                        java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                        Object types = getTypes.invoke(form);
                        if (types instanceof Iterable) {
                            for (Object type : (Iterable<?>) types) {
                                if (type instanceof ElementalType) {
                                    baseTypes.add((ElementalType) type);
                                }
                            }
                        }
                        CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from Pokemon.getForm().getTypes() for {}", 
                            baseTypes.size(), pokemonName);
                    }
                } catch (Throwable e2) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from Pokemon: {}", e2.getMessage());
                }
            }
        }
        
        // If still no types found, try to get form from the BattlePokemon directly
        if (baseTypes.isEmpty()) {
            try {
                java.lang.reflect.Method getForm = battlePokemon.getClass().getMethod("getForm");
                Object form = getForm.invoke(battlePokemon);
                if (form != null) {
                    java.lang.reflect.Method getTypes = form.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(form);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from battlePokemon.getForm() for {}", 
                    baseTypes.size(), pokemonName);
        } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get form types from battlePokemon: {}", e.getMessage());
            }
        }
        
        // If still no types, fall back to base species types
        if (baseTypes.isEmpty()) {
            try {
                java.lang.reflect.Method getSpecies = battlePokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(battlePokemon);
                if (species != null) {
                    java.lang.reflect.Method getTypes = species.getClass().getMethod("getTypes");
                    Object types = getTypes.invoke(species);
                    if (types instanceof Iterable) {
                        for (Object type : (Iterable<?>) types) {
                            if (type instanceof ElementalType) {
                                baseTypes.add((ElementalType) type);
                            }
                        }
                    }
                }
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Got {} types from species for {}", baseTypes.size(), pokemonName);
            } catch (Throwable e) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to get species types for {}: {}", pokemonName, e.getMessage());
            }
        }
        // Apply Roost: if Roosted, remove Flying from the base types
        if (BattleMessageSubscriber.isRoosted(side, pokemonName)) {
            // Remove Flying from the types
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("flying")) {
                    result.add(type);
                }
            }
            // If all types were Flying, replace with Normal
            if (result.isEmpty()) {
                ElementalType normalType = stringToElementalType("Normal");
                if (normalType != null) result.add(normalType);
            }
            // Also handle Added Type
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            // This Roost path and the Burned Up and Double Shocked paths below skip the cache and
            // return the mutable result list. Their state is therefore recomputed on every call.
            return result;
        }
        
        // Check if Pokemon has Burned Up - remove Fire (leaving it typeless if it was only Fire)
        if (BattleMessageSubscriber.hasBurnedUp(side, pokemonName)) {
            // Use a transformed type if one is known
            String burnUpTransformedType = BattleMessageSubscriber.getTransformedType(side, pokemonName);
            if (burnUpTransformedType != null && !burnUpTransformedType.isEmpty()) {
                ElementalType newType = stringToElementalType(burnUpTransformedType);
                if (newType != null) {
                    result.add(newType);
                }
            } else {
                // Keep every type except Fire
                for (ElementalType type : baseTypes) {
                    if (!type.getName().equalsIgnoreCase("fire")) {
                        result.add(type);
                    }
                }
            }
            // Also handle Added Type
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }
        
        // Check if Pokemon has Double Shocked - remove Electric (leaving it typeless if it was only Electric)
        if (BattleMessageSubscriber.hasDoubleShocked(side, pokemonName)) {
            for (ElementalType type : baseTypes) {
                if (!type.getName().equalsIgnoreCase("electric")) {
                    result.add(type);
                }
            }
            // Also handle Added Type
            String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
            if (addedType != null && !addedType.isEmpty()) {
                ElementalType addType = stringToElementalType(addedType);
                if (addType != null && !result.contains(addType)) {
                    result.add(addType);
                }
            }
            return result;
        }
        
        // Apply Added Type on top of the base types
        String addedType = BattleMessageSubscriber.getAddedType(side, pokemonName);
        if (addedType != null && !addedType.isEmpty()) {
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Adding {} type to {} - baseTypes size: {}, baseTypes: {}", 
                addedType, pokemonName, baseTypes.size(), baseTypes);
            // Add base types first
            result.addAll(baseTypes);
            // Add the added type
            ElementalType addType = stringToElementalType(addedType);
            if (addType != null && !result.contains(addType)) {
                result.add(addType);
            }
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Final types for {} with added type: {}", pokemonName, result);
            return cacheDisplayTypes(cacheKey, now, result);
        }
        
        return cacheDisplayTypes(cacheKey, now, baseTypes);
    }

    private static List<ElementalType> cacheDisplayTypes(String cacheKey, long now, List<ElementalType> types) {
        // List.copyOf throws on null elements. Every path adds only non-null ElementalType values,
        // so this holds as long as new paths keep to that rule.
        List<ElementalType> immutableTypes = List.copyOf(types);
        if (cacheKey != null) {
            DISPLAY_TYPES_CACHE.put(cacheKey, new CachedDisplayTypes(now + DISPLAY_TYPES_CACHE_TTL_MS, immutableTypes));
        }
        return immutableTypes;
    }

    private static String buildDisplayTypesCacheKey(Object battlePokemon, String pokemonName, String side, String pokemonUUID) {
        StringBuilder key = new StringBuilder();
        key.append(side != null ? side : "?").append('|');
        // The key falls back to the name when no UUID is given. Two same-named Pokemon on one side
        // would then share a cache entry for up to 75 ms.
        key.append(pokemonUUID != null && !pokemonUUID.isBlank()
            ? pokemonUUID
            : (pokemonName != null ? pokemonName : "unknown"));
        key.append('|');
        // The class name is part of the key, so lookups through the overloads that pass an
        // unrelated object do not reuse entries made for ClientBattlePokemon.
        key.append(battlePokemon != null ? battlePokemon.getClass().getName() : "no-battle-pokemon");
        return key.toString();
    }
    
    /**
     * Get the types that a target Pokemon would reflect (used for Reflect Type).
     * @param pokemonName The target Pokemon name
     * @return List of types, empty if none are known
     */
    private static List<ElementalType> getTargetTypes(String pokemonName) {
        // Only the Added Type is known for the target by name, so the result has zero or one
        // entries.
        List<ElementalType> result = new ArrayList<>();
        
        // Check if target has pending Added Type
        String addedType = BattleMessageSubscriber.getAddedType(pokemonName);
        if (addedType != null && !addedType.isEmpty()) {
            ElementalType addType = stringToElementalType(addedType);
            if (addType != null) {
                result.add(addType);
            }
        }
        
        return result;
    }

    private static void appendRandomizedTypes(List<ElementalType> baseTypes, String pokemonName, String pokemonUUID, String side) throws Exception {
        ensureRandomizerReflection();
        if (!RANDOMIZER_REFLECTION_AVAILABLE) {
            return;
        }

        // The opponent side tries stored PvP opponent types first, then wild types. The run-active
        // and random-types flags are never consulted for opponents.
        if ("opponent".equals(side)) {
            Boolean hasOpponentTypesStored = (Boolean) RANDOMIZER_HAS_OPPONENT_TYPES.invoke(null);
            if (Boolean.TRUE.equals(hasOpponentTypesStored)) {
                String[] opponentTypes = (String[]) RANDOMIZER_GET_OPPONENT_TYPES.invoke(null, pokemonUUID);
                if (opponentTypes != null && opponentTypes.length > 0) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found PvP opponent types for {} (UUID: {})", pokemonName, pokemonUUID);
                    appendTypeNames(baseTypes, opponentTypes);
                }
            }

            if (baseTypes.isEmpty()) {
                String[] wildTypes = (String[]) RANDOMIZER_GET_WILD_TYPES.invoke(null, pokemonUUID);
                if (wildTypes != null && wildTypes.length > 0) {
                    CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found wild types for {} (UUID: {})", pokemonName, pokemonUUID);
                    appendTypeNames(baseTypes, wildTypes);
                }
            }
            return;
        }

        // A null or unknown side gets no randomizer lookup at all. The single- and two-argument
        // getDisplayTypes overloads therefore never see player randomized types here.
        if (!"player".equals(side)) {
            return;
        }

        Boolean isRunActive = (Boolean) RANDOMIZER_IS_RUN_ACTIVE.invoke(null);
        Boolean isRandomTypes = (Boolean) RANDOMIZER_IS_RANDOM_TYPES.invoke(null);
        // Player types are read only while a run is active and random types are on. Either flag
        // being null or false skips the lookup.
        if (!Boolean.TRUE.equals(isRunActive) || !Boolean.TRUE.equals(isRandomTypes)) {
            return;
        }

        String[] playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_POKEMON.invoke(null, pokemonName, pokemonUUID);
        if (playerTypes == null || playerTypes.length == 0) {
            // Fall back to species-based assigned types
            if (RANDOMIZER_GET_TYPES_FOR_SPECIES != null) {
                playerTypes = (String[]) RANDOMIZER_GET_TYPES_FOR_SPECIES.invoke(null, pokemonName);
            }
        }
        if (playerTypes != null && playerTypes.length > 0) {
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found player's randomized types for {} (UUID: {}): {}", 
                pokemonName, pokemonUUID, Arrays.toString(playerTypes));
            appendTypeNames(baseTypes, playerTypes);
        }
    }

    private static void appendTypeNames(List<ElementalType> out, String[] names) {
        for (String typeName : names) {
            ElementalType type = stringToElementalType(typeName);
            if (type != null) out.add(type);
        }
    }

    /**
     * Reads randomized types from showdown ids that end in "rand" followed by one or two type ids.
     */
    private static void appendRandomizedTypesFromShowdownId(List<ElementalType> baseTypes, Object battlePokemon,
                                                             String pokemonName, String pokemonUUID, String side) {
        if (battlePokemon == null) return;

        LinkedHashSet<String> showdownIds = collectShowdownIdCandidates(battlePokemon);
        // Candidates are tried in insertion order: battle species, battle form, then properties
        // species and form. The first candidate that yields at least one resolvable type wins.
        // Duplicates collapse because a LinkedHashSet is used.
        for (String showdownId : showdownIds) {
            String[] randomizedTypes = parseRandomizerTypeSuffix(showdownId);
            if (randomizedTypes == null || randomizedTypes.length == 0) continue;

            appendTypeNames(baseTypes, randomizedTypes);
            if (!baseTypes.isEmpty()) {
                CobblemonBattleInfoClient.debug("[TypeIconRenderer] Parsed randomized showdown id '{}' for {} (UUID: {}, side: {}) -> {}",
                    showdownId, pokemonName, pokemonUUID, side, Arrays.toString(randomizedTypes));
                return;
            }
        }
    }

    private static LinkedHashSet<String> collectShowdownIdCandidates(Object battlePokemon) {
        LinkedHashSet<String> showdownIds = new LinkedHashSet<>();

        tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getSpecies");
        tryAddShowdownIdFromGetter(showdownIds, battlePokemon, "getForm");

        try {
            java.lang.reflect.Method getProperties = battlePokemon.getClass().getMethod("getProperties");
            Object properties = getProperties.invoke(battlePokemon);
            if (properties != null) {
                tryAddShowdownIdFromGetter(showdownIds, properties, "getSpecies");
                tryAddShowdownIdFromGetter(showdownIds, properties, "getForm");
            }
        } catch (Throwable ignored) {}

        return showdownIds;
    }

    private static void tryAddShowdownIdFromGetter(Set<String> showdownIds, Object source, String getterName) {
        if (source == null) return;
        try {
            java.lang.reflect.Method getter = source.getClass().getMethod(getterName);
            Object target = getter.invoke(source);
            String showdownId = extractNormalizedShowdownId(target);
            if (showdownId != null && !showdownId.isEmpty()) {
                showdownIds.add(showdownId);
            }
        } catch (Throwable ignored) {}
    }

    private static String extractNormalizedShowdownId(Object target) {
        if (target == null) return null;
        try {
            java.lang.reflect.Method showdownIdMethod = target.getClass().getMethod("showdownId");
            Object showdownId = showdownIdMethod.invoke(target);
            if (showdownId != null) {
                return normalizeShowdownId(showdownId.toString());
            }
        } catch (Throwable ignored) {}
        // If the target has no showdownId(), its toString() is normalized instead. This can add
        // extra candidates that only parse when they happen to contain "rand".
        return normalizeShowdownId(target.toString());
    }

    private static String normalizeShowdownId(String rawId) {
        if (rawId == null || rawId.isBlank()) return null;
        // Normalization keeps only a-z and 0-9. For example, "Pikachu-Rand Fire" becomes
        // "pikachurandfire".
        String normalized = rawId.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return normalized.isEmpty() ? null : normalized;
    }

    private static String[] parseRandomizerTypeSuffix(String showdownId) {
        if (showdownId == null || showdownId.isBlank()) return null;
        int randIndex = showdownId.lastIndexOf("rand");
        // "rand" must be followed by at least one character. For example, "pikachurandfireice"
        // gives randIndex 7, and the suffix "fireice" parses to {fire, ice}.
        if (randIndex < 0 || randIndex + 4 >= showdownId.length()) return null;
        String suffix = showdownId.substring(randIndex + 4);
        if (suffix.isBlank()) return null;

        // Matching takes the first listed id that is a prefix of the suffix, and it does not
        // backtrack within that id. This is why longer ids such as "electric" and "fighting" come
        // first. Reordering RANDOMIZER_TYPE_IDS can change how suffixes split.
        for (String firstType : RANDOMIZER_TYPE_IDS) {
            if (!suffix.startsWith(firstType)) continue;
            String remainder = suffix.substring(firstType.length());
            if (remainder.isEmpty()) {
                return new String[]{firstType};
            }
            for (String secondType : RANDOMIZER_TYPE_IDS) {
                // The second id must match the whole remainder. Trailing text after two ids, or a
                // third id, makes that first-type candidate fail.
                if (remainder.equals(secondType)) {
                    return new String[]{firstType, secondType};
                }
            }
        }
        return null;
    }
    
    private static void ensureRandomizerReflection() {
        // The lookup runs once per process. If the randomizer class is missing at the first call,
        // it is never retried, even if it becomes loadable later. The checked and available flags
        // are plain statics with no synchronization, so they assume render-thread-only use.
        if (RANDOMIZER_REFLECTION_CHECKED) return;
        RANDOMIZER_REFLECTION_CHECKED = true;
        try {
            Class<?> randomizerClientClass = Class.forName("cobblemon.randomizer.client.RandomizerClient");
            RANDOMIZER_HAS_OPPONENT_TYPES = randomizerClientClass.getMethod("hasOpponentPokemonTypes");
            RANDOMIZER_GET_OPPONENT_TYPES = randomizerClientClass.getMethod("getOpponentPokemonTypes", String.class);
            RANDOMIZER_GET_WILD_TYPES = randomizerClientClass.getMethod("getWildPokemonTypes", String.class);
            RANDOMIZER_IS_RUN_ACTIVE = randomizerClientClass.getMethod("isRunActive");
            RANDOMIZER_IS_RANDOM_TYPES = randomizerClientClass.getMethod("isRandomTypes");
            RANDOMIZER_GET_TYPES_FOR_POKEMON = randomizerClientClass.getMethod("getTypesForPokemon", String.class, String.class);
            // getTypesForSpecies is optional and may stay null. appendRandomizedTypes null-checks
            // it before use, while the required methods are assumed present once
            // RANDOMIZER_REFLECTION_AVAILABLE is true.
            try {
                // Optional method
                RANDOMIZER_GET_TYPES_FOR_SPECIES = randomizerClientClass.getMethod("getTypesForSpecies", String.class);
            } catch (NoSuchMethodException ignored) {
                RANDOMIZER_GET_TYPES_FOR_SPECIES = null;
            }
            RANDOMIZER_REFLECTION_AVAILABLE = true;
        } catch (Throwable ignored) {
            RANDOMIZER_REFLECTION_AVAILABLE = false;
        }
    }

    private static void ensureElementalTypesReflection() {
        if (ELEMENTAL_TYPES_REFLECTION_CHECKED) return;
        ELEMENTAL_TYPES_REFLECTION_CHECKED = true;
        try {
            Class<?> elementalTypesClass = Class.forName("com.cobblemon.mod.common.api.types.ElementalTypes");
            ELEMENTAL_TYPES_GET_METHOD = elementalTypesClass.getMethod("get", String.class);
            ELEMENTAL_TYPES_REFLECTION_AVAILABLE = true;
        } catch (Throwable ignored) {
            ELEMENTAL_TYPES_REFLECTION_AVAILABLE = false;
        }
    }
    
    /**
     * Convert string type name to ElementalType.
     * @param typeName The type name as a string
     * @return ElementalType or null if not found
     */
    public static ElementalType stringToElementalType(String typeName) {
        if (typeName == null || typeName.isEmpty()) {
            return null;
        }
        
        try {
            // Look up the type by name via ElementalTypes.get()
            ensureElementalTypesReflection();
            // If the ElementalTypes lookup cannot be reflected, every string-based type becomes
            // null. The Tera, Soak, Meloetta and Added Type branches then fall through or add
            // nothing.
            if (!ELEMENTAL_TYPES_REFLECTION_AVAILABLE || ELEMENTAL_TYPES_GET_METHOD == null) {
                return null;
            }
            // Type names are lowercased with Locale.ROOT before ElementalTypes.get, so "Water" and
            // "WATER" resolve alike. An unknown name returns null rather than throwing.
            Object result = ELEMENTAL_TYPES_GET_METHOD.invoke(null, typeName.toLowerCase(java.util.Locale.ROOT));
            if (result instanceof ElementalType) {
                return (ElementalType) result;
            }
        } catch (Throwable e) {
            CobblemonBattleInfoClient.debug("Could not resolve type: {}", typeName);
        }
        
        return null;
    }
    
    /**
     * Gets the Pokemon's types directly from the Pokemon entity in the world.
     * This retrieves the types that the Pokemon actually has (which includes randomized types).
     * 
     * @param pokemonUUID The UUID of the Pokemon
     * @param pokemonName The Pokemon's name (for logging)
     * @return List of ElementalType objects, or null if the Pokemon entity is not found
     */
    private static List<ElementalType> getTypesFromPokemonEntity(String pokemonUUID, String pokemonName) {
        if (pokemonUUID == null || pokemonUUID.isEmpty()) {
            return null;
        }
        
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) {
                return null;
            }
            
            // Parse the UUID
            UUID targetUUID = UUID.fromString(pokemonUUID);
            
            // Search for the Pokemon entity by UUID
            for (class_1297 entity : mc.field_1687.method_18112()) {
                // Entities are filtered by class-name substring before the reflective calls, to
                // avoid probing every world entity.
                if (entity == null || !entity.getClass().getName().contains("PokemonEntity")) {
                    continue;
                }
                
                try {
                    // Get the Pokemon from the entity
                    java.lang.reflect.Method getPokemonMethod = entity.getClass().getMethod("getPokemon");
                    Object pokemon = getPokemonMethod.invoke(entity);
                    if (pokemon == null) {
                        continue;
                    }
                    
                    // Check if the UUID matches
                    java.lang.reflect.Method getUuidMethod = pokemon.getClass().getMethod("getUuid");
                    UUID pokemonEntityUUID = (UUID) getUuidMethod.invoke(pokemon);
                    
                    // Only the first entity whose UUID matches is used. A matching entity with no
                    // resolvable types keeps the scan going and may end with null.
                    if (pokemonEntityUUID != null && pokemonEntityUUID.equals(targetUUID)) {
                        // Found the matching Pokemon entity - read its types directly
                        List<ElementalType> result = new ArrayList<>();
                        
                        // Get primary type
                        java.lang.reflect.Method getPrimaryTypeMethod = pokemon.getClass().getMethod("getPrimaryType");
                        Object primaryType = getPrimaryTypeMethod.invoke(pokemon);
                        if (primaryType instanceof ElementalType) {
                            result.add((ElementalType) primaryType);
                        }
                        
                        // Get secondary type
                        java.lang.reflect.Method getSecondaryTypeMethod = pokemon.getClass().getMethod("getSecondaryType");
                        Object secondaryType = getSecondaryTypeMethod.invoke(pokemon);
                        if (secondaryType instanceof ElementalType) {
                            result.add((ElementalType) secondaryType);
                        }
                        
                        if (!result.isEmpty()) {
                            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Found Pokemon entity {} with UUID {}, got {} types from Pokemon object (may be randomized)", 
                                pokemonName, pokemonUUID, result.size());
                            return result;
                        }
                    }
                } catch (Throwable e) {
                    // Entity doesn't have the expected methods, skip it
                }
            }
        } catch (Throwable e) {
            CobblemonBattleInfoClient.debug("[TypeIconRenderer] Failed to find Pokemon entity for {}: {}", pokemonName, e.getMessage());
        }
        
        return null;
    }

    /**
     * Render type icons side by side, left to right.
     * Used for singles battles; tera sprites are larger.
     */
    private static TypeTooltipData renderTypesRow(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        int offsetX = 0;
        TypeTooltipData hoveredType = null;
        // Blend and shader alpha are set for the whole row and reset to opaque at the end. An
        // exception mid-loop leaves the alpha tinted until the next reset.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        
        // Use larger size when terastallized
        int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;
        
        for (ElementalType type : types) {
            int iconX = x + offsetX;
            
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                // Use Mega Showdown's tera type sprites (32x32) for Terastallized
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                // Mega Showdown's tera sprites are 32x32 single images drawn whole. The icon path
                // is derived from the lowercased type name.
                gui.method_25293(teraIcon, iconX, y, iconSize, iconSize, 0, 0, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // Use default type icons (36x36)
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, iconX, y, iconSize, iconSize, textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }
            if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetX += iconSize + ICON_SPACING;
        }
        
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        return hoveredType;
    }
    
    /**
     * Render type icons stacked vertically (one below the other).
     * Used for compact battle formats (doubles/multis).
     */
    private static TypeTooltipData renderTypesColumn(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        int offsetY = 0;
        TypeTooltipData hoveredType = null;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        
        // Use 10x10 for vertical stacking (smaller than 14x14) to avoid overlap
        int iconSize = 10;
        int spacing = ICON_SPACING; // Default spacing for vertical stacking
        
        for (ElementalType type : types) {
            int iconY = y + offsetY;
            
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                // Use Mega Showdown's tera type sprites (32x32) for Terastallized
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, x, iconY, iconSize, iconSize, 0, 0, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // Use default type icons (36x36)
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, x, iconY, iconSize, iconSize, textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }
            if (hoveredType == null && isMouseOver(mouseX, mouseY, x, iconY, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetY += iconSize + spacing;
        }
        
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        return hoveredType;
    }
    
    /**
     * Render type icons with reversed order (for opponent side), drawn leftwards from x.
     */
    private static TypeTooltipData renderTypesRowReversed(class_332 gui, List<ElementalType> types, int x, int y, float opacity, boolean isTerastallized, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        
        TypeTooltipData hoveredType = null;
        // Use larger size when terastallized
        int iconSize = isTerastallized ? TERA_DISPLAY_SIZE : DISPLAY_SIZE;
        int offsetX = 0;
        // Iterating from the end while moving left keeps the first type leftmost. For example, at
        // x=300 with a size of 14, the last type goes at 286 and the first at 271.
        for (int i = types.size() - 1; i >= 0; i--) {
            ElementalType type = types.get(i);
            int iconX = x - iconSize - offsetX;
            
            if (isTerastallized && MEGA_SHOWDOWN_LOADED) {
                // Use Mega Showdown's tera type sprites (32x32) for Terastallized
                String typeName = type.getName().toLowerCase();
                class_2960 teraIcon = class_2960.method_60654(MEGA_SHOWDOWN_TERA_PATH + typeName + ".png");
                gui.method_25293(teraIcon, iconX, y, iconSize, iconSize, 0, 0, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
            } else {
                // Use default type icons (36x36)
                int textureX = type.getTextureXMultiplier() * ICON_WIDTH;
                gui.method_25293(TYPE_SPRITE_SHEET, iconX, y, iconSize, iconSize, textureX, 0, ICON_WIDTH, ICON_HEIGHT, SPRITE_SHEET_WIDTH, SPRITE_SHEET_HEIGHT);
            }
            if (hoveredType == null && isMouseOver(mouseX, mouseY, iconX, y, iconSize, iconSize)) {
                hoveredType = getTypeTooltipData(type);
            }
            offsetX += iconSize + ICON_SPACING;
        }
        
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        return hoveredType;
    }
    
    /**
     * Render the stellar tera type icon.
     */
    private static TypeTooltipData renderStellarType(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        // Use Mega Showdown's stellar tera sprite (larger size)
        class_2960 stellarIcon = class_2960.method_60654("mega_showdown:textures/gui/summary/tera_types/stellar.png");
        gui.method_25293(stellarIcon, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE, 0, 0, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE, TERA_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (isMouseOver(mouseX, mouseY, x, y, TERA_DISPLAY_SIZE, TERA_DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Stellar"), STELLAR_TOOLTIP_BORDER);
        }
        return null;
    }
    
    /**
     * Render stellar type icon reversed (for opponent side).
     */
    private static TypeTooltipData renderStellarTypeReversed(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        // The x value is the right edge. Shifting by the tera size keeps the stellar icon ending
        // at x.
        return renderStellarType(gui, x - TERA_DISPLAY_SIZE, y, opacity, mouseX, mouseY);
    }
    
    /**
     * Check if a Pokemon is typeless (Burned Up or Double Shocked).
     * @param side The side indicator ("player" or "opponent")
     * @param pokemonName The Pokemon name
     * @return true if the Pokemon is typeless (???)
     */
    private static boolean isTypeless(String side, String pokemonName) {
        return BattleMessageSubscriber.hasBurnedUp(side, pokemonName) || BattleMessageSubscriber.hasDoubleShocked(side, pokemonName);
    }
    
    /**
     * Render typeless icon (???).
     */
    private static TypeTooltipData renderTypelessIcon(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        gui.method_25293(TYPELESS_ICON, x, y, DISPLAY_SIZE, DISPLAY_SIZE, 0, 0, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (isMouseOver(mouseX, mouseY, x, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Typeless"), TYPELESS_TOOLTIP_BORDER);
        }
        return null;
    }
    
    /**
     * Render typeless icon reversed (for opponent side).
     */
    private static TypeTooltipData renderTypelessIconReversed(class_332 gui, int x, int y, float opacity, int mouseX, int mouseY) {
        int iconX = x - DISPLAY_SIZE;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        gui.method_25293(TYPELESS_ICON, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE, 0, 0, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE, TYPELESS_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (isMouseOver(mouseX, mouseY, iconX, y, DISPLAY_SIZE, DISPLAY_SIZE)) {
            return new TypeTooltipData(class_2561.method_43470("Typeless"), TYPELESS_TOOLTIP_BORDER);
        }
        return null;
    }
    
    /**
     * Render the Mega Evolution icon next to the type icons.
     * The icon is scaled to 8x8 from the 64x64 texture.
     * 
     * @param gui The GUI graphics context
     * @param x The base X position of the type icons
     * @param y The base Y position of the type icons
     * @param opacity The opacity to apply
     * @param isPlayerSide True for player side (left), false for opponent side (right)
     * @param typeCount Number of types: 1 for single type/stellar/typeless, 2 for dual type
     */
    private static void renderMegaIcon(class_332 gui, int x, int y, float opacity, boolean isPlayerSide, int typeCount) {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        
        // Calculate the width of the type icons (accounting for spacing)
        int typeIconsWidth = (typeCount * DISPLAY_SIZE) + ((typeCount - 1) * ICON_SPACING);
        
        // The texture is 64x64 but we scale it down to 8x8 for display
        final int iconSize = MEGA_ICON_DISPLAY_SIZE; // 8 pixels
        
        int iconY = y + 3;
        
        int iconX;
        if (isPlayerSide) {
            // For player left side: start left of the type icons
            iconX = x - iconSize - 2;
            // Single type: shift right by 14 and up by 15 pixels
            if (typeCount == 1) {
                iconX += 14;
                iconY -= 15;
            }
            // If two types are present, use adjustable offset
            else if (typeCount == 2) {
                iconX += MEGA_ICON_OFFSET_X_PLAYER;
                iconY += MEGA_ICON_OFFSET_Y_PLAYER;
            }
        } else {
            // For opponent right side: type icons extend from x leftwards to x - typeIconsWidth,
            // so start left of them and apply the opponent offsets
            iconX = x - typeIconsWidth - iconSize - 2;
            // If only one type is present, apply custom offset for single type
            if (typeCount == 1) {
                iconX += MEGA_ICON_OFFSET_X_OPPONENT_SINGLE;
                iconY += MEGA_ICON_OFFSET_Y_OPPONENT_SINGLE;
            }
            // If two types are present, use the double type offset
            else if (typeCount == 2) {
                iconX += MEGA_ICON_OFFSET_X_OPPONENT;
                iconY += MEGA_ICON_OFFSET_Y_OPPONENT;
            }
        }
        
        // Draw the icon scaled from the 64x64 texture region to 8x8
        gui.method_25293(MEGA_ICON, iconX, iconY, iconSize, iconSize, 0, 0, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE, MEGA_ICON_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
    
    private static boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        // The bounds are inclusive on both ends, so the hover area is one pixel larger than the
        // icon in each direction.
        return mouseX >= x && mouseX <= x + width
            && mouseY >= y && mouseY <= y + height;
    }

    private static TypeTooltipData getTypeTooltipData(ElementalType type) {
        if (type == null) {
            return null;
        }

        class_2561 tooltipText = null;
        try {
            class_2561 displayName = type.getDisplayName();
            if (displayName != null) {
                String localized = displayName.getString();
                if (localized != null && !localized.isBlank()) {
                    tooltipText = displayName;
                }
            }
        } catch (Throwable ignored) {}

        if (tooltipText == null) {
            String fallback = type.getName();
            if (fallback == null || fallback.isBlank()) {
                return null;
            }
            // Used only when the display name is missing or blank. For example, "fire" becomes
            // "Fire". A one-character name still works because substring(1) yields "".
            fallback = fallback.substring(0, 1).toUpperCase(Locale.ROOT) + fallback.substring(1).toLowerCase(Locale.ROOT);
            tooltipText = class_2561.method_43470(fallback);
        }

        int borderColor = normalizeTooltipBorderColor(type.getHue());
        return new TypeTooltipData(tooltipText, borderColor);
    }

    private static int normalizeTooltipBorderColor(int color) {
        // A hue with no alpha byte would give an invisible border. It is made fully opaque while
        // keeping the RGB, for example 0x3399FF becomes 0xFF3399FF.
        if ((color & 0xFF000000) == 0) {
            return 0xFF000000 | (color & 0xFFFFFF);
        }
        return color;
    }

    private static void renderTypeTooltip(class_332 gui, int mouseX, int mouseY, TypeTooltipData tooltipData) {
        gui.method_51448().method_22903(); // pushMatrix (equivalent to pose().pushPose())
        // The large z translation lifts the tooltip above the battle HUD drawn in this frame. It
        // is paired with the pop below so later drawing keeps the original pose.
        gui.method_51448().method_46416(0.0F, 0.0F, 5000.0F); // translate
        CustomTooltipRenderer.renderCompactCenteredTooltip(gui, tooltipData.text, mouseX, mouseY, tooltipData.borderColor);
        gui.method_51448().method_22909(); // popMatrix (equivalent to pose().popPose())
    }
}
