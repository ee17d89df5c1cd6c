// Stand-in for the host's render pipeline: only its name, which says how a draw is blended.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
