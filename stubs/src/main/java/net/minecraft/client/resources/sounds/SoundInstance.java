// Stand-in for the host's playable sound: which sound event, at what volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent sound();

    float volume();

    float pitch();
}
