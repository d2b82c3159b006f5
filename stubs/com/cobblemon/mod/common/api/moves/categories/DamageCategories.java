// Stand-in for Cobblemon 1.6.0 DamageCategories: the three damage categories.
package com.cobblemon.mod.common.api.moves.categories;

public final class DamageCategories {
    public static final DamageCategories INSTANCE = new DamageCategories();
    public static final DamageCategory PHYSICAL = new DamageCategory("physical", "Physical", 0);
    public static final DamageCategory SPECIAL = new DamageCategory("special", "Special", 1);
    public static final DamageCategory STATUS = new DamageCategory("status", "Status", 2);

    private DamageCategories() {}

    public static DamageCategory get(String name) {
        for (DamageCategory c : new DamageCategory[]{PHYSICAL, SPECIAL, STATUS}) {
            if (c.getName().equalsIgnoreCase(name)) return c;
        }
        return null;
    }
}
