/*
 * Pairs a named socket on one room with one on another.
 */
package com.brivibex.dungeon;

public record DungeonConnection(int firstRoom, String firstSocket, int secondRoom, String secondSocket) {}
