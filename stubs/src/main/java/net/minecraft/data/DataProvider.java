// Stand-in for the host's data provider: one generator of files in a datagen run.
package net.minecraft.data;

public interface DataProvider {
    void run();

    String getName();
}
