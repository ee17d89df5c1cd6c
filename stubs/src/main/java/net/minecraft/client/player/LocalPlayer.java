// Stand-in for the host's client player: the client's view of its own server player in the
// integrated world, with its id. Each client tick copies position, rotation and age from the server
// player; inventory, held items and effects are read straight from it (the state the server would
// send). It rides the client level's copy of what the server player rides.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        this.source = source;
        setId(source.getId());
        syncFromServer();
    }

    /** Each tick the client reports the vehicle its player controls, then takes the server's state. */
    @Override
    public void tick() {
        Entity vehicle = getVehicle();
        if (vehicle != null && vehicle.getControllingPassenger() == this && Minecraft.getInstance().getConnection() != null) {
            Minecraft.getInstance().getConnection().send(new ServerboundMoveVehiclePacket(vehicle.position(), vehicle.getYRot(), vehicle.getXRot()));
        }
        syncFromServer();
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
