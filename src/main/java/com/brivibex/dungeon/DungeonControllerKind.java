/*
 * Lists the kinds of controller a dungeon can contain.
 */
package com.brivibex.dungeon;

public enum DungeonControllerKind {
    GATE,
    KEYHOLE,
    ENCOUNTER,
    PUZZLE,
    KEY_CHEST,
    BOSS,
    REWARD_CHEST,
    EXIT
}
