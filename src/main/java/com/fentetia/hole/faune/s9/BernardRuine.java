package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * BERNARD des ruines — bête terrestre qui se cache quand un joueur s'approche sans être accroupi,
 * ou lorsqu'elle est alertée.
 */
public class BernardRuine extends AmbianceS9 {

    /** Distance à laquelle un joueur le fait se cacher. */
    public static final double PROCHE = 3.0;

    public BernardRuine(EntityType<? extends BernardRuine> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributs() {
        return base(8, 0.2);
    }

    /** Apparition en petit groupe : au plus 4 dans un rayon de 16 blocs. */
    public static boolean peutApparaitre(EntityType<BernardRuine> type,
                                         ServerLevelAccessor lvl,
                                         MobSpawnType reason,
                                         BlockPos pos, RandomSource rand) {
        // The shared rule caps natural spawns at 4 within 16 blocks. Other spawn reasons are not
        // limited.
        return BeteS9.apparition(BernardRuine.class, lvl, reason, pos, 16.0, 4);
    }

    @Override
    public boolean volant() {
        return false;
    }

    @Override
    protected void serveur() {
        // joueurProche already drops spectators and creative players. A null result does nothing.
        approche(joueurProche(PROCHE));
    }

    public void approche(Player p) {
        // A crouching player can come close without making it hide.
        if (p != null && !p.isShiftKeyDown() && p.distanceTo(this) <= PROCHE) {
            // The 40 ticks are refreshed every tick while a player stays close.
            cacher(40);
            EvenementsS9.pour(p, "bernard_cache");
        }
    }

    @Override
    protected void reagir(LivingEntity menace) {
        // An alert hides it longer than a nearby player does.
        cacher(100);
    }

    @Override
    protected float armureCachee() {
        // Hidden, it takes only 10% of damage.
        return 0.1F;
    }
}
