/*
 * Checks that the mod's living species and its implants match, and then runs a live scene for the
 * amber stratum. The registry checks come first: every living entity type in the fentetia_hole
 * namespace, apart from EXCLUES, must be in the IMPLANTABLE tag and have an entry in
 * Implants.OBJETS. The implant totals are also checked against IMPLANTS and the thirteen Yanatara
 * names, and the stratum-11 pillars must hold prisoners. The scene places two prison blocks near
 * the world ceiling, imprisons and frees an amber crab, stacks tear hits on a fake player, wakes a
 * Fige and triggers the beekeepers. The finally block removes the crab and the blocks and clears
 * the fake player's effects and tear data, so a later run starts from the same state.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s10.FauneS10;
import com.fentetia.hole.faune.s11.Apiculteur;
import com.fentetia.hole.faune.s11.FauneS11;
import com.fentetia.hole.faune.s11.Fige;
import com.fentetia.hole.faune.s11.MoucheLarme;
import com.fentetia.hole.faune.s11.PrisonsS11;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate11.AmbreTranslucide;
import com.fentetia.hole.strate11.Strate11;
import com.fentetia.hole.strate11.TerrainStrate11;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Implants des especes vivantes et faune captive de l'ambre (T215). */
final class TestsT215 {
    private TestsT215() {}

    /** Especes qui ne doivent pas avoir d'implant. */
    static final Set<String> EXCLUES = Set.of(
            "hole_ballon_colis", "hole_boule_givre", "hole_crachat_moelle",
            "hole_epine_cranepine", "hole_fleche_givre", "hole_fil_tisseuse",
            "hole_grappin", "hole_plateforme_quai", "hole_echo_orgueil", "hole_survivant");
    /**
     * The same figure must equal both the size of the implant object map and Implants.total(), so
     * the objects and the tag must agree.
     */
    static final int IMPLANTS = 131;

    static void lancer(MinecraftServer serveur) {
        ServerLevel monde = serveur.overworld();

        // Chaque espece vivante du mod doit porter un implant (hors exclusions).
        List<String> sans = new ArrayList<>();
        int vivantes = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!"fentetia_hole".equals(id.getNamespace())) continue;
            Entity e;
            // The entity is built only to test its class and is never added to the world. A type
            // whose create throws is treated as null, and null is not an instanceof LivingEntity,
            // so it counts as not living.
            try { e = type.create(monde); } catch (RuntimeException ex) { e = null; }
            boolean vivante = e instanceof LivingEntity;
            if (e != null) e.discard();
            // Non-living and excluded types are skipped before the count, so vivantes only reports
            // the species that must carry an implant.
            if (!vivante || EXCLUES.contains(id.getPath())) continue;
            vivantes++;
            // Both conditions must hold: the type's holder is in the IMPLANTABLE tag, and OBJETS
            // has the full id string, such as "fentetia_hole:" followed by the path, as a key.
            if (!(type.builtInRegistryHolder().is(Implants.IMPLANTABLE)
                    && Implants.OBJETS.containsKey(id.toString()))) {
                sans.add(id.getPath());
            }
        }
        CommandesAtelier.verif(sans.isEmpty(), "t215 : chaque espece vivante a son implant ("
                + vivantes + " especes) ; sans : " + sans);

        int exclues = 0;
        // Counts the excluded species that still have an implant object; the check needs zero.
        for (String x : EXCLUES) exclues += Implants.OBJETS.containsKey("fentetia_hole:" + x) ? 1 : 0;
        CommandesAtelier.verif(exclues == 0, "t215 : pas d'implant pour les entites exclues (" + exclues + ")");

        // Le nombre d'implants : objets et tag.
        CommandesAtelier.verif(Implants.OBJETS.size() == IMPLANTS && Implants.total() == IMPLANTS,
                "t215 : " + IMPLANTS + " implants (objets " + Implants.OBJETS.size()
                        + ", tag " + Implants.total() + ")");
        int yanatara = 0;
        for (String nom : Implants.YANATARA) yanatara += Implants.OBJETS.containsKey(nom) ? 1 : 0;
        CommandesAtelier.verif(yanatara == 13, "t215 : 13 implants de Yanatara (" + yanatara + ")");

        // Les piliers : au moins dix prisonniers, des cinq sortes.
        TerrainStrate11 terrain = TerrainStrate11.actuel();
        // Without a current stratum-11 terrain the check is recorded as failed instead of being
        // skipped.
        if (terrain == null) {
            CommandesAtelier.verif(false, "t215 : terrain S11 disponible");
        } else {
            List<int[]> prisonniers = terrain.yanatara.tousPrisonniers();
            boolean[] sortes = new boolean[5];
            // p[3] holds the prisoner's kind and marks one of five slots; a value outside 0 to 4
            // would throw ArrayIndexOutOfBoundsException.
            for (int[] p : prisonniers) sortes[p[3]] = true;
            int nbSortes = 0;
            for (boolean s : sortes) nbSortes += s ? 1 : 0;
            CommandesAtelier.verif(prisonniers.size() >= 10 && nbSortes == 5,
                    "t215 : prisonniers dans les piliers (" + prisonniers.size()
                            + ", sortes " + nbSortes + "/5)");
        }

        // La liberation sur un bloc isole, sous le plafond du monde.
        BlockPos pos = monde.getSharedSpawnPos().atY(monde.getMaxBuildHeight() - 20);
        Mob bete = FauneS11.CRABE_AMBRE.get().create(monde);
        // nameUUIDFromBytes gives the same UUID for "t215" on every run, so the same fake profile
        // is reused.
        FakePlayer joueurFactice = FakePlayerFactory.get(monde,
                new GameProfile(UUID.nameUUIDFromBytes("t215".getBytes()), "[T215]"));
        try {
            // Flag 3 applies the block update and sends the change to clients.
            monde.setBlock(pos, Strate11.PRISON.get().defaultBlockState(), 3);
            monde.setBlock(pos.east(), Strate11.PRISON.get().defaultBlockState(), 3);
            bete.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
            // The crab is imprisoned before it joins the world; the fige check expects this to
            // leave it with no AI and invulnerable.
            PrisonsS11.emprisonner(bete);
            monde.addFreshEntity(bete);
            boolean fige = bete.isNoAi() && bete.isInvulnerable();

            // liberer returns how many creatures it freed, and exactly one is expected here.
            int liberes = PrisonsS11.liberer(monde, pos, null);
            boolean libre = liberes == 1 && !bete.isNoAi() && !bete.isInvulnerable()
                    && !PrisonsS11.prisonnier(bete);
            boolean eclat = monde.getBlockState(pos.east()).isAir();
            // Fury means that after the release the target selector holds a
            // NearestAttackableTargetGoal.
            boolean rage = bete.targetSelector.getAvailableGoals().stream()
                    .anyMatch(g -> g.getGoal() instanceof NearestAttackableTargetGoal);
            // Maximum health is only shown in the message and plays no part in the check.
            double pv = bete.getMaxHealth();
            CommandesAtelier.verif(fige && libre && eclat && rage,
                    "t215 : liberation (fige " + fige + ", libre " + libre + ", eclats " + eclat
                            + ", furie " + rage + ", pv " + pv + ")");
            // The amber crab's type must count as amber, and the ordinary stratum-10 crab must
            // not.
            CommandesAtelier.verif(PrisonsS11.ambre(bete.getType()) && !PrisonsS11.ambre(FauneS10.CRABE.get()),
                    "t215 : la bete d'ambre est une espece a part");

            // La mouche-larme englue le joueur a la troisieme larme, pas avant.
            joueurFactice.removeAllEffects();
            // Clearing both tear keys resets the count, so the three calls below expect 1, then 2,
            // then 0, with slowness at amplifier 9 after the third.
            joueurFactice.getPersistentData().remove("fentetia_larmes");
            joueurFactice.getPersistentData().remove("fentetia_larmes_t");
            int premier = MoucheLarme.engluer(joueurFactice);
            int second = MoucheLarme.engluer(joueurFactice);
            int troisieme = MoucheLarme.engluer(joueurFactice);
            MobEffectInstance lenteur = joueurFactice.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            CommandesAtelier.verif(premier == 1 && second == 2 && troisieme == 0
                            && lenteur != null && lenteur.getAmplifier() == 9,
                    "t215 : mouche-larme englue a la 3e larme ("
                            + premier + ", " + second + ", " + troisieme + ")");

            // Le Fige s'eveille quand l'ambre vole en eclats a portee.
            Fige fige2 = FauneS11.FIGE.get().create(monde);
            // The Fige stands three blocks east of the freed crab (x + 3.5 against x + 0.5),
            // within the range that reveillerAutour searches.
            fige2.moveTo(pos.getX() + 3.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
            monde.addFreshEntity(fige2);
            boolean dort = fige2.dort();
            // Returns how many sleeping Figes around pos were woken; at least one is needed, and
            // this one must no longer be asleep.
            int reveilles = Fige.reveillerAutour(monde, pos, null);
            CommandesAtelier.verif(dort && reveilles >= 1 && !fige2.dort(),
                    "t215 : Fige reveille par l'ambre brise (" + dort + ", " + reveilles + ")");
            fige2.discard();

            // La colere des apiculteurs passe sans erreur.
            int nerves = Apiculteur.colere(monde, pos, null);
            // Only checks that the call returns a non-negative count, which means the anger code
            // ran to the end.
            CommandesAtelier.verif(nerves >= 0, "t215 : colere des apiculteurs sans erreur");
        } finally {
            // Cleanup runs even if a check or a call above throws, so the blocks and the fake
            // player's tear state never outlive the test.
            bete.discard();
            monde.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            monde.setBlock(pos.east(), Blocks.AIR.defaultBlockState(), 3);
            joueurFactice.removeAllEffects();
            joueurFactice.getPersistentData().remove("fentetia_larmes");
            joueurFactice.getPersistentData().remove("fentetia_larmes_t");
        }
    }
}
