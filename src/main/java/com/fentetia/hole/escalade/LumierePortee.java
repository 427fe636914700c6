package com.fentetia.hole.escalade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Lumière portée : les sources réclament à chaque tic des emplacements éclairés, et en fin de tic
 * des blocs {@link BlocLumierePortee} sont posés ou retirés pour correspondre à ces réclamations.
 */
public final class LumierePortee {

    /**
     * Static helper only; not instantiable.
     */
    private LumierePortee() {
    }

    /** Source voulue à ce tic : max de niveau si plusieurs. */
    static final Map<ServerLevel, Map<BlockPos, Integer>> VOULU = new IdentityHashMap<>();
    /** Niveaux posés, revérifiés à chaque tic. */
    static final Map<ServerLevel, Map<BlockPos, Integer>> POSE = new IdentityHashMap<>();

    public static int poses;
    public static int retraites;

    /** Réclame une lumière ponctuelle à ce bloc, plafonnée à 15 (max si déjà réclamé). */
    public static void eclairer(ServerLevel monde, BlockPos pos, int lum) {
        if (lum < 1) {
            return;
        }
        // Levels above 15 are capped; repeated claims on one block keep the highest. The key is
        // made immutable so a mutable position cannot alter the map.
        int v = Math.min(15, lum);
        Map<BlockPos, Integer> m = VOULU.computeIfAbsent(monde, cle -> new HashMap<>());
        m.merge(pos.immutable(), v, Math::max);
    }

    /** Réclame au bloc contenant ce point. */
    public static void eclairer(ServerLevel monde, Vec3 v, int lum) {
        eclairer(monde, BlockPos.containing(v.x, v.y, v.z), lum);
    }

    /**
     * Faisceau : lumière le long d'un rayon, un point tous les deux blocs, qui faiblit avec la
     * distance (au moins 1).
     */
    public static void faisceau(ServerLevel monde, Vec3 origine, Vec3 dir, int portee, int lum) {
        Vec3 d = dir.normalize();
        // Points at 2, 4, 6… up to portee; a range below 2 lights nothing. For example, lum 12
        // with range 10 gives 12, 11, 11, 10, 10 because of integer i/4.
        for (int i = 2; i <= portee; i += 2) {
            int l = Math.max(1, lum - i / 4);
            eclairer(monde, origine.add(d.scale(i)), l);
        }
    }

    /** Pour les tests : applique puis consomme le voulu tout de suite. */
    public static void appliquerTests(ServerLevel monde) {
        appliquer(monde);
        VOULU.remove(monde);
    }

    /** Application fin de tic : matche le voulu au physique, puis consomme le voulu. */
    public static void appliquer(ServerTickEvent.Post evenement) {
        Set<ServerLevel> mondes = new HashSet<>();
        // The union keeps worlds with posed lights but no claims this tick, so their lights still
        // go out.
        mondes.addAll(VOULU.keySet());
        mondes.addAll(POSE.keySet());
        for (ServerLevel monde : mondes) {
            if (monde == null || monde.getServer() == null || monde.getServer() != evenement.getServer()) {
                continue;
            }
            appliquer(monde);
        }
        // Le voulu ne vit que le tic courant.
        VOULU.clear();
    }

    static void appliquer(ServerLevel monde) {
        Map<BlockPos, Integer> voulu = VOULU.getOrDefault(monde, Map.of());
        Map<BlockPos, Integer> pose = POSE.computeIfAbsent(monde, cle -> new HashMap<>());

        // 1. Le posé non voulu s'éteint : source disparue, on retire le bloc.
        Iterator<Map.Entry<BlockPos, Integer>> it = pose.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Integer> e = it.next();
            BlockPos pos = e.getKey();
            Integer nv = voulu.get(pos);
            if (nv == null) {
                retirer(monde, pos);
                it.remove();
                retraites++;
            }
        }
        // 2. Le voulu non posé s'allume ; le déjà posé est revérifié (bloc cassé ou niveau changé).
        for (Map.Entry<BlockPos, Integer> e : voulu.entrySet()) {
            BlockPos pos = e.getKey();
            int lum = e.getValue();
            Integer ancien = pose.get(pos);
            if (ancien != null && ancien == lum && estLumiere(monde, pos, lum)) {
                continue;
            }
            // A failed placement is not recorded, so it is retried every tick while still claimed.
            if (poser(monde, pos, lum)) {
                pose.put(pos.immutable(), lum);
                poses++;
            }
        }
    }

    static boolean estLumiere(ServerLevel monde, BlockPos pos, int lum) {
        BlockState etat = monde.getBlockState(pos);
        return etat.getBlock() instanceof BlocLumierePortee
                && etat.getValue(BlocLumierePortee.NIVEAU) == lum;
    }

    static boolean poser(ServerLevel monde, BlockPos pos, int lum) {
        if (!monde.isLoaded(pos)) {
            return false;
        }
        BlockState etat = monde.getBlockState(pos);
        boolean eau = etat.is(Blocks.WATER) || etat.getFluidState().is(Fluids.WATER);
        // Only air, an existing light, a replaceable block or water is overwritten.
        if (!etat.isAir() && !(etat.getBlock() instanceof BlocLumierePortee) && !etat.canBeReplaced() && !eau) {
            return false;
        }
        BlockState nouvelEtat = Lumieres.LUMIERE.get().defaultBlockState()
                .setValue(BlocLumierePortee.NIVEAU, lum);
        if (eau && nouvelEtat.hasProperty(BlocLumierePortee.WATERLOGGED)) {
            nouvelEtat = nouvelEtat.setValue(BlocLumierePortee.WATERLOGGED, true);
        }
        // Flag 2 sends the change to clients without neighbour updates.
        monde.setBlock(pos, nouvelEtat, 2);
        return true;
    }

    static void retirer(ServerLevel monde, BlockPos pos) {
        if (!monde.isLoaded(pos)) {
            return;
        }
        BlockState etat = monde.getBlockState(pos);
        if (etat.getBlock() instanceof BlocLumierePortee) {
            // Flags 34 update clients and suppress drops. Only a light block is removed, so a
            // block placed there since is kept.
            boolean eau = etat.hasProperty(BlocLumierePortee.WATERLOGGED)
                    && etat.getValue(BlocLumierePortee.WATERLOGGED);
            monde.setBlock(pos, eau ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 34);
        }
    }

    // --- bloc ----------------------------------------------------------------------------

    /** Filet : retire un bloc de lumière que le registre ne connaît pas. */
    public static void tic(BlocLumierePortee bloc, ServerLevel monde,
                           BlockPos pos, BlockState etat) {
        Map<BlockPos, Integer> pose = POSE.get(monde);
        if (pose == null || !pose.containsKey(pos)) {
            retirer(monde, pos);
            retraites++;
        }
    }

    // --- déchargement du monde ---

    public static void decharger(LevelEvent.Unload evenement) {
        if (evenement.getLevel() instanceof ServerLevel monde) {
            Map<BlockPos, Integer> pose = POSE.remove(monde);
            if (pose != null) {
                for (BlockPos pos : pose.keySet()) {
                    retirer(monde, pos);
                }
            }
            VOULU.remove(monde);
        }
    }

    /** Retire toutes les lumières posées dans ce monde. */
    public static void toutRetirer(ServerLevel monde) {
        Map<BlockPos, Integer> pose = POSE.remove(monde);
        if (pose != null) {
            for (BlockPos pos : pose.keySet()) {
                retirer(monde, pos);
            }
        }
        VOULU.remove(monde);
    }
}
