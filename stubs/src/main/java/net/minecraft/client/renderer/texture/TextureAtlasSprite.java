// Stand-in for the host's atlas sprite: the texture it comes from and its UV corners (the whole
// image, since each sprite here is its own texture).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlas;
    private final Identifier contents;

    public TextureAtlasSprite(Identifier atlas, Identifier contents) {
        this.atlas = atlas;
        this.contents = contents;
    }

    /** The sprite's name, such as brivibex:block/wildfire_0. */
    public Identifier contents() {
        return contents;
    }

    /** The image file of the sprite: assets/<namespace>/textures/<path>.png. */
    public Identifier textureLocation() {
        return Identifier.fromNamespaceAndPath(contents.getNamespace(), "textures/" + contents.getPath() + ".png");
    }

    public float getU0() {
        return 0.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getU1() {
        return 1.0F;
    }

    public float getV1() {
        return 1.0F;
    }
}
