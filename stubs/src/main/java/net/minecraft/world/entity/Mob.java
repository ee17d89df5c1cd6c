// Stand-in for the host's Mob: an AI-driven living entity with goal and target selectors, a target,
// straight-line navigation, persistence and interaction with players.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_DAMAGE);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public int getMaxSpawnClusterSize() {
        return 4;
    }

    /** Turns the mob to face the entity, by at most the given degrees per call. */
    public void lookAt(Entity entity, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float wantedY = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0F;
        float wantedX = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        setYRot(rotlerp(getYRot(), wantedY, maxYRotIncrease));
        setXRot(rotlerp(getXRot(), wantedX, maxXRotIncrease));
    }

    private static float rotlerp(float current, float wanted, float max) {
        float delta = ((wanted - current) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return current + Math.max(-max, Math.min(max, delta));
    }

    /** A melee hit with the mob's attack damage. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Unlike the host, this hit adds no knockback and applies no enchantment effects of the
        // weapon.
        return target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    /** A player uses the mob: the mob's own interaction. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract here; the host first handles leads, name tags and spawn
        // eggs before the mob's own interaction.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel && isAlive()) {
            if (target != null && (!target.isAlive() || target.level() != level())) {
                target = null;
            }
            targetSelector.tick();
            // A controlling player steers the mob, so its own goals don't move or turn it.
            if (!(getControllingPassenger() instanceof Player)) {
                goalSelector.tick();
            }
            navigation.tick();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
    }

}
