// Stand-in for the host's sound manager: there is no audio; every played sound is kept in order
// and handed to an optional listener (the host prints it).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private Consumer<SoundInstance> listener = sound -> {
    };

    public void play(SoundInstance sound) {
        played.add(sound);
        listener.accept(sound);
    }

    public List<SoundInstance> played() {
        return List.copyOf(played);
    }

    /** Who hears each sound played from now on. */
    public void setListener(Consumer<SoundInstance> listener) {
        this.listener = listener;
    }
}
