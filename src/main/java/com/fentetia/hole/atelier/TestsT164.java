package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s9.FauneS9;
import com.fentetia.hole.faune.s9.RaieEtoilee;
import com.fentetia.hole.strate.Strates;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Sheep;

/**
 * t164 : faune S9, la raie etoilee.
 * Une mouton happee dans son bec est portee sans que la chute s'accumule,
 * reposee SUR la dalle, a hauteur du sol, et jamais lachee dans le vide.
 */
final class TestsT164 {
    private TestsT164() {}

    static final int X = 20500, Y = 170, Z = 20000;

    /** Mouton posee : sur ses sabots sur une face dure, a hauteur du sol. */
    static boolean surSol(ServerLevel monde, Sheep m) {
        // The block under the feet must have a sturdy top face and the feet must rest within 0.05
        // of its top: for a block at y 160, getY must lie between 160.95 and 161.05.
        BlockPos b = m.blockPosition().below();
        return monde.getBlockState(b).isFaceSturdy(monde, b, Direction.UP)
                && Math.abs(m.getY() - (b.getY() + 1)) < 0.05;
    }

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.getLevel(Strates.STRATE_9);
        if (monde == null) { CommandesAtelier.verif(false, "t164 : strate 9 absente"); return; }
        int y = ZoneS9.ciel(monde, X, Z, Y, 16);
        // The slab lies ten blocks under the clear sky found at y.
        BlockPos b = new BlockPos(X, y - 10, Z);   // dalle au sol, ciel au-dessus
        ZoneS9 z = new ZoneS9(monde);

        RaieEtoilee r = FauneS9.RAIE_ETOILEE.get().create(monde);
        RaieEtoilee r2 = FauneS9.RAIE_ETOILEE.get().create(monde);
        Sheep m = EntityType.SHEEP.create(monde);
        if (r == null || r2 == null || m == null) { CommandesAtelier.verif(false, "t164 : creation"); return; }
        try {
            z.dalle(b, 3);
            m.moveTo(X + 0.5, b.getY(), Z + 0.5, 0, 0);
            m.setOnGround(true);

            r.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            r.finalizeSpawn(monde, monde.getCurrentDifficultyAt(b), MobSpawnType.SPAWN_EGG, null);
            CommandesAtelier.verif(r.isNoGravity() && r.getTarget() == null,
                    "raie etoilee : volante, paisible");

            // Happe : la mouton voyage dans son bec.
            CommandesAtelier.verif(r.saisir(m) && m.getVehicle() == r && r.porte() == m,
                    "raie etoilee : happe la bete dans son bec");
            // Preset fall distance; carrying must bring it back to 0.
            m.fallDistance = 12;
            for (int t = 0; t < 10; t++) { r.essaiTic(); }
            CommandesAtelier.verif(m.fallDistance == 0,
                    "raie etoilee : pas de chute qui s'accumule pendant le portage");
            // Largage au-dessus de la dalle : sur ses sabots, a hauteur du sol.
            CommandesAtelier.verif(r.relacher() && !m.isPassenger()
                            && surSol(monde, m) && m.fallDistance == 0,
                    "raie etoilee : reposee sur la dalle, a hauteur du sol ("
                            + m.position() + ")");

            // Largage au-dessus du vide : soit posee sur du dur, soit gardee dans son bec.
            r.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            // Picked up again so the next drop happens 200 blocks east, at the sky height found
            // there.
            r.saisir(m);
            r.moveTo(X + 200.5, ZoneS9.ciel(monde, X + 200, Z, y, 16), Z + 0.5, 0, 0);
            boolean ok = r.relacher();
            // Either outcome passes: set down on solid ground, or kept in its beak.
            CommandesAtelier.verif(ok ? (!m.isPassenger() && surSol(monde, m)) : m.getVehicle() == r,
                    "raie etoilee : au-dessus du vide, jamais lachee dans le vide ("
                            + m.position() + ")");

            // Un second porteur saisit la bete puis disparait : elle est reposee.
            m.stopRiding();
            m.moveTo(X + 0.5, b.getY(), Z + 0.5, 0, 0);
            m.setOnGround(true);
            r2.moveTo(X + 0.5, y, Z + 0.5, 0, 0);
            CommandesAtelier.verif(r2.saisir(m), "raie etoilee : deuxieme saisie");
            // Discarding the carrier must put the sheep down at once; no tick runs before the
            // check.
            r2.discard();
            CommandesAtelier.verif(!m.isPassenger() && surSol(monde, m),
                    "raie etoilee : porteur disparu, la bete est reposee ("
                            + m.position() + ")");
        } finally {
            r.discard();
            r2.discard();
            m.discard();
            z.effacer();
        }
    }
}
