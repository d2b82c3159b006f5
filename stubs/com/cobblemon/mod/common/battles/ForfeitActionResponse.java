// Stand-in for Cobblemon 1.6.0 ForfeitActionResponse: give up the battle (a wild battle is fled this way).
package com.cobblemon.mod.common.battles;

public class ForfeitActionResponse implements ShowdownActionResponse {
    public ForfeitActionResponse() {}

    @Override
    public String toString() { return "forfeit"; }
}
