// Stand-in for the host's client player: the client's view of its own server player in the
// integrated world, with its id. Each client tick copies position, rotation and age from the server
// player; inventory, held items and effects are read straight from it (the state the server would
// send). It rides the client level's copy of what the server player rides. On foot, a jump press
// while it stands on a block lifts it, and until it lands the client moves it each tick, gravity
// pulling it down, and the server player makes the same move (what the game's move packet carries).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private static final double JUMP_POWER = 0.42;
    private final ServerPlayer source;
    private boolean jumping;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        this.source = source;
        setId(source.getId());
        syncFromServer();
    }

    /** Each tick the client reports the vehicle its player controls, or moves its player on foot, then takes the server's state. */
    @Override
    public void tick() {
        Entity vehicle = getVehicle();
        if (vehicle != null && vehicle.getControllingPassenger() == this && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().send(new ServerboundMoveVehiclePacket(vehicle.position(), vehicle.getYRot(), vehicle.getXRot()));
        } else if (vehicle == null) {
            moveOnFoot();
        }
        syncFromServer();
    }

    /** The game's jump: only while standing on a block; then a move a tick until the player lands. */
    private void moveOnFoot() {
        boolean standing = level().getBlockState(BlockPos.containing(getX(), getY() - 1.0E-3, getZ())).blocksMotion();
        if (Minecraft.getInstance().options.keyJump.consumeClick() && standing && !jumping) {
            jumping = true;
            setDeltaMovement(0.0, JUMP_POWER, 0.0);
        }
        if (jumping) {
            Vec3 from = position();
            move(MoverType.SELF, getDeltaMovement());
            source.move(MoverType.PLAYER, position().subtract(from));
            jumping = !onGround();
            setDeltaMovement(0.0, jumping ? (getDeltaMovement().y - getEffectiveGravity()) * 0.98 : 0.0, 0.0);
        }
    }

    private void syncFromServer() {
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        this.yRotO = source.yRotO;
        this.xRotO = source.xRotO;
        this.tickCount = source.tickCount;
    }

    @Override
    public Inventory getInventory() {
        return source.getInventory();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return source.getItemInHand(hand);
    }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) {
        return source.hasEffect(effect);
    }
}
