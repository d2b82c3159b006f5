// Stand-in for Cobblemon 1.6.0 MoveSet: the up to four moves of a party Pokémon.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() { return moves; }
    public MoveSet add(Move move) { moves.add(move); return this; }

    @Override
    public Iterator<Move> iterator() { return moves.iterator(); }
}
