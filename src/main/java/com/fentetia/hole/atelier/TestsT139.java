/*
 * Runs the snow serpent checks in the first stratum's level, or in the overworld when that level
 * is absent. lancer forces the chunks around a base point, then runs each scenario 32 blocks
 * further along Z so that the rooms do not overlap. Each outcome goes to CommandesAtelier.verif as
 * a condition with a message. Every entity made by bete and zombie is recorded in CREES, and every
 * fake player made by cible is added to S7.CIBLES_ESSAI. The finally block discards the first,
 * removes the second and unforces the chunks, even when a scenario throws.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.faune.s8.PartieSerpent;
import com.fentetia.hole.faune.s8.SerpentNeige;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

/**
 * Tests du serpent des neiges : apparition, unicite par zone, anneaux,
 * sommeil, morsure et objets.
 */
final class TestsT139 {

    private TestsT139() {}

    /**
     * Holds the entities spawned by the helpers and is shared by all scenarios of one run, so
     * lancer can discard them at the end, including any that a scenario already discarded itself.
     */
    private static final List<Entity> CREES = new ArrayList<>();

    static void lancer(MinecraftServer s) {
        ServerLevel n = s.getLevel(com.fentetia.hole.strate.Strates.STRATE_1);
        if (n == null) n = s.overworld();
        BlockPos b = new BlockPos(-1100, n.getMaxBuildHeight() - 30, -500);

        // Only chunks for which setChunkForced reported true are kept, so the cleanup unforces
        // just those and leaves any chunk that was already forced as it was. The shift by 4 floors
        // even for negative values: -1100 >> 4 is -69 and -500 >> 4 is -32. The Z range -2..10
        // therefore covers chunks -34 to -22, which reaches the last room at Z -372.
        Set<Long> forces = new HashSet<>();
        for (int cx = -2; cx <= 3; cx++)
            for (int cz = -2; cz <= 10; cz++) {
                int x = (b.getX() >> 4) + cx, z = (b.getZ() >> 4) + cz;
                if (n.setChunkForced(x, z, true)) forces.add(ChunkPos.asLong(x, z));
            }
        try {
            apparition(n, b);
            unicite(n, b.offset(0, 0, 32));
            anneaux(n, b.offset(0, 0, 64));
            sommeil(n, b.offset(0, 0, 96));
            morsure(n, b.offset(0, 0, 128));
            objets();
        } finally {
            for (long l : forces) n.setChunkForced(ChunkPos.getX(l), ChunkPos.getZ(l), false);
            CREES.forEach(Entity::discard);
            CREES.clear();
            // Removes only fake players whose profile name starts with "[Serpent", the prefix that
            // cible gives them.
            com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI
                    .removeIf(p -> p.getGameProfile().getName().startsWith("[Serpent"));
        }
    }

    /**
     * Builds a closed room of side 2r+1 centred on b, so r = 4 gives 9 by 9. It has a packed ice
     * floor one block below, h blocks of air and a packed ice ceiling at height h. getChunk loads
     * each column's chunk before writing, and flag 2 sends the change to clients without neighbour
     * updates.
     */
    private static void salle(ServerLevel n, BlockPos b, int r, int h) {
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                n.getChunk(b.offset(x, 0, z));
                n.setBlock(b.offset(x, -1, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
                for (int y = 0; y < h; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                n.setBlock(b.offset(x, h, z), Blocks.PACKED_ICE.defaultBlockState(), 2);
            }
    }

    /**
     * Spawns a serpent centred on the block, facing yaw -90, which is towards +X. It is marked on
     * the ground and recorded in CREES, and deplier runs only after addFreshEntity.
     */
    private static SerpentNeige bete(ServerLevel n, BlockPos p) {
        SerpentNeige t = FauneS8.SERPENT.get().create(n);
        t.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, -90f, 0);
        n.addFreshEntity(t);
        t.setOnGround(true);
        t.deplier();
        CREES.add(t);
        return t;
    }

    private static Zombie zombie(ServerLevel n, BlockPos p) {
        Zombie z = EntityType.ZOMBIE.create(n);
        z.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0f, 0);
        // With no AI the zombie stays where it was placed, so it serves only as a still target or
        // as the attacker in a damage source.
        z.setNoAi(true);
        n.addFreshEntity(z);
        CREES.add(z);
        return z;
    }

    /** Joueur fantome cible du serpent, accroupi ou non. */
    private static net.neoforged.neoforge.common.util.FakePlayer cible(
            ServerLevel n, String id, BlockPos p, boolean accroupi) {
        // The UUID is derived from "serpent" plus id, so the same id always gives the same
        // profile. Velocity, health, sneaking and sprinting are reset so that every call starts
        // from the same state. The player is also added to S7.CIBLES_ESSAI, which lancer cleans up
        // by name prefix.
        var f = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(
                        java.util.UUID.nameUUIDFromBytes(("serpent" + id).getBytes()),
                        "[Serpent" + id + "]"));
        f.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0f, 0f);
        f.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        f.setHealth(f.getMaxHealth());
        f.setShiftKeyDown(accroupi);
        f.setSprinting(false);
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.add(f);
        return f;
    }

    /** Apparition, multi-parties, stats, butin et persistance. */
    private static void apparition(ServerLevel n, BlockPos b) {
        salle(n, b, 4, 6);
        SerpentNeige t = bete(n, b);
        // Expects the head plus 14 rings: parties() and getParts() must both have exactly 14
        // entries.
        CommandesAtelier.verif(
                t.getMaxHealth() == 220f && t.getArmorValue() >= 10
                        && t.isMultipartEntity() && t.parties().length == 14
                        && t.getParts().length == 14,
                "serpent : 220 PV, armure 10, une tete et 14 anneaux");
        // The same level and position must refuse NATURAL and accept SPAWN_EGG, so the spawn rule
        // depends on the spawn type and not only on the place.
        CommandesAtelier.verif(
                !SerpentNeige.peutApparaitre(FauneS8.SERPENT.get(), n,
                        net.minecraft.world.entity.MobSpawnType.NATURAL, b, n.random)
                        && SerpentNeige.peutApparaitre(FauneS8.SERPENT.get(), n,
                        net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, b, n.random),
                "serpent : apparition naturelle seulement en strate 8, oeuf partout");
        var tg = net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.ENTITY_TYPE,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "fentetia_hole", "implantable"));
        CommandesAtelier.verif(FauneS8.SERPENT.get().is(tg), "serpent : implantable (crochet de givre)");
        // The default loot table is looked up through the server's reloadable registries and must
        // resolve to something other than LootTable.EMPTY.
        CommandesAtelier.verif(n.getServer().reloadableRegistries()
                .getLootTable(FauneS8.SERPENT.get().getDefaultLootTable())
                != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "serpent : table de butin presente");
        // un coup sur un anneau se reporte sur le serpent
        float pv = t.getHealth();
        // Ring 6 is hit directly for 6 generic damage; the check passes only if the serpent's own
        // health falls below pv.
        PartieSerpent q = t.parties()[6];
        q.hurt(n.damageSources().generic(), 6f);
        CommandesAtelier.verif(t.getHealth() < pv,
                "serpent : un coup sur un anneau blesse le serpent ("
                        + pv + " -> " + t.getHealth() + ")");
        // 200.0 is passed as the distance to the nearest player, and the serpent must still not be
        // removed.
        CommandesAtelier.verif(!t.removeWhenFarAway(200.0),
                "serpent : ne disparait pas au loin (mini-boss persistant)");
        t.discard();
    }

    /** Un seul par zone. */
    private static void unicite(ServerLevel n, BlockPos b) {
        salle(n, b, 4, 6);
        SerpentNeige a = bete(n, b);
        // Registers a as occupying its zone; the check then expects refusal 60 blocks east and
        // acceptance 400 blocks east.
        a.inscrire();
        CommandesAtelier.verif(
                !SerpentNeige.seulDansZone(n, b.offset(60, 0, 0))
                        && SerpentNeige.seulDansZone(n, b.offset(400, 0, 0)),
                "un par zone : refuse a 60 blocs d'un serpent, accepte a 400");
        SerpentNeige c = bete(n, b.offset(3, 0, 0));
        // c is only 3 blocks from a, so doublon must report it as a duplicate when it is natural
        // and must not when it comes from an egg.
        c.naturel(true);
        CommandesAtelier.verif(c.doublon(n),
                "un par zone : un second serpent naturel charge dans la zone se dissipe");
        c.naturel(false);
        CommandesAtelier.verif(!c.doublon(n), "un par zone : l'oeuf passe outre");
        c.discard();
        a.discard();
        // Runs after both serpents are discarded, so it passes only if discarding a also frees its
        // zone.
        CommandesAtelier.verif(
                SerpentNeige.seulDansZone(n, b.offset(60, 0, 0)),
                "un par zone : la mort libere la zone");
    }

    /** La chaine d'anneaux suit la tête sans décrochage. */
    private static void anneaux(ServerLevel n, BlockPos b) {
        // Lays a strip 35 long in X and 5 wide, with a stone floor, 4 blocks of air and no
        // ceiling, so the head can travel 20 blocks along +X over solid ground.
        for (int x = -4; x <= 30; x++)
            for (int z = -2; z <= 2; z++) {
                n.getChunk(b.offset(x, 0, z));
                n.setBlock(b.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y < 4; y++)
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
            }
        SerpentNeige t = bete(n, b);
        // 40 steps of 0.5 move the head 20 blocks in +X through setPos. suivre runs after each
        // step, so the rings update on every step and not once at the end.
        for (int i = 0; i < 40; i++) {
            t.setPos(t.getX() + 0.5, t.getY(), t.getZ());
            t.suivre();
        }
        // maillon apres maillon : espacement fixe et suivi serré
        double max = 0, qx = t.getX(), qy = t.getY(), qz = t.getZ();
        boolean colles = true;
        for (int i = 0; i < 14; i++) {
            max = Math.max(max, Math.sqrt(
                    (t.ax[i] - qx) * (t.ax[i] - qx)
                            + (t.ay[i] - qy) * (t.ay[i] - qy)
                            + (t.az[i] - qz) * (t.az[i] - qz)));
            qx = t.ax[i]; qy = t.ay[i]; qz = t.az[i];
            colles &= t.parties()[i].position()
                    .distanceTo(new net.minecraft.world.phys.Vec3(t.ax[i], t.ay[i], t.az[i])) < 0.01;
        }
        // queue is the X distance from the head to the last ring and must exceed 12, so the chain
        // lies stretched out behind the head. With 14 gaps of at most 1.26, the tail can be no
        // more than 17.64 blocks back.
        double queue = t.getX() - t.ax[13];
        CommandesAtelier.verif(max <= 1.26 && colles && queue > 12,
                "anneaux : la chaine suit la tete (maillon max "
                        + String.format("%.2f", max) + ", queue a "
                        + String.format("%.1f", queue) + " blocs)");
    }

    /** Sommeil : fatigue, grande salle de glace, spirale, réveil à l'intrusion. */
    private static void sommeil(ServerLevel n, BlockPos b) {
        salle(n, b, 9, 6);  // 19x19 : grande salle de glace
        CommandesAtelier.verif(SerpentNeige.grandeSalle(n, b),
                "sommeil : grande salle de glace reconnue");
        // The tunnel sits 40 blocks east, so the radius 9 room and the radius 2 tunnel cannot
        // touch.
        BlockPos tun = b.offset(40, 0, 0);
        salle(n, tun, 2, 4); // 5x5 : un tunnel, pas une salle
        CommandesAtelier.verif(!SerpentNeige.grandeSalle(n, tun),
                "sommeil : un tunnel n'est pas une salle");
        SerpentNeige u = bete(n, tun);
        // A tired serpent given one tick in the tunnel must not sleep; the same sequence follows
        // in the large room, where it must.
        u.fatiguer();
        u.essaiTic();
        CommandesAtelier.verif(!u.dort(), "sommeil : fatigue dans un tunnel, il ne s'y couche pas");
        u.discard();

        SerpentNeige t = bete(n, b);
        t.fatiguer();
        t.essaiTic();
        CommandesAtelier.verif(t.dort(),
                "sommeil : fatigue dans la salle de glace, il se love et dort (etat "
                        + t.etat() + ")");
        // 80 follow steps with a still head let the rings settle; the largest horizontal distance
        // from the head must stay under 4.5.
        for (int i = 0; i < 80; i++) t.suivre();
        double loin = 0;
        for (int i = 0; i < 14; i++)
            loin = Math.max(loin, Math.hypot(t.ax[i] - t.getX(), t.az[i] - t.getZ()));
        CommandesAtelier.verif(loin < 4.5,
                "sommeil : enroule en spirale autour de la tete (rayon "
                        + String.format("%.1f", loin) + ")");
        // intrus accroupi à 5 blocs : pas de réveil
        var f = cible(n, "A", b.offset(5, 0, 0), true);
        // After 20 ticks with a sneaking player 5 blocks away, the serpent must still sleep with
        // no target.
        for (int i = 0; i < 20; i++) t.essaiTic();
        CommandesAtelier.verif(t.dort() && t.getTarget() == null,
                "sommeil : on passe accroupi a 5 blocs sans le reveiller");
        // il se redresse -> il repere, s'enerve sur l'intrus
        f.setShiftKeyDown(false);
        // r0 lets the check require exactly one more wake. The loop stops at the first tick where
        // dort() is false, after at most 10 ticks.
        int r0 = t.reveils;
        for (int i = 0; i < 10 && t.dort(); i++) t.essaiTic();
        CommandesAtelier.verif(t.etat() == 2 && t.getTarget() == f && t.reveils == r0 + 1,
                "sommeil : un pas sans se baisser le reveille, furieux, sur l'intrus");
        // f leaves the target list and the target is cleared before endormir, so the next wake can
        // only come from the hit and its target can be told apart from f.
        com.fentetia.hole.faune.s7.S7.CIBLES_ESSAI.remove(f);
        t.setTarget(null);
        t.endormir();
        // frappé sur un anneau en dormant = réveil furieux
        Zombie z = zombie(n, b.offset(-3, 0, 0));
        // mobAttack with z makes z the source of the hit on ring 4, so the serpent should wake in
        // state 2 with z as its target.
        t.parties()[4].hurt(n.damageSources().mobAttack(z), 2f);
        CommandesAtelier.verif(t.etat() == 2 && t.getTarget() == z,
                "sommeil : un coup sur un anneau le reveille");
    }

    /** Morsure au crochet : gel et lenteur. */
    private static void morsure(ServerLevel n, BlockPos b) {
        salle(n, b, 4, 6);
        SerpentNeige t = bete(n, b);
        Zombie z = zombie(n, b.offset(2, 0, 0));
        // morsures is compared with its value before the bite, so exactly one bite must be
        // counted; doHurtTarget is called directly on the zombie 2 blocks away.
        int m0 = t.morsures;
        t.doHurtTarget(z);
        CommandesAtelier.verif(
                t.morsures == m0 + 1 && z.getTicksFrozen() > 0
                        && z.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN),
                "morsure : crochet de givre, gel " + z.getTicksFrozen() + " et lenteur");
    }

    /** Items : chair cuite, armure protégée du gel, œuf enregistré. */
    private static void objets() {
        // getFoodProperties gets a null entity; both raw and cooked must have food properties, and
        // cooked must give more nutrition.
        var cru = new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_SERPENT.get())
                .getFoodProperties(null);
        var cuit = new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_SERPENT_CUITE.get())
                .getFoodProperties(null);
        CommandesAtelier.verif(cru != null && cuit != null && cuit.nutrition() > cru.nutrition(),
                "troncon de serpent : cru et grille");
        CommandesAtelier.verif(
                new net.minecraft.world.item.ItemStack(FauneS8.VIANDE_SERPENT.get())
                        .is(net.minecraft.tags.ItemTags.MEAT),
                "troncon de serpent : tag viande");
        CommandesAtelier.verif(
                new net.minecraft.world.item.ItemStack(FauneS8.BOTTES_SERPENT.get())
                        .is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES)
                        && new net.minecraft.world.item.ItemStack(FauneS8.CASQUE_SERPENT.get())
                        .is(net.minecraft.tags.ItemTags.FREEZE_IMMUNE_WEARABLES),
                "armure d'ecailles de neige : protege du gel");
        // A stack of air is empty, so each of these three must be a registered item other than
        // air.
        CommandesAtelier.verif(
                !new net.minecraft.world.item.ItemStack(FauneS8.OEUF_SERPENT.get()).isEmpty()
                        && !new net.minecraft.world.item.ItemStack(FauneS8.CROCHET_SERPENT.get()).isEmpty()
                        && !new net.minecraft.world.item.ItemStack(FauneS8.ECAILLE_SERPENT.get()).isEmpty(),
                "oeuf, ecaille et crochet enregistres");
    }
}
