package name.modid.client;

import java.util.List;

import name.modid.CobblemonBattleInfoClient;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class CustomBattleController {

    // State tracking
    private static int selectedButton = 0;
    private static String currentSelectionType = "none";
    private static int maxButtons = 4;
    /**
     * Move-screen index layout is moves 0..numMoveTiles-1, then Back at numMoveTiles, then gimmick
     * buttons from numMoveTiles+1 up to maxButtons-1.
     */
    private static int numMoveTiles = 4; // Number of actual move buttons; back and gimmick buttons follow them

    // Grid columns for target selection (detected from tile positions)
    private static int targetGridColumns = 2;

    // Button press tracking for held keys
    private static boolean upPressed = false;
    private static boolean downPressed = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static boolean selectPressed = false;
    private static boolean backPressed = false;

    // Rate limiting for handleInput to prevent too-fast navigation
    private static long lastInputTime = 0;
    /**
     * Updated only when the cursor actually moves. A press that hits an edge leaves it unchanged.
     */
    private static long lastNavigationTime = 0; // Time of the last cursor move

    // Default button dimensions
    private static int BUTTON_WIDTH = 139;
    private static int BUTTON_HEIGHT = 26;

    private record TileSnapshot(int x, int y, int width, int height, String label, String key, MoveTileVisualData moveData) {}

    /**
     * Sort tiles into 4-corner positional indices [top-left, top-right, bottom-left, bottom-right].
     */
    private static Object[] sortTilesByPosition(List<Object> tiles) {
        int[][] positions = new int[tiles.size()][2];
        for (int i = 0; i < tiles.size(); i++) {
            positions[i][0] = getTileX(tiles.get(i));
            positions[i][1] = getTileY(tiles.get(i));
        }

        // Find the bounding box
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] pos : positions) {
            minX = Math.min(minX, pos[0]);
            maxX = Math.max(maxX, pos[0]);
            minY = Math.min(minY, pos[1]);
            maxY = Math.max(maxY, pos[1]);
        }

        // Midpoint for splitting into quadrants
        int midX = (minX + maxX) / 2;
        int midY = (minY + maxY) / 2;

        Object[] result = new Object[4];
        // Only the first four tiles are placed. Each one lands in the slot of its quadrant.
        for (int i = 0; i < tiles.size() && i < 4; i++) {
            Object tile = tiles.get(i);
            int x = positions[i][0];
            int y = positions[i][1];

            boolean isLeft = x < midX;
            boolean isTop = y < midY;

            int idx;
            if (isTop && isLeft) {
                idx = 0; // top-left
            } else if (isTop && !isLeft) {
                idx = 1; // top-right
            } else if (!isTop && isLeft) {
                idx = 2; // bottom-left
            } else {
                idx = 3; // bottom-right
            }

            result[idx] = tile;
        }

        return result;
    }

    /** Sort tiles top-to-bottom, then left-to-right. */
    private static Object[] sortTilesTopToBottomLeftToRight(List<Object> tiles) {
        List<Object> sorted = new java.util.ArrayList<>(tiles);
        sorted.sort((a, b) -> {
            int ay = getTileY(a);
            int by = getTileY(b);

            // Group by approximate rows first (slack for pixel rounding).
            if (Math.abs(ay - by) > 8) {
                return Integer.compare(ay, by);
            }
            return Integer.compare(getTileX(a), getTileX(b));
        });
        return sorted.toArray();
    }

    /**
     * Count target columns from tile x-coordinates; fall back to the button count
     * if no positions are known.
     */
    private static int calculateTargetGridColumns(Object[] tiles) {
        // Null or empty input yields 1 column, so grid math never divides by zero.
        if (tiles == null || tiles.length == 0) return 1;

        java.util.List<Integer> xPositions = new java.util.ArrayList<>();
        for (Object tile : tiles) {
            if (tile == null) continue;
            int x = getTileX(tile);
            // Tiles at x <= 0 are skipped. This includes tiles whose x could not be read, since
            // the readers return 0 on failure.
            if (x > 0) xPositions.add(x);
        }

        if (xPositions.isEmpty()) {
            // With no usable positions, all buttons are treated as one row.
            return Math.max(1, maxButtons);
        }

        xPositions.sort(Integer::compareTo);
        int uniqueColumns = 0;
        int lastX = Integer.MIN_VALUE;
        // A tile starts a new column only when its x is more than 10 px from the first x of the
        // current column. For example, xs 20, 25, 120, 128 give 2 columns.
        int gridTolerance = 10;

        for (int x : xPositions) {
            if (uniqueColumns == 0 || Math.abs(x - lastX) > gridTolerance) {
                uniqueColumns++;
                lastX = x;
            }
        }

        return Math.max(1, uniqueColumns);
    }

    /**
     * A snapshot, when one exists, takes precedence over reading the tile by reflection.
     */
    private static int getTileX(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.x();
        }
        return getTileXUncached(tile);
    }

    /**
     * Tries a public getX() first, then a field named x declared on the tile's own class. Values
     * are truncated toward zero, and 0 is returned if neither can be read.
     */
    private static int getTileXUncached(Object tile) {
        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getX");
            Object result = method.invoke(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f1) {}
        
        try {
            java.lang.reflect.Field field = tile.getClass().getDeclaredField("x");
            field.setAccessible(true);
            Object result = field.get(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f2) {}
        
        return 0;
    }

    private static int getTileY(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.y();
        }
        return getTileYUncached(tile);
    }

    private static int getTileYUncached(Object tile) {
        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getY");
            Object result = method.invoke(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f1) {}
        
        try {
            java.lang.reflect.Field field = tile.getClass().getDeclaredField("y");
            field.setAccessible(true);
            Object result = field.get(tile);
            if (result instanceof Float) return ((Float) result).intValue();
            if (result instanceof Number) return ((Number) result).intValue();
        } catch (Throwable f2) {}
        
        return 0;
    }

    private static int getTileWidth(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.width();
        }
        return getTileWidthUncached(tile);
    }

    /**
     * Class-name matches are checked in order and the first match wins. They take priority over
     * any OPTION_WIDTH or getWidth value the tile exposes.
     */
    private static int getTileWidthUncached(Object tile) {
        String tileClassName = tile.getClass().getName();
        if (tileClassName.contains("BackButton")) {
            return 24; // Back button width = 24
        }
        if (isGimmickButton(tile)) {
            return 20; // Gimmick button width = 20
        }
        if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile") || tileClassName.contains("DynamaxTile")) {
            return 91; // Move tiles and gimmick width = 91
        }
        if (tileClassName.contains("BattleTargetSelection")) {
            return 93; // Target selection = 93x33
        }
        if (tileClassName.contains("SwitchPokemonSelection")) {
            return 91; // Switch selection = 91x23
        }

        try {
            // OPTION_WIDTH is read as a static field, hence the null receiver.
            java.lang.reflect.Field widthField = tile.getClass().getDeclaredField("OPTION_WIDTH");
            widthField.setAccessible(true);
            Object value = widthField.get(null);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Throwable e) {}

        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getWidth");
            Object result = method.invoke(tile);
            if (result instanceof Number) {
                int width = ((Number) result).intValue();
                // Widths from getWidth() are accepted only in the range 1..200. Anything else
                // falls through to the default.
                if (width > 0 && width <= 200) return width;
            }
        } catch (Throwable f) {}

        return BUTTON_WIDTH; // 139px default
    }

    private static int getTileHeight(Object tile) {
        TileSnapshot snapshot = getTileSnapshot(tile);
        if (snapshot != null) {
            return snapshot.height();
        }
        return getTileHeightUncached(tile);
    }

    private static int getTileHeightUncached(Object tile) {
        String tileClassName = tile.getClass().getName();
        CobblemonBattleInfoClient.debug("[CustomController] getTileHeight for class: {}", tileClassName);
        if (tileClassName.contains("BackButton")) {
            return 15; // Back button height = 15
        }
        if (isGimmickButton(tile)) {
            return 15; // Gimmick button height = 15
        }
        if (tileClassName.contains("MoveTile") || tileClassName.contains("GimmickTile") || tileClassName.contains("DynamaxTile")) {
            return 24; // Move tiles and gimmick height = 24
        }
        if (tileClassName.contains("BattleTargetSelection")) {
            return 33; // Target selection = 93x33
        }
        if (tileClassName.contains("SwitchPokemonSelection")) {
            return 23; // Switch selection = 91x23
        }

        try {
            // OPTION_HEIGHT is read as a static field, hence the null receiver.
            java.lang.reflect.Field heightField = tile.getClass().getDeclaredField("OPTION_HEIGHT");
            heightField.setAccessible(true);
            Object value = heightField.get(null);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Throwable e) {}

        try {
            java.lang.reflect.Method method = tile.getClass().getMethod("getHeight");
            Object result = method.invoke(tile);
            if (result instanceof Number) {
                int height = ((Number) result).intValue();
                // Heights from getHeight() are accepted only in the range 1..100. Anything else
                // falls through to the default.
                if (height > 0 && height <= 100) return height;
            }
        } catch (Throwable f) {}

        return BUTTON_HEIGHT; // 26px default
    }

    private static boolean isBattleGUI(class_437 screen) {
        if (screen == null) return false;
        // A screen is recognised by class-name substring only.
        String className = screen.getClass().getName();
        return className.contains("BattleGUI");
    }

    /**
     * Reflection failures are swallowed, so a screen without mouseMoved(double, double) is left
     * unchanged.
     */
    private static void invokeMouseMoved(class_437 gui, double x, double y) {
        try {
            java.lang.reflect.Method method = gui.getClass().getMethod("mouseMoved", double.class, double.class);
            method.invoke(gui, x, y);
        } catch (Throwable e) {
        }
    }

    // Polls the controls and acts on buttons that were newly pressed
    private static void handleInput(class_310 mc, class_437 gui) {
        long now = System.currentTimeMillis();

        // Rate limiting: only allow one input action per 150ms
        if (now - lastInputTime < 150L) {
            return;
        }

        boolean upNow = isUpPressed();
        boolean downNow = isDownPressed();
        boolean leftNow = isLeftPressed();
        boolean rightNow = isRightPressed();
        boolean selectNow = isSelectPressed();
        boolean backNow = isBackPressed();

        // Actions fire only on the press edge (down now, up on the last counted poll). Several
        // keys pressed in the same poll all act, in the order up, down, left, right, select, back.
        if (upNow && !upPressed) {
            navigateUp();
            lastInputTime = now;
        }

        if (downNow && !downPressed) {
            navigateDown();
            lastInputTime = now;
        }

        if (leftNow && !leftPressed) {
            navigateLeft();
            lastInputTime = now;
        }

        if (rightNow && !rightPressed) {
            navigateRight();
            lastInputTime = now;
        }

        if (selectNow && !selectPressed) {
            CobblemonBattleInfoClient.debug("[CustomController] SELECT pressed! Activating button {}", selectedButton);
            activateButton(gui);
            lastInputTime = now;
        }

        if (backNow && !backPressed) {
            CobblemonBattleInfoClient.debug("[CustomController] BACK pressed! Going back from {}", currentSelectionType);
            goBack(gui);
            lastInputTime = now;
        }

        // The previous key states are stored only after acting, so the edge tests above compare
        // against the last poll that got past the cooldown.
        upPressed = upNow;
        downPressed = downNow;
        leftPressed = leftNow;
        rightPressed = rightNow;
        selectPressed = selectNow;
        backPressed = backNow;
    }

    private static void navigateUp() {
        int cols = getGridColumns();

        // From Back or a gimmick, UP returns to the bottom-left move. With 4 moves and 2 columns,
        // (4-1)/2 = 1, so the target is 1*2 = 2. With no moves the target is 0.
        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            int bottomMoveRow = (numMoveTiles - 1) / cols;
            int bottomLeftMove = bottomMoveRow * cols;
            if (bottomLeftMove < numMoveTiles) {
                selectedButton = bottomLeftMove;
            } else {
                selectedButton = 0;
            }
            lastNavigationTime = System.currentTimeMillis();
        } else if (currentSelectionType.equals("switch")) {
            // Switch screen layout: Pokemon tiles grid, then Back at the last index
            // When on Back, UP goes to the bottom-left Pokemon tile
            // When on Pokemon tiles, UP goes up by grid columns if possible
            int backButtonIndex = maxButtons - 1; // Back is at last index
            // On the switch screen Back is the last index, so every index below it is a Pokemon
            // tile.
            int numPokemonTiles = backButtonIndex;
            if (selectedButton == backButtonIndex) {
                // On Back - go to the bottom-left Pokemon tile
                int bottomPokemonRow = (numPokemonTiles - 1) / cols;
                int bottomLeftPokemon = bottomPokemonRow * cols;
                if (bottomLeftPokemon < numPokemonTiles) {
                    selectedButton = bottomLeftPokemon;
                } else {
                    selectedButton = 0;
                }
                lastNavigationTime = System.currentTimeMillis();
            } else {
                // On Pokemon tile - move up one row if there is one
                int newButton = selectedButton - cols;
                if (newButton >= 0) {
                    selectedButton = newButton;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
        } else {
            // Default behavior for other screens (grid navigation)
            int newButton = selectedButton - cols;
            if (newButton >= 0) {
                selectedButton = newButton;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] UP -> Button {} (type: {}, numMoves: {})",
              selectedButton, currentSelectionType, numMoveTiles);
    }

    private static void navigateDown() {
        int cols = getGridColumns();

        // Only the move tiles move down. Back and gimmick indices (>= numMoveTiles) match no
        // branch, so DOWN leaves them where they are.
        if (currentSelectionType.equals("moves")) {
            int row = selectedButton / cols;
            int col = selectedButton % cols;
            int bottomMoveRow = (numMoveTiles - 1) / cols;

            if (selectedButton < numMoveTiles) {
                if (row == bottomMoveRow) {
                    int backButtonIndex = numMoveTiles;
                    int firstGimmickIndex = numMoveTiles + 1;

                    // From the bottom move row, column 0 goes to Back and column 1 goes to the
                    // first gimmick if one exists. Any other column, or column 1 with no gimmick,
                    // falls to Back when Back is within maxButtons.
                    if (col == 0) {
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (col == 1 && maxButtons > firstGimmickIndex) {
                        selectedButton = firstGimmickIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (maxButtons > backButtonIndex) {
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    }
                } else {
                    int newButton = selectedButton + cols;
                    if (newButton < numMoveTiles) {
                        selectedButton = newButton;
                        lastNavigationTime = System.currentTimeMillis();
                    } else if (newButton >= numMoveTiles) {
                        int backButtonIndex = numMoveTiles;
                        selectedButton = backButtonIndex;
                        lastNavigationTime = System.currentTimeMillis();
                    }
                }
            }
        } else if (currentSelectionType.equals("switch")) {
            // Switch screen layout: Pokemon tiles grid, then Back at the last index
            // maxButtons includes Back, so numPokemonTiles = maxButtons - 1
            // Back button is at the last index (maxButtons - 1)
            int backButtonIndex = maxButtons - 1; // Back is at last index
            int numPokemonTiles = backButtonIndex;

            // From Back, DOWN has no effect.
            if (selectedButton < numPokemonTiles) {
                // On Pokemon tile - move down a row
                int newButton = selectedButton + cols;
                if (newButton < numPokemonTiles) {
                    selectedButton = newButton;
                    lastNavigationTime = System.currentTimeMillis();
                } else {
                    // Already at or past bottom - go to Back
                    selectedButton = backButtonIndex;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
            // If on Back (backButtonIndex), DOWN does nothing (already at bottom)
        } else {
            // Default behavior for other screens (grid navigation)
            int newButton = selectedButton + cols;
            if (newButton < maxButtons) {
                selectedButton = newButton;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] DOWN -> Button {} (type: {}, numMoves: {})",
              selectedButton, currentSelectionType, numMoveTiles);
    }

    private static void navigateLeft() {
        int cols = getGridColumns();

        // Among Back and the gimmicks, LEFT walks down by one index but stops at Back. It never
        // re-enters the move grid.
        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            int backButtonIndex = numMoveTiles;
            if (selectedButton > backButtonIndex) {
                selectedButton--;
                lastNavigationTime = System.currentTimeMillis();
            }
        } else if (selectedButton % cols > 0) {
            selectedButton--;
            lastNavigationTime = System.currentTimeMillis();
        }

        CobblemonBattleInfoClient.debug("[CustomController] LEFT -> Button {} (type: {})",
              selectedButton, currentSelectionType);
    }

    private static void navigateRight() {
        int cols = getGridColumns();

        if (currentSelectionType.equals("moves") && selectedButton >= numMoveTiles) {
            if (selectedButton + 1 < maxButtons) {
                selectedButton++;
                lastNavigationTime = System.currentTimeMillis();
            }
        } else if (currentSelectionType.equals("moves") && selectedButton < numMoveTiles) {
            int row = selectedButton / cols;
            int col = selectedButton % cols;
            int bottomMoveRow = (numMoveTiles - 1) / cols;
            int rightNeighbor = selectedButton + 1;

            if (col + 1 < cols && rightNeighbor < numMoveTiles) {
                selectedButton = rightNeighbor;
                lastNavigationTime = System.currentTimeMillis();
            } else if (col == 0 && row == bottomMoveRow && numMoveTiles % cols == 1) {
                int firstGimmickIndex = numMoveTiles + 1;
                if (maxButtons > firstGimmickIndex) {
                    selectedButton = firstGimmickIndex;
                    lastNavigationTime = System.currentTimeMillis();
                }
            }
        } else if (selectedButton % cols < cols - 1) {
            if (selectedButton + 1 < maxButtons) {
                selectedButton++;
                lastNavigationTime = System.currentTimeMillis();
            }
        }

        CobblemonBattleInfoClient.debug("[CustomController] RIGHT -> Button {} (type: {})",
              selectedButton, currentSelectionType);
    }

    // Target selection uses the detected column count; all other screens use a 2-column grid.
    private static int getGridColumns() {
        switch (currentSelectionType) {
            case "general": {
                return 2;
            }
            case "switch": {
                // Pokemon Selection: always 2 columns
                return 2;
            }
            case "moves":
                return 2;
            case "target": {
                // Target Selection: use dynamically detected column count
                return Math.max(1, targetGridColumns);
            }
            default: {
                // Fallback: treat as 2-column layout
                return 2;
            }
        }
    }
}
