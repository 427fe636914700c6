/*
 * Runs a server-side trial of the stratum 5 creatures on a stone slab built 40 blocks east of the
 * first altar site. First, it checks that each species is listed in the stratum biome's spawn
 * settings and has a loot table. Then it builds a basin, a channel and a pillar, and places the
 * creatures and test zombies. Two nested callbacks passed to TestFauneS5.plus (with 5 and then 50)
 * run the actions and the checks. Each check goes through verif into shared res and err lists. The
 * innermost callback clears the area and sends one summary line.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate5.AutelsStrate5;
import com.fentetia.hole.strate5.EauEntonnoir;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate5.TerrainStrate5;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Banc d'essai des bêtes de la strate 5 : présence au biome et butin de chaque
 * espèce, survie de la troupe, imitation et toile du tisseur, fuite du racinon,
 * drain de la sangsue, jet, baignade et tenue au courant du jaillisseur, masque
 * contre les spores, soin de l'épée, chute sèche et chute en nappe. Balaie tout
 * en fin de test.
 */
public final class TestBetesS5 {

    /**
     * Holds no state; only the static entry point is used.
     */
    private TestBetesS5() {}

    /**
     * Command entry point. It returns whatever tester returns: 0 when the stratum or terrain is
     * missing, 1 once the trial is set up. Any Throwable thrown while setting up is logged, sent
     * to the command source as a failure, and turned into 0.
     */
    public static int lancer(CommandSourceStack source) {
        try {
            return tester(source);
        } catch (Throwable t) {
            HoleMod.LOGGER.error("[Hole] strate 5 betes", t);
            source.sendFailure(Component.literal("[Hole] strate 5 betes : ERREUR " + t));
            return 0;
        }
    }

    /**
     * Creates the mob, places it facing yaw 0, and runs finalizeSpawn as a command spawn with no
     * group data. It then marks the mob persistent so vanilla despawning cannot remove it during
     * the trial. Each mob is recorded in tous, so the final sweep can discard it.
     */
    private static <T extends Mob> T poser(ServerLevel level, EntityType<T> type,
                                           double x, double y, double z, List<Entity> tous) {
        T mob = type.create(level);
        mob.moveTo(x, y, z, 0, 0);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                MobSpawnType.COMMAND, null);
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
        tous.add(mob);
        return mob;
    }

    /**
     * Appends "nom=OK" or "nom=ECHEC(detail)" to res and adds only the failing name to err. For
     * example, a failing check named jet with detail x adds "jet=ECHEC(x)". The returned flag is
     * ignored by every caller here.
     */
    private static boolean verif(List<String> res, List<String> err, String nom,
                                 boolean ok, String detail) {
        res.add(nom + "=" + (ok ? "OK" : "ECHEC(" + detail + ")"));
        if (!ok) err.add(nom);
        return ok;
    }

    /**
     * Builds everything synchronously and returns 1. The checks that compare positions, counters
     * and health read values captured in an enclosing callback, so they depend on the world having
     * run between the nested TestFauneS5.plus callbacks.
     */
    private static int tester(CommandSourceStack source) {
        ServerLevel level = source.getServer().getLevel(Strates.STRATE_5);
        TerrainStrate5 terrain = TerrainStrate5.actuel();
        // The first altar site is needed as an anchor, so an empty site list aborts like a missing
        // level.
        if (level == null || terrain == null || AutelsStrate5.sites(terrain).isEmpty()) {
            TestFauneS5.dire(source, "[Hole] strate 5 betes : ECHEC pas de strate ou de terrain");
            return 0;
        }
        // The floor is 40 above the site, capped 12 below the build limit. For example, a site at
        // y 100 with a limit of 320 gives 140, and a site at y 290 gives min(330, 308) = 308.
        BlockPos zone = AutelsStrate5.sites(terrain).get(0).offset(40, 0, 0);
        int terre = Math.min(zone.getY() + 40, level.getMaxBuildHeight() - 12);
        BlockPos centre = new BlockPos(zone.getX(), terre, zone.getZ());
        List<String> err = new ArrayList<>();
        List<String> info = new ArrayList<>();
        List<String> res = new ArrayList<>();
        // Paired with the call passing false at the end of the sweep, over the same centre and
        // radius.
        TestFauneS5.forcer(level, centre, 24, true);
        // A 21 by 8 by 21 box: its bottom layer at y terre becomes stone and the seven layers
        // above become air. Flag 2 sends the change to clients without neighbour updates.
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-10, 0, -10), centre.offset(10, 7, 10))) {
            level.setBlock(p, p.getY() == terre ? Blocks.STONE.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), 2);
        }
        // The top face of the stone floor, where the mobs are placed.
        double sol = terre + 1.0;
        List<Entity> tous = new ArrayList<>();

        // GARDE : biome et butin de chaque espèce.
        List<EntityType<? extends Mob>> especes = List.of(
                FauneS5.TISSEUR.get(), FauneS5.RACINON.get(), FauneS5.GRIMPE.get(),
                FauneS5.SANGSUE.get(), FauneS5.JAILLISSEUR.get(), FauneS5.LUCIOLES.get());
        Biome biome = level.registryAccess().registryOrThrow(Registries.BIOME).get(Strate5.BIOME);
        // A species passes if it appears in any mob category, since the check loops over every
        // MobCategory and compares the types by identity.
        for (EntityType<? extends Mob> type : especes) {
            boolean ok = false;
            for (MobCategory cat : MobCategory.values()) {
                ok |= biome.getMobSettings().getMobs(cat).unwrap().stream()
                        .anyMatch(s -> s.type == type);
            }
            // The registry path names the species in the check labels.
            String n = EntityType.getKey(type).getPath();
            verif(res, err, "biome " + n, ok, "absent du biome");
            // A type whose default loot table id resolves to nothing yields LootTable.EMPTY, which
            // fails the check.
            LootTable table = level.getServer().reloadableRegistries()
                    .getLootTable(type.getDefaultLootTable());
            verif(res, err, "butin " + n, table != LootTable.EMPTY, "pas de butin");
        }

        // DÉCOR : la troupe, une bête de chaque espèce.
        TestFauneS5.plus(level, 20, () -> {
            // The six species stand 3 blocks apart along x, from centre-8.5 to centre+6.5, on the
            // row z+8.5. Index 5 is the fireflies, whose starting position is captured later.
            List<Mob> six = new ArrayList<>();
            for (int i = 0; i < especes.size(); i++) {
                six.add(poser(level, especes.get(i), centre.getX() - 8.5 + i * 3.0,
                        sol, centre.getZ() + 8.5, tous));
                // Only the weaver at index 0 has its AI turned off.
                if (i == 0) six.get(0).setNoAi(true);
            }

            // ÉPREUVE TISSEUR : l'imitateur (immobile) ; son faux cri doit effrayer
            // le racinon voisin, puis il tisse une toile.
            TisseurSpores imitateur = poser(level, FauneS5.TISSEUR.get(),
                    centre.getX() + 0.5, sol, centre.getZ() - 6.5, tous);
            // The imitator stays still, and the racinon stands 3 blocks east of it so it is within
            // reach of the fake cry.
            imitateur.setNoAi(true);
            Racinon eleve = poser(level, FauneS5.RACINON.get(),
                    centre.getX() + 3.5, sol, centre.getZ() - 6.5, tous);

            // ÉPREUVE SANGSUE : une proie immobile, accrochée puis drainée.
            Zombie proie = poser(level, EntityType.ZOMBIE, centre.getX() - 6.5, sol,
                    centre.getZ() + 0.5, tous);
            proie.setNoAi(true);
            proie.addTag("fentetia_hole_proie_test");
            // The leech is placed one block east of its motionless prey.
            SangsueRacine sangsue = poser(level, FauneS5.SANGSUE.get(),
                    centre.getX() - 5.5, sol, centre.getZ() + 0.5, tous);

            // ÉPREUVE JAILLISSEUR 1 : cible immobile, de plain-pied.
            Zombie cible = poser(level, EntityType.ZOMBIE, centre.getX() + 7.5, sol,
                    centre.getZ() + 0.5, tous);
            // The target stands 4 blocks east of the spitter placed later at x+3.5.
            cible.setNoAi(true);

            // ÉPREUVE NOYADE : un bassin bordé de pierre, eau d'entonnoir jusqu'à y+2,
            // un zombie immobile au fond.
            BlockPos bassin = centre.offset(-8, 1, -8);
            // A 5 by 5 by 4 basin sits on the floor. Its outer ring is stone, and its 3 by 3 core
            // is EauEntonnoir for the three lowest layers, with air above.
            for (BlockPos p : BlockPos.betweenClosed(bassin.offset(-2, 0, -2), bassin.offset(2, 3, 2))) {
                boolean bord = Math.abs(p.getX() - bassin.getX()) == 2
                        || Math.abs(p.getZ() - bassin.getZ()) == 2;
                level.setBlock(p, bord ? Blocks.STONE.defaultBlockState()
                        : p.getY() <= bassin.getY() + 2
                        ? EauEntonnoir.BLOC.get().defaultBlockState()
                        : Blocks.AIR.defaultBlockState(), 2);
            }
            // Placed in the centre column of the basin at its bottom layer, so its eyes are in the
            // water.
            Zombie noye = poser(level, EntityType.ZOMBIE, bassin.getX() + 0.5,
                    bassin.getY(), bassin.getZ() + 0.5, tous);
            noye.setNoAi(true);

            // ÉPREUVE JAILLISSEUR 2 : posé dans le bassin, il doit s'y baigner.
            Jaillisseur jb = poser(level, FauneS5.JAILLISSEUR.get(),
                    bassin.getX() + 1.5, bassin.getY() + 0.2, bassin.getZ() - 0.5, tous);

            // ÉPREUVE DU COURANT : chenal de 7 cases, niveau croissant vers l'est ; le
            // jaillisseur doit y tenir sa place pendant qu'un objet-témoin est emporté.
            BlockPos ch = centre.offset(-3, 1, 13);
            // This encloses a one-wide channel at dx 0 to 7, dz 0, dy 0 to 2 with a stone floor,
            // sides and ends. It lies at z+12 to z+14, outside the main box, so it is built and
            // cleared separately.
            for (int dx = -1; dx <= 8; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = -1; dy <= 2; dy++) {
                        BlockPos p = ch.offset(dx, dy, dz);
                        boolean mur = dy == -1 || dz != 0 || dx == -1 || dx == 8;
                        level.setBlock(p, mur ? Blocks.STONE.defaultBlockState()
                                : Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
            // Water levels 0 to 6 run from dx 0 to 6, leaving dx 7 as air. Flag 3 also notifies
            // neighbours, unlike the flag 2 used elsewhere.
            for (int dx = 0; dx <= 6; dx++) {
                level.setBlock(ch.offset(dx, 0, 0),
                        EauEntonnoir.BLOC.get().defaultBlockState()
                                .setValue(LiquidBlock.LEVEL, dx), 3);
            }
            Jaillisseur jc = poser(level, FauneS5.JAILLISSEUR.get(),
                    ch.getX() + 2.5, ch.getY() + 0.1, ch.getZ() + 0.5, tous);
            // Starts with no target, so the spitter is not pulled away by an attack while its
            // drift is measured.
            jc.setTarget(null); // sans cible au départ
            // The start position from which drift is measured in the last callback.
            Vec3 jc0 = jc.position();
            // The marker item starts in the same cell as the spitter, so their displacements can
            // be compared directly.
            ItemEntity temoin = new ItemEntity(level, ch.getX() + 2.5, ch.getY() + 0.3,
                    ch.getZ() + 0.5, new ItemStack(Blocks.STONE));
            // 32767 is the pickup delay that keeps items from being picked up, so no mob can pick
            // it up and stop it drifting.
            temoin.setPickUpDelay(32767); // jamais ramassable
            // Kept from despawning by age for the whole trial.
            temoin.setUnlimitedLifetime();
            level.addFreshEntity(temoin);
            Vec3 te0 = temoin.position();

            // ÉPREUVE CHUTE : un zombie sur une pierre posée au-dessus d'une case d'eau
            // (chute sèche), un autre dans le bassin (chute dans la nappe).
            BlockPos pq = centre.offset(8, 1, -8);
            // Water at floor+1 with stone on top of it at floor+2. The zombie is placed at pq.y+2,
            // so it rests on the stone, directly above the water.
            level.setBlock(pq, EauEntonnoir.BLOC.get().defaultBlockState(), 2);
            level.setBlock(pq.above(), Blocks.STONE.defaultBlockState(), 2);
            Zombie surPont = poser(level, EntityType.ZOMBIE, pq.getX() + 0.5,
                    pq.getY() + 2, pq.getZ() + 0.5, tous);
            surPont.setNoAi(true);
            // Placed one column west of the drowning zombie at the bottom of the basin, so it is
            // inside the water.
            Zombie dansNappe = poser(level, EntityType.ZOMBIE, bassin.getX() - 0.5,
                    bassin.getY(), bassin.getZ() + 0.5, tous);
            dansNappe.setNoAi(true);

            // ÉPREUVE MASQUE et SOIN D'ÉPÉE : un porteur d'épée et sa victime, immobiles.
            Zombie porteur = poser(level, EntityType.ZOMBIE, centre.getX() + 8.5,
                    sol, centre.getZ() + 6.5, tous);
            // The sword in the main hand makes every later hit by this zombie go through the
            // sword's healing.
            porteur.setNoAi(true);
            porteur.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(EquipementS5.EPEE.get()));
            Zombie frappe = poser(level, EntityType.ZOMBIE, centre.getX() + 6.5,
                    sol, centre.getZ() + 6.5, tous);
            frappe.setNoAi(true);

            // Le jaillisseur qui crache sur la cible.
            Jaillisseur ja = poser(level, FauneS5.JAILLISSEUR.get(),
                    centre.getX() + 3.5, sol, centre.getZ() + 0.5, tous);

            // The first checks run here, after the scene has been placed.
            TestFauneS5.plus(level, 5, () -> {
                // The counters are static and shared, so each check compares an increase from a
                // snapshot rather than an absolute value.
                int f0 = BeteS5.fuites;
                int i0 = TisseurSpores.imitations;
                // The returned cry position only feeds the failure detail, which counts the BeteS5
                // mobs within 16 blocks of it.
                Vec3 cri = imitateur.imiter();
                verif(res, err, "imitation", TisseurSpores.imitations == i0 + 1,
                        "imitation non comptee");
                verif(res, err, "racinon effraye", BeteS5.fuites > f0 && eleve.apeuree(),
                        "le racinon ne fuit pas le faux cri (cri " + cri
                                + ", racinon " + eleve.position() + ", vivant " + eleve.isAlive()
                                + ", betes trouvees "
                                + level.getEntitiesOfClass(BeteS5.class,
                                        new AABB(cri, cri).inflate(16)).size() + ")");

                int t0 = TisseurSpores.toiles;
                BlockPos poche = centre.offset(-2, 1, -6);
                // Passes only if tisser reports success, the block at poche is the web, and the
                // web counter rose by exactly one.
                verif(res, err, "toile", imitateur.tisser(poche)
                                && level.getBlockState(poche).is(FauneS5.TOILE.get())
                                && TisseurSpores.toiles == t0 + 1, "toile non tissee");
                // Whatever block is left in the cell just east of the racinon's spawn column is
                // removed, so that cell is air for the rest of the trial.
                if (!level.getBlockState(centre.offset(4, 1, -6)).isAir()) {
                    level.removeBlock(centre.offset(4, 1, -6), false);
                }

                // Latched now so that the drains counted from d0 can add up before the last
                // callback.
                sangsue.accrocher(proie);

                // JAILLISSEUR 1 : un jet sur la cible immobile.
                int j0 = Jaillisseur.jets;
                // Requires exactly one new jet at a distance of about 4 blocks.
                verif(res, err, "jet", ja.cracher(cible) && Jaillisseur.jets == j0 + 1,
                        "le jaillisseur ne crache pas (distance "
                                + String.format("%.1f", ja.distanceTo(cible)) + ")");
                // Baselines read by the last callback: leech drains, prey health, the racinon's
                // and fireflies' positions, and the drowning zombie's air.
                int d0 = SangsueRacine.drains;
                float vie = proie.getHealth();
                Vec3 rp = eleve.position();
                Vec3 lp = six.get(5).position();
                int air0 = noye.getAirSupply();

                // MASQUE : deux nuages sources, un nu (potion, laissée passer) et un de
                // spores (tag, bloqué).
                porteur.setItemSlot(EquipmentSlot.HEAD,
                        new ItemStack(EquipementS4.MASQUE_VOILE.get()));
                // Neither cloud is added to the level. Each only serves as the source entity
                // passed to addEffect, and only ns carries the spore tag the mask is expected to
                // block.
                AreaEffectCloud nv = new AreaEffectCloud(level, 0, 0, 0);
                AreaEffectCloud ns = new AreaEffectCloud(level, 0, 0, 0);
                ns.addTag("fentetia_hole_nuage_spores");
                porteur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0), nv);
                porteur.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), ns);
                // Slowness from the untagged source must get through the mask.
                verif(res, err, "masque laisse potion persistante",
                        porteur.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "lenteur bloquee");
                // Weakness from the tagged source must be refused.
                verif(res, err, "masque bloque spores",
                        !porteur.hasEffect(MobEffects.WEAKNESS), "faiblesse appliquee");
                // EPEE : le soin vaut 20 % des dégâts réels, rien à dégâts nuls.
                porteur.setHealth(5.0f);
                // The damage actually taken is measured from health, so armour or other reductions
                // are included. For example, if all 6 points land, the healing must be 1.2, taking
                // the wielder from 5 to 6.2.
                float vc = frappe.getHealth();
                frappe.hurt(level.damageSources().mobAttack(porteur), 6.0f);
                float reel = vc - frappe.getHealth();
                float soin = porteur.getHealth() - 5.0f;
                verif(res, err, "epee soin 20%",
                        reel > 0 && Math.abs(soin - 0.20f * reel) < 0.01f,
                        "degats " + reel + ", soin " + soin);
                porteur.setHealth(5.0f);
                // Resetting the hurt cooldown lets the zero-damage hit reach the damage handling
                // instead of being ignored right after the previous hit.
                frappe.invulnerableTime = 0;
                frappe.hurt(level.damageSources().mobAttack(porteur), 0.0f);
                // A zero-damage hit must leave the wielder at exactly 5.
                verif(res, err, "epee 0 degat 0 soin",
                        Math.abs(porteur.getHealth() - 5.0f) < 0.001f,
                        "soin " + (porteur.getHealth() - 5.0f));

                // CHUTE SÈCHE : sur le pont, une chute de 40 blocs tue.
                surPont.causeFallDamage(40.0f, 1.0f, level.damageSources().fall());
                // A 40-block fall on dry stone should kill a zombie with 20 health. The detail
                // reports the fluid at its block position.
                verif(res, err, "chute pont sec letale",
                        !surPont.isAlive() || surPont.getHealth() <= 0, "vie "
                                + surPont.getHealth() + ", fluide sous "
                                + level.getFluidState(surPont.blockPosition()).getType());
                // CHUTE DOUCE : dans la nappe, la même chute laisse un demi-cœur.
                dansNappe.causeFallDamage(40.0f, 1.0f, level.damageSources().fall());
                // In the water, the same fall must leave the zombie alive at exactly 1.0 health,
                // which is half a heart.
                verif(res, err, "chute nappe demi-coeur",
                        dansNappe.isAlive() && Math.abs(dansNappe.getHealth() - 1.0f) < 0.01f,
                        "vie " + dansNappe.getHealth() + ", dans "
                                + dansNappe.isInFluidType(EauEntonnoir.TYPE.value()));

                // The last checks read state after the 50 passed to TestFauneS5.plus.
                TestFauneS5.plus(level, 50, () -> {
                    // Each of the six species must still be alive.
                    for (Mob mob : six) {
                        verif(res, err, "survie " + EntityType.getKey(mob.getType()).getPath(),
                                mob.isAlive(), "morte");
                    }
                    // Baignade mesurée par EauEntonnoir ; isInWater vanilla est seulement tracé.
                    verif(res, err, "jaillisseur baigne (nappe)",
                            EauEntonnoir.baigne(jb),
                            "isInWater " + jb.isInWater() + ", fluide "
                                    + level.getFluidState(jb.blockPosition()).getType());
                    // Recorded as information only, since the check above relies on
                    // EauEntonnoir.baigne.
                    info.add("jaillisseur isInWater vanilla=" + jb.isInWater());
                    // Courant : le jaillisseur dérive peu, le témoin est emporté plus loin.
                    Vec3 jc1 = jc.position();
                    // Only horizontal movement is compared, so bobbing in the water does not count
                    // as drift.
                    double derive = jc1.subtract(jc0).horizontalDistance();
                    double emporte = temoin.position().subtract(te0).horizontalDistance();
                    // The marker must beat the drift by more than a block. For example, a drift of
                    // 0.4 needs the marker to move over 1.4, and a drift of 1.5 or more fails
                    // outright.
                    verif(res, err, "jaillisseur reste dans le courant",
                            jc.isAlive() && derive < 1.5 && emporte > derive + 1.0,
                            String.format("derive %.2f, temoin emporte %.2f", derive, emporte));
                    info.add(String.format("jaillisseur courant : derive %.2f bloc(s) en %d t,"
                            + " temoin %.2f", derive, jc.tickCount, emporte));
                    // The marker is not in tous, and it sits at centre z+13.5, outside the sweep
                    // box, which reaches z+13. It therefore has to be removed here.
                    temoin.discard();

                    // Passes if air has dropped since the snapshot or is below the maximum.
                    verif(res, err, "noyade nappe",
                            noye.getAirSupply() < air0 || noye.getAirSupply() < noye.getMaxAirSupply(),
                            "air " + noye.getAirSupply() + "/" + noye.getMaxAirSupply()
                                    + ", yeux " + noye.isEyeInFluidType(EauEntonnoir.TYPE.value()));
                    verif(res, err, "nage possible",
                            noye.canSwimInFluidType(EauEntonnoir.TYPE.value()), "canSwim faux");
                    // At least two drains since the snapshot, plus a real loss of health on the
                    // prey.
                    verif(res, err, "drain sangsue", SangsueRacine.drains >= d0 + 2
                            && proie.getHealth() < vie, "gorgees " + (SangsueRacine.drains - d0));
                    verif(res, err, "sangsue accrochee", sangsue.accrochee(),
                            "decrochee trop tot");
                    // The racinon must have moved at least 1.5 blocks from where it stood when the
                    // cry was made.
                    double fuite = eleve.position().distanceTo(rp);
                    verif(res, err, "racinon fuit", fuite >= 1.5, "n'a pas bouge ("
                            + String.format("%.1f", fuite) + ", ticks " + eleve.tickCount + ")");
                    info.add("racinon fui de " + String.format("%.1f", fuite) + " blocs");
                    info.add("sangsue : " + (SangsueRacine.drains - d0) + " gorgees, proie "
                            + proie.getHealth() + "/" + vie);
                    // Les lucioles doivent avoir bougé et s'être élevées.
                    double dl = six.get(5).position().distanceTo(lp);
                    // The fireflies must have moved at least a block and risen more than 0.3 above
                    // the floor.
                    verif(res, err, "lucioles volent",
                            dl >= 1.0 && six.get(5).getY() > sol + 0.3,
                            "deplacement " + String.format("%.1f", dl) + ", y+"
                                    + String.format("%.1f", six.get(5).getY() - sol)
                                    + ", ticks " + six.get(5).tickCount);

                    // Sweep order: spawned mobs, then stray items and clouds within 12 of centre,
                    // then the box and the channel, floors included, set to air.
                    for (Entity e : tous) e.discard();
                    // The search box reaches 12 blocks around the centre block, so it covers the
                    // whole slab but not the channel.
                    for (Entity e : level.getEntitiesOfClass(Entity.class,
                            new AABB(centre).inflate(12), e ->
                                    e instanceof ItemEntity || e instanceof AreaEffectCloud)) {
                        e.discard();
                    }
                    // The whole box, floor included, is turned to air rather than restored.
                    for (BlockPos p : BlockPos.betweenClosed(centre.offset(-10, 0, -10),
                            centre.offset(10, 7, 10))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    }
                    // Clears the channel's full shell, including its walls and floor.
                    for (BlockPos p : BlockPos.betweenClosed(ch.offset(-1, -1, -1),
                            ch.offset(8, 2, 1))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                    }
                    TestFauneS5.forcer(level, centre, 24, false);
                    // Reports OK or the number of failures, then every check result and the
                    // information notes, separated by " ; ".
                    TestFauneS5.dire(source, "[Hole] strate 5 betes : "
                            + (err.isEmpty() ? "OK" : "ECHEC " + err.size())
                            + " | " + String.join(" ; ", res)
                            + " | " + String.join(" ; ", info));
                    return true;
                });
                return true;
            });
            return true;
        });
        // Sent once setup is done, with the slab centre. The results arrive later in the final
        // message.
        TestFauneS5.dire(source,
                "[Hole] strate 5 betes : lance (dalle " + centre.toShortString() + ")");
        return 1;
    }
}
