// Stand-in for the host's render type: a named way of drawing, with the texture it samples (if any).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
