/*
 * A passive pathfinding mob with 20 health and 0.25 movement speed. Its goals only keep it afloat,
 * make it wander while avoiding water and turn its head toward players or at random.
 */
package com.fentetia.catalog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Le mob catalogue : paisible, il se promène et regarde autour de lui. */
public class CatalogMobEntity extends PathfinderMob {

	public CatalogMobEntity(EntityType<? extends CatalogMobEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * The returned builder still has to be registered as this type's attributes; the mob uses it
	 * for its health and speed.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, 20.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.25D);
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win, so staying afloat outranks wandering and looking around.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// The 1.0 multiplier means it walks at exactly its MOVEMENT_SPEED attribute.
		this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		// It looks at players within 6 blocks.
		this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
		this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
	}
}
