// Stand-in for Cobblemon 1.6.0 ShowdownActionResponse: an answer to a battle action request; toString gives its showdown form.
package com.cobblemon.mod.common.battles;

public interface ShowdownActionResponse {
}
