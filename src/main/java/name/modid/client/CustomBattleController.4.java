package name.modid.client;

import name.modid.CobblemonBattleInfoClient;

public class CustomBattleController {

	// Track currently selected button index
	private static int selectedButton = 0;

	// Track which selection screen we're on
	private static String currentSelectionType = "none";
	private static String lastActionSelectionClassName = "";

	// Maximum buttons for current selection
	private static int maxButtons = 4;

	// Track how many tiles are actual move tiles
	private static int numMoveTiles = 4;

	// Column count for target grid navigation
	private static int targetGridColumns = 2;

	// Cached battle tiles, reused for a short time while the screen and selection stay the same
	private static Object[] cachedTiles = null;
	private static net.minecraft.class_437 cachedScreen = null;
	private static Object cachedActionSelection = null;
	private static long cachedTilesExpiresAt = 0L;


	private static void drawFallbackHighlight(net.minecraft.class_332 graphics, net.minecraft.class_437 gui) {
		try {
			// Try to get the actual constants from the class
			int OPTION_ROOT_X = 6;
			// These defaults are used for any constant whose reflective read fails. Reads run in
			// order, so a failure part way keeps the values already read.
			int OPTION_VERTICAL_OFFSET = 101;
			int OPTION_HORIZONTAL_SPACING = 3;
			int OPTION_VERTICAL_SPACING = 3;
			int TILE_WIDTH = 139;  // BattleOptionTile.OPTION_WIDTH
			int TILE_HEIGHT = 39;  // BattleOptionTile.OPTION_HEIGHT

			try {
				// Use reflection to get positioning constants from BattleGUI class
				Class<?> battleGUIClass = gui.getClass();

				java.lang.reflect.Field rootXField = battleGUIClass.getDeclaredField("OPTION_ROOT_X");
				rootXField.setAccessible(true);
				// get(null) reads a static field. A non-static or non-int field throws, and the
				// rest of this block then keeps its defaults.
				OPTION_ROOT_X = (int) rootXField.get(null);

				java.lang.reflect.Field vertOffsetField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_OFFSET");
				vertOffsetField.setAccessible(true);
				OPTION_VERTICAL_OFFSET = (int) vertOffsetField.get(null);

				java.lang.reflect.Field hSpacingField = battleGUIClass.getDeclaredField("OPTION_HORIZONTAL_SPACING");
				hSpacingField.setAccessible(true);
				OPTION_HORIZONTAL_SPACING = (int) hSpacingField.get(null);

				java.lang.reflect.Field vSpacingField = battleGUIClass.getDeclaredField("OPTION_VERTICAL_SPACING");
				vSpacingField.setAccessible(true);
				OPTION_VERTICAL_SPACING = (int) vSpacingField.get(null);
			} catch (Throwable ignored) {
				// Use defaults if reflection fails
			}

			try {
				// Try to read BattleOptionTile dimensions
				Class<?> tileClass = Class.forName("com.cobblemon.mod.common.client.gui.battle.widgets.BattleOptionTile");

				java.lang.reflect.Field widthField = tileClass.getDeclaredField("OPTION_WIDTH");
				widthField.setAccessible(true);
				TILE_WIDTH = (int) widthField.get(null);

				java.lang.reflect.Field heightField = tileClass.getDeclaredField("OPTION_HEIGHT");
				heightField.setAccessible(true);
				TILE_HEIGHT = (int) heightField.get(null);
			} catch (Throwable ignored) {
				// Use defaults if reflection fails
			}

			int screenHeight = net.minecraft.class_310.method_1551().method_22683().method_4502();

			// Map linear index to 2x2 grid position
			int row = selectedButton / 2;  // 0 for top, 1 for bottom
			// This assumes a 2x2 grid. Any index of 4 or more gives row 2 or more and is drawn as
			// the top row.
			int col = selectedButton % 2;  // 0 for left, 1 for right

			// Calculate Y position - bottom row tiles are anchored near the bottom of screen
			int bottomRowBottom = screenHeight - 10;
			int y;
			// Example with the value from line 79 as 240 and the defaults: bottom row y = 230 - 39
			// = 191, top row y = 230 - 39 - 3 - 39 = 149. Right column x = 6 + 142 = 148.
			if (row == 1) {
				// Bottom row
				y = bottomRowBottom - TILE_HEIGHT;
			} else {
				// Top row
				y = bottomRowBottom - TILE_HEIGHT - OPTION_VERTICAL_SPACING - TILE_HEIGHT;
			}

			// Calculate X position based on column
			int x = OPTION_ROOT_X + col * (TILE_WIDTH + OPTION_HORIZONTAL_SPACING);

			// Draw a 1-pixel white border one pixel outside the tile
			int color = 0xFFFFFFFF; // WHITE

			// Top border
			graphics.method_25294(x - 2, y - 2,
					x + TILE_WIDTH + 2, y - 1, color);
			// Bottom border
			graphics.method_25294(x - 2, y + TILE_HEIGHT + 1,
					x + TILE_WIDTH + 2, y + TILE_HEIGHT + 2, color);
			// Left border
			graphics.method_25294(x - 2, y - 1,
					x - 1, y + TILE_HEIGHT + 1, color);
			// Right border
			graphics.method_25294(x + TILE_WIDTH + 1, y - 1,
					x + TILE_WIDTH + 2, y + TILE_HEIGHT + 1, color);

		} catch (Throwable t) {
			// Silently fail
		}
	}

	private static Object[] findBattleOptionTiles(net.minecraft.class_437 gui) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();

		try {
			Object actionSelection = getActionSelection(gui);
			if (actionSelection == null) {
				// An empty name makes the next selection found count as changed.
				lastActionSelectionClassName = "";
				clearTileCaches();
				return null;
			}

			long now = System.currentTimeMillis();
			// The cache is reused only for the same screen object and the same selection object,
			// with a non-empty array, for up to 50 ms. A hit skips the type detection and the
			// selectedButton clamps below.
			if (gui == cachedScreen
					&& actionSelection == cachedActionSelection
					&& cachedTiles != null
					&& cachedTiles.length > 0
					&& cachedTilesExpiresAt >= now) {
				return cachedTiles;
			}

			String selectionClassName = actionSelection.getClass().getName();
			// This compares class names, not instances, so a new selection object of the same
			// class does not count as changed. It is only used to reset the target cursor.
			boolean selectionChanged = !selectionClassName.equals(lastActionSelectionClassName);

			// Checks use substring matching and the first match wins, so the order of these
			// branches decides the type for a class name matching more than one.
			if (selectionClassName.contains("GeneralActionSelection")) {
				currentSelectionType = "general";
				tiles = getTilesFromSelection(actionSelection, "getTiles");
				maxButtons = 4;
			} else if (selectionClassName.contains("MoveSelection")) {
				currentSelectionType = "moves";
				tiles = getTilesFromSelection(actionSelection, "getMoveTiles");
				if (tiles.isEmpty()) {
					tiles = getTilesFromSelection(actionSelection, "getBaseTiles");
				}

				// numMoveTiles is taken before the back and gimmick buttons are appended, so
				// indices 0..numMoveTiles-1 are moves, then the back button, then gimmicks. It is
				// recomputed after sorting because null entries are dropped there.
				numMoveTiles = tiles.size();

				if (!tiles.isEmpty()) {
					Object[] sorted = sortTilesByPosition(tiles);
					tiles.clear();
					for (Object t : sorted) {
						if (t != null) {
							tiles.add(t);
						}
					}
					numMoveTiles = tiles.size();
				}

				Object backButton = getBackButton(actionSelection);
				if (backButton != null) {
					tiles.add(backButton);
				}

				java.util.List<Object> gimmickButtons = getAllGimmickButtons(actionSelection);
				for (Object b : gimmickButtons) {
					tiles.add(b);
				}

				maxButtons = tiles.size();
			} else if (selectionClassName.contains("SwitchPokemonSelection")) {
				currentSelectionType = "switch";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				Object backButton = getBackButton(actionSelection);
				if (backButton != null) {
					tiles.add(backButton);
				}

				maxButtons = tiles.size();
				refreshPartyPPData();
			} else if (selectionClassName.contains("TargetSelection")) {
				currentSelectionType = "target";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				if (tiles.isEmpty()) {
					tiles = findTilesInFields(actionSelection);
				}

				maxButtons = tiles.size();
			} else {
				currentSelectionType = "unknown";
				tiles = getTilesFromSelection(actionSelection, "getTiles");

				if (tiles.isEmpty()) {
					tiles = findTilesInFields(actionSelection);
				}

				maxButtons = tiles.size();
			}

			// With zero buttons selectedButton is left as it is, so it can stay out of range until
			// tiles appear again.
			if (selectedButton >= maxButtons && maxButtons > 0) {
				selectedButton = 0;
			}

			if (!tiles.isEmpty()) {
				Object[] result;
				if (currentSelectionType.equals("general")) {
					result = sortTilesByPosition(tiles);
				} else if (currentSelectionType.equals("target")) {
					result = sortTilesTopToBottomLeftToRight(tiles);
				} else {
					// Move and switch lists keep insertion order here. The moves were already
					// sorted above, and the back and gimmick buttons must stay after them.
					result = tiles.toArray();
				}

				if (currentSelectionType.equals("target")) {
					targetGridColumns = calculateTargetGridColumns(result);

					if (selectionChanged) {
						selectedButton = 0;
					}
				}

				if (selectedButton >= result.length && result.length > 0) {
					selectedButton = 0;
				}

				cachedTiles = result;
				cachedScreen = gui;
				cachedActionSelection = actionSelection;
				// The cache lives 50 ms, so tile lists re-read by reflection at most once per
				// window while nothing changes.
				cachedTilesExpiresAt = now + 50L;
				rebuildTileSnapshotCache(result);
				lastActionSelectionClassName = selectionClassName;
				return result;
			}

			lastActionSelectionClassName = selectionClassName;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding tiles: {}", t.getMessage());
		}

		// This is reached when the tile list is empty or an exception was thrown. The caches are
		// cleared and null is returned in both cases.
		clearTileCaches();
		return null;
	}


	private static Object getActionSelection(net.minecraft.class_437 gui) {
		try {
			// getMethod finds only public methods. If the method exists but throws, the outer
			// catch returns null without trying the field scan.
			java.lang.reflect.Method getSelectionMethod =
					gui.getClass().getMethod("getCurrentActionSelection");
			return getSelectionMethod.invoke(gui);
		} catch (NoSuchMethodException e) {
			Class<?> currentClass = gui.getClass();
			while (currentClass != null && currentClass != Object.class) {
				// Superclasses are walked too. The first field whose name contains "action" or
				// "selection" and whose value's class name contains "ActionSelection" is used.
				for (java.lang.reflect.Field f : currentClass.getDeclaredFields()) {
					String fieldName = f.getName().toLowerCase();
					if (fieldName.contains("action") || fieldName.contains("selection")) {
						try {
							f.setAccessible(true);
							Object value = f.get(gui);
							if (value != null && value.getClass().getName().contains("ActionSelection")) {
								return value;
							}
						} catch (Throwable t) {
							// Skip fields we can't access
						}
					}
				}
				currentClass = currentClass.getSuperclass();
			}
		} catch (Throwable t) {
			// Method exists but failed
		}
		return null;
	}


	/**
	 * This never returns null. A missing method, a non-List result or a failing call all give an
	 * empty list, and null elements are skipped.
	 */
	private static java.util.List<Object> getTilesFromSelection(Object actionSelection, String methodName) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();
		try {
			java.lang.reflect.Method getTilesMethod = actionSelection.getClass().getMethod(methodName);
			Object tilesObj = getTilesMethod.invoke(actionSelection);
			if (tilesObj instanceof java.util.List<?> tilesList) {
				for (Object t : tilesList) {
					if (t != null) {
						tiles.add(t);
					}
				}
			}
		} catch (NoSuchMethodException e) {
		} catch (Throwable t) {
		}
		return tiles;
	}


	private static java.util.List<Object> findTilesInFields(Object actionSelection) {
		java.util.List<Object> tiles = new java.util.ArrayList<>();
		try {
			// Only fields declared on the concrete class are scanned. The first List field
			// yielding any element with "Tile" in its class name is returned alone.
			for (java.lang.reflect.Field f : actionSelection.getClass().getDeclaredFields()) {
				if (f.getName().toLowerCase().contains("tile") || f.getType().getName().contains("List")) {
					try {
						f.setAccessible(true);
						Object value = f.get(actionSelection);
						if (value instanceof java.util.List<?> tilesList) {
							for (Object t : tilesList) {
								if (t != null && t.getClass().getName().contains("Tile")) {
									tiles.add(t);
								}
							}
							if (!tiles.isEmpty()) {
								return tiles;
							}
						}
					} catch (Throwable t2) {
					}
				}
			}
		} catch (Throwable t) {
		}
		return tiles;
	}


	private static Object getBackButton(Object actionSelection) {
		try {
			java.lang.reflect.Method getBackButtonMethod =
					actionSelection.getClass().getMethod("getBackButton");
			// This may return null. The field lookup is tried only when the method is absent, not
			// when the call fails.
			return getBackButtonMethod.invoke(actionSelection);
		} catch (NoSuchMethodException e) {
			try {
				java.lang.reflect.Field backButtonField =
						actionSelection.getClass().getDeclaredField("backButton");
				backButtonField.setAccessible(true);
				return backButtonField.get(actionSelection);
			} catch (Throwable t) {
			}
		} catch (Throwable t) {
		}
		return null;
	}


	/**
	 * Lookups run in this priority order. An empty getGimmickButtons list falls through to the
	 * next lookup, but a call that throws ends the search through the outer catch with null.
	 */
	private static Object getGimmickButton(Object actionSelection) {
		try {
			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButtons");
				Object buttons = method.invoke(actionSelection);
				if (buttons instanceof java.util.List<?> buttonList && !buttonList.isEmpty()) {
					Object firstButton = buttonList.get(0);
					return firstButton;
				}
			} catch (NoSuchMethodException e) {
			}

			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getMegaTeraButton");
				Object button = method.invoke(actionSelection);
				if (button != null) {
					return button;
				}
			} catch (NoSuchMethodException e) {
			}

			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButton");
				Object button = method.invoke(actionSelection);
				if (button != null) {
					return button;
				}
			} catch (NoSuchMethodException e) {
			}

			Class<?> currentClass = actionSelection.getClass();
			while (currentClass != null && currentClass != Object.class) {
				for (java.lang.reflect.Field f : currentClass.getDeclaredFields()) {
					String fieldName = f.getName().toLowerCase();
					if (fieldName.contains("mega") || fieldName.contains("tera") ||
							fieldName.contains("gimmick") || fieldName.contains("zmove") ||
							fieldName.contains("dynamax")) {
						try {
							f.setAccessible(true);
							Object value = f.get(actionSelection);
							if (value != null) {
								String className = value.getClass().getName().toLowerCase();
								if (className.contains("button") || className.contains("widget") ||
										className.contains("tile") || className.contains("component")) {
									return value;
								}
							}
						} catch (Throwable t) {
							// Skip
						}
					}
				}
				currentClass = currentClass.getSuperclass();
			}

			return null;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding gimmick button: {}", t.getMessage());
			return null;
		}
	}

	private static java.util.List<Object> getAllGimmickButtons(Object actionSelection) {
		java.util.List<Object> result = new java.util.ArrayList<>();
		try {
			try {
				java.lang.reflect.Method method = actionSelection.getClass().getMethod("getGimmickButtons");
				Object buttons = method.invoke(actionSelection);
				if (buttons instanceof java.util.List<?> buttonList) {
					for (Object b : buttonList) {
						if (b != null && isGimmickButtonEnabled(b)) {
							result.add(b);
						}
					}
					if (!result.isEmpty()) {
						return result;
					}
				}
			} catch (NoSuchMethodException e) {
			}

			// This is reached when no enabled button came from the list. getGimmickButton may
			// return the first, disabled, list entry again, which the enabled check then rejects.
			Object singleButton = getGimmickButton(actionSelection);
			if (singleButton != null && isGimmickButtonEnabled(singleButton)) {
				result.add(singleButton);
			}

			return result;
		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error finding all gimmick buttons: {}", t.getMessage());
			return result;
		}
	}

	/**
	 * Sources are tried in order: field "active", isActive(), getEnabled(), field "enabled". A
	 * non-Boolean value moves on to the next one. An undetermined state, or a throwing call,
	 * counts as enabled.
	 */
	private static boolean isGimmickButtonEnabled(Object button) {
		if (button == null) return false;

		try {
			// Try to find the "active" field (which tracks enabled state)
			try {
				java.lang.reflect.Field activeField = null;

				// Search through class hierarchy for the "active" field
				Class<?> cls = button.getClass();
				while (cls != null && cls != Object.class) {
					try {
						activeField = cls.getDeclaredField("active");
						break;
					} catch (NoSuchFieldException e) {
						cls = cls.getSuperclass();
					}
				}

				if (activeField != null) {
					activeField.setAccessible(true);
					Object value = activeField.get(button);
					if (value instanceof Boolean) {
						boolean active = (Boolean) value;
						CobblemonBattleInfoClient.debug("[CustomController] Gimmick button active field: {}", active);
						return active;
					}
				}
			} catch (Throwable t) {
				// Field access failed, continue to other methods
			}

			// Check for isActive() method
			try {
				java.lang.reflect.Method isActiveMethod = button.getClass().getMethod("isActive");
				Object result = isActiveMethod.invoke(button);
				if (result instanceof Boolean) {
					boolean active = (Boolean) result;
					CobblemonBattleInfoClient.debug("[CustomController] Gimmick button isActive(): {}", active);
					return active;
				}
			} catch (NoSuchMethodException e) {
			}

			// Check for getEnabled() method
			try {
				java.lang.reflect.Method getEnabledMethod = button.getClass().getMethod("getEnabled");
				Object result = getEnabledMethod.invoke(button);
				if (result instanceof Boolean) {
					boolean enabled = (Boolean) result;
					CobblemonBattleInfoClient.debug("[CustomController] Gimmick button getEnabled(): {}", enabled);
					return enabled;
				}
			} catch (NoSuchMethodException e) {
			}

			// Check for enabled field in class hierarchy
			try {
				java.lang.reflect.Field enabledField = null;
				Class<?> cls = button.getClass();
				while (cls != null && cls != Object.class) {
					try {
						enabledField = cls.getDeclaredField("enabled");
						break;
					} catch (NoSuchFieldException e) {
						cls = cls.getSuperclass();
					}
				}

				if (enabledField != null) {
					enabledField.setAccessible(true);
					Object value = enabledField.get(button);
					if (value instanceof Boolean) {
						boolean enabled = (Boolean) value;
						CobblemonBattleInfoClient.debug("[CustomController] Gimmick button enabled field: {}", enabled);
						return enabled;
					}
				}
			} catch (Throwable t) {
			}

			// Default to enabled if we can't determine state
			CobblemonBattleInfoClient.debug("[CustomController] Could not determine gimmick button state, defaulting to enabled");
			return true;

		} catch (Throwable t) {
			CobblemonBattleInfoClient.LOGGER.error("[CustomController] Error checking gimmick button enabled state: {}", t.getMessage());
			// Default to enabled
			return true;
		}
	}

	private static boolean isGimmickButton(Object tile) {
		if (tile == null) return false;
		String className = tile.getClass().getName();
		// Any class name containing "Tile" is rejected, including the gimmick tile names.
		return !className.contains("GimmickTile") && !className.contains("Tile") &&
				(className.contains("GimmickButton") || className.contains("DynamaxButton") ||
						className.contains("ZPowerButton") || className.contains("MegaButton") ||
						className.contains("TeraButton"));
	}


	private static void renderSelectionArrows(net.minecraft.class_332 graphics, int x, int y, int width, int height, boolean isLeftColumn) {
		net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
		net.minecraft.class_327 font = mc.field_1772;

		long time = System.currentTimeMillis();

		// This bobs ±3 px with a period of about 942 ms (2π·150).
		float bobOffset = (float) Math.sin(time / 150.0) * 3.0f;

		float colorPhase = (float) (0.5 + 0.5 * Math.sin(time / 300.0));

		int red1 = 255, green1 = 50, blue1 = 50;
		int red2 = 255, green2 = 180, blue2 = 50;

		// This blends from (255,50,50) to (255,180,50). For example, phase 0.5 gives green 115.
		int r = (int) (red1 + (red2 - red1) * colorPhase);
		int g = (int) (green1 + (green2 - green1) * colorPhase);
		int b = (int) (blue1 + (blue2 - blue1) * colorPhase);

		float pulse = (float) (0.85 + 0.15 * Math.sin(time / 200.0));
		// Pulse is 0.85..1.0, so alpha runs from 216 to 255.
		int alpha = (int) (255 * pulse);

		int arrowColor = (alpha << 24) | (r << 16) | (g << 8) | b;
		int shadowColor = 0x80000000;
		int glowAlpha = (int) (180 * pulse);
		// The glow is the arrow color brightened by 30 per channel, capped at 255, at up to 180
		// alpha.
		int glowColor = (glowAlpha << 24) | (Math.min(255, r + 30) << 16) | (Math.min(255, g + 30) << 8) | Math.min(255, b + 30);

		String leftArrow = ">>";
		String rightArrow = "<<";

		// This centers vertically by offsetting half the gap between the tile height and
		// font.field_22788.
		int centerY = y + ((height - font.field_22788) / 2);
		float arrowScale = 1.2f;

		if (isLeftColumn) {
			// The width is multiplied by arrowScale so the gap of 4 px is kept at the scaled size.
			// For example, width 12 becomes 14.
			int arrowWidth = (int) (font.method_1727(leftArrow) * arrowScale);
			int leftArrowX = x - arrowWidth - 4 + (int) bobOffset;

			// Only the left arrow is clamped, so it stays at least 2 px from the left edge while
			// bobbing.
			if (leftArrowX < 2) {
				leftArrowX = 2;
			}

			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(leftArrowX, centerY, 0);
			graphics.method_51448().method_22905(arrowScale, arrowScale, 1.0f);

			// Draw order matters: shadow first, then glow offset either side, then the main color
			// on top so it covers them.
			graphics.method_51433(font, leftArrow, 1, 1, shadowColor, false);

			graphics.method_51433(font, leftArrow, -1, 0, glowColor, false);
			graphics.method_51433(font, leftArrow, 1, 0, glowColor, false);

			graphics.method_51433(font, leftArrow, 0, 0, arrowColor, false);

			graphics.method_51448().method_22909();
		} else {
			// The bob is subtracted on this side so both arrows move toward and away from the tile
			// together.
			int rightArrowX = x + width + 4 - (int) bobOffset;

			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(rightArrowX, centerY, 0);
			graphics.method_51448().method_22905(arrowScale, arrowScale, 1.0f);

			graphics.method_51433(font, rightArrow, 1, 1, shadowColor, false);

			graphics.method_51433(font, rightArrow, -1, 0, glowColor, false);
			graphics.method_51433(font, rightArrow, 1, 0, glowColor, false);

			graphics.method_51433(font, rightArrow, 0, 0, arrowColor, false);

			graphics.method_51448().method_22909();
		}
	}

}
