package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.TerrainStrate13;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Apparition des brumivores en strate 13 : tous les 1100 ticks (phase 613), une tentative par joueur, a 20-52 blocs.
 * Le pourtour de la colonne doit etre charge ; le sol est cherche par le haut, sur la roche, degage au-dessus et expose a la foudre.
 * Groupes de 1 a 2.
 */
@EventBusSubscriber(modid = "fentetia")
public final class BrumivoresS13 {
    private BrumivoresS13() {}

    public static final int PERIODE = 1100;
    public static final int DECALAGE = 613;
    public static final int DIST_MIN = 20;
    public static final int DIST_MAX = 52;
    public static final int GROUPE_MAX = 2;
    /** Brumivores vivants max dans le rayon AUTOUR. */
    public static final int PLAFOND = 4;
    public static final int AUTOUR = 96;
    /** Distance minimale a un brumivore vivant. */
    public static final int ESPACE = 32;
    /** Hauteur (blocs) d'air sans fluide exigee au-dessus du sol. */
    public static final int DEGAGE = 3;

    /** Compteurs : tentatives et brumivores installes. */
    public static int essais;
    public static int installes;

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel sl) || !Strates.estS13(sl)) return;
        if (sl.getGameTime() % PERIODE != DECALAGE) return;
        for (ServerPlayer sp : sl.players()) {
            if (sp.isSpectator()) continue;
            tour(sl, sp.position(), sl.getRandom());
        }
    }

    /** Un tour : une tentative par joueur, sans nouvel essai. */
    public static void tour(ServerLevel sl, Vec3 centre, RandomSource r) {
        double angle = r.nextDouble() * Math.PI * 2;
        double dist = DIST_MIN + r.nextDouble() * (DIST_MAX - DIST_MIN);
        int x = net.minecraft.util.Mth.floor(centre.x + Math.cos(angle) * dist);
        int z = net.minecraft.util.Mth.floor(centre.z + Math.sin(angle) * dist);
        essais++;
        BlockPos pos = place(sl, x, z, net.minecraft.util.Mth.floor(centre.y) + 24, net.minecraft.util.Mth.floor(centre.y) - 48);
        if (pos != null) groupe(sl, pos, r);
    }

    /**
     * La colonne admet-elle un brumivore : pourtour charge, pas d'arrivee, un sol de roche trouve par le haut
     * sans autre bloc solide au-dessus, DEGAGE blocs libres et un point expose a la foudre.
     */
    @Nullable
    public static BlockPos place(ServerLevel sl, int x, int z, int yHaut, int yBas) {
        // This requires the 17×17 area around the column to be loaded, so the block reads below
        // never fall in unloaded chunks. The Y of 0 does not matter for this check.
        if (!sl.hasChunksAt(new BlockPos(x - 8, 0, z - 8), new BlockPos(x + 8, 0, z + 8))) return null;
        TerrainStrate13 actif = TerrainStrate13.actuel();
        // Unlike bourrasquins, missing terrain does not block the spawn. Only a known arrival
        // refuses it.
        if (actif != null) {
            com.fentetia.hole.strate13.Orage.Col col = actif.orage.col(x, z);
            if (col.arrivee) return null;
        }
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        // The scan runs downward from min(yHaut, 290) and stops above max(yBas, min build height),
        // which is excluded.
        for (int y = Math.min(yHaut, 290); y > Math.max(yBas, sl.getMinBuildHeight()); y--) {
            if (!FaucheuxS13.roche(sl.getBlockState(c.set(x, y, z)))) {
                // The first block with collision from above must be rock. Blocks without
                // collision, fluids included, are passed over.
                if (!sl.getBlockState(c).getCollisionShape(sl, c).isEmpty()) return null; // bloc solide autre que la roche : refus
                continue;
            }
            // Sol trouve : il faut DEGAGE blocs sans collision ni fluide au-dessus.
            boolean degage = true;
            // Blocks y+1 to y+DEGAGE (3) must have no collision and no fluid.
            for (int i = 1; i <= DEGAGE && degage; i++) {
                BlockState s = sl.getBlockState(c.set(x, y + i, z));
                degage = s.getCollisionShape(sl, c).isEmpty() && s.getFluidState().isEmpty();
            }
            // The spawn position is the block just above the rock.
            BlockPos pos = new BlockPos(x, y + 1, z);
            return degage && com.fentetia.hole.strate13.FoudreS13.expose(sl, pos) ? pos : null;
        }
        return null;
    }

    /** Refus si un brumivore vivant est a moins d'ESPACE, ou si un brumivore de plus ferait depasser PLAFOND dans le rayon AUTOUR. */
    public static boolean permis(java.util.List<Vec3> autres, BlockPos ou) {
        Vec3 p = Vec3.atBottomCenterOf(ou);
        int proches = 0;
        for (Vec3 o : autres) {
            double d = o.distanceTo(p);
            if (d < ESPACE) return false;
            if (d < AUTOUR) proches++;
        }
        // Room is checked for one newcomer only, so at most 3 others may lie within AUTOUR.
        return proches + 1 <= PLAFOND;
    }

    /** Installe un groupe au lieu trouve : 1 a 2 brumivores a 3 blocs au plus de l'ancre, sans depasser PLAFOND (aucun si l'aire refuse). */
    public static java.util.List<Brumivore> groupe(ServerLevel sl, BlockPos ancre, RandomSource r) {
        java.util.List<Brumivore> nes = new java.util.ArrayList<>();
        java.util.List<Vec3> autres = new java.util.ArrayList<>();
        for (Brumivore o : sl.getEntitiesOfClass(Brumivore.class, new AABB(ancre).inflate(AUTOUR))) autres.add(o.position());
        if (!permis(autres, ancre)) return nes;
        // The target is 1 or 2, capped by the room left under PLAFOND. With 3 brumivores nearby,
        // it is 1. Permis above guarantees at least 1.
        int cible = Math.min(GROUPE_MAX - 1 + r.nextInt(2), PLAFOND - (int) autres.stream().filter(o -> o.distanceTo(Vec3.atBottomCenterOf(ancre)) < AUTOUR).count());
        for (int essai = 0; essai < 8 && nes.size() < cible; essai++) {
            BlockPos pos = nes.isEmpty() ? ancre
                    : place(sl, ancre.getX() + r.nextInt(7) - 3, ancre.getZ() + r.nextInt(7) - 3, ancre.getY() + 4, ancre.getY() - 4);
            if (pos == null) { if (nes.isEmpty()) return nes; continue; }
            Brumivore b = FauneS13.BRUMIVORE.get().create(sl);
            if (b == null) continue;
            b.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, r.nextFloat() * 360f, 0f);
            if (!sl.noCollision(b)) { if (nes.isEmpty()) return nes; continue; }
            b.finalizeSpawn(sl, sl.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            // Brume gets a random value from 0 to 7. It and atterrir run after finalizeSpawn and
            // before the entity is added.
            b.brume(r.nextInt(8));
            b.atterrir();
            sl.addFreshEntity(b);
            nes.add(b);
            installes++;
        }
        return nes;
    }
}
