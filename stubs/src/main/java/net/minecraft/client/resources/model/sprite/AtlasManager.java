// Stand-in for the host's atlas manager: hands out one sprite object per sprite id.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class AtlasManager {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, key -> new TextureAtlasSprite(key.atlasLocation(), key.texture()));
    }
}
