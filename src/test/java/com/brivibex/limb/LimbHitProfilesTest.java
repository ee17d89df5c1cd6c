package com.brivibex.limb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LimbHitProfilesTest {
    private static final AABB STANDING = new AABB(-0.3, 0.0, -0.3, 0.3, 1.8, 0.3);

    private static LimbHitTarget shoot(LimbHitProfile profile, double x, double y) {
        LimbHitProfile.HitRay ray = new LimbHitProfile.HitRay(new Vec3(x, y, -2.0), new Vec3(x, y, 2.0));
        return profile.select(STANDING, 0.0F, new LimbHitProfile.HitTrace(Optional.of(ray), Optional.empty()));
    }

    @Test
    void humanoidZonesSplitHeadLegsAndSides() {
        LimbHitProfile burnedMan = LimbHitProfiles.forEntityId(Identifier.fromNamespaceAndPath("brivibex", "burned_man"));

        assertEquals(LimbHitTarget.HEAD, shoot(burnedMan, 0.0, 1.7));
        assertEquals(LimbHitTarget.BODY, shoot(burnedMan, 0.0, 1.0));
        assertEquals(LimbHitTarget.LEFT_LEG, shoot(burnedMan, 0.1, 0.3));
        assertEquals(LimbHitTarget.RIGHT_LEG, shoot(burnedMan, -0.1, 0.3));
        // Without ray or source point the profile's fallback, the body, is hit.
        assertEquals(LimbHitTarget.BODY, burnedMan.select(STANDING, 0.0F, LimbHitProfile.HitTrace.empty()));
    }
}
