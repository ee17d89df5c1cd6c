// Stand-in for the host's draw submission sink: the default order bucket plus any numbered one.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    OrderedSubmitNodeCollector order(int order);
}
