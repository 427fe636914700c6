// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.SoundAction;

/** What a fluid is like for the entities in it: swimming, drowning, density, sounds... */
public class FluidType {
    private final Properties proprietes;

    public FluidType(Properties proprietes) {
        this.proprietes = proprietes;
    }

    /** The sound this type plays for the action, or null. */
    public SoundEvent getSound(SoundAction action) {
        return proprietes.sons.get(action);
    }

    /** What the fall distance of an entity in this fluid is multiplied by, each tick. */
    public float getFallDistanceModifier(net.minecraft.world.entity.Entity entity) {
        return proprietes.fallDistanceModifier;
    }

    /** Whether an entity with its eyes in this fluid runs out of air (the type's canDrown). */
    public boolean canDrownIn(net.minecraft.world.entity.LivingEntity entity) {
        return proprietes.canDrown;
    }

    /** Whether placing the fluid there makes it vaporize (no for the default type). */
    public boolean isVaporizedOnPlacement(Level level, BlockPos pos, FluidStack stack) {
        return false;
    }

    public static final class Properties {
        private String descriptionId;
        private boolean canSwim = true;
        private boolean canDrown;
        private boolean canExtinguish;
        private boolean canPushEntity = true;
        private boolean supportsBoating;
        private boolean canConvertToSource;
        private boolean canHydrate;
        private int lightLevel;
        private float fallDistanceModifier = 0.5F;
        private double motionScale = 0.014;
        private PathType pathType;
        private PathType adjacentPathType;
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private final Map<SoundAction, SoundEvent> sons = new HashMap<>();

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            this.descriptionId = id;
            return this;
        }

        public Properties canSwim(boolean v) {
            this.canSwim = v;
            return this;
        }

        public Properties canDrown(boolean v) {
            this.canDrown = v;
            return this;
        }

        public Properties canExtinguish(boolean v) {
            this.canExtinguish = v;
            return this;
        }

        public Properties canPushEntity(boolean v) {
            this.canPushEntity = v;
            return this;
        }

        public Properties supportsBoating(boolean v) {
            this.supportsBoating = v;
            return this;
        }

        public Properties canConvertToSource(boolean v) {
            this.canConvertToSource = v;
            return this;
        }

        public Properties canHydrate(boolean v) {
            this.canHydrate = v;
            return this;
        }

        public Properties lightLevel(int v) {
            this.lightLevel = v;
            return this;
        }

        public Properties fallDistanceModifier(float v) {
            this.fallDistanceModifier = v;
            return this;
        }

        public Properties motionScale(double v) {
            this.motionScale = v;
            return this;
        }

        public Properties pathType(PathType v) {
            this.pathType = v;
            return this;
        }

        public Properties adjacentPathType(PathType v) {
            this.adjacentPathType = v;
            return this;
        }

        public Properties density(int v) {
            this.density = v;
            return this;
        }

        public Properties viscosity(int v) {
            this.viscosity = v;
            return this;
        }

        public Properties temperature(int v) {
            this.temperature = v;
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent son) {
            sons.put(action, son);
            return this;
        }
    }
}
