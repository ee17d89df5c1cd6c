// Stand-in for the host's data fixer kinds: names which upgrade path a saved file would take. No
// upgrades exist here; the kind is only carried along with a saved data type.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
