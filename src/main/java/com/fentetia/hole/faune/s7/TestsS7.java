/*
 * Registers a set of test subcommands and runs each one as a scripted scenario through
 * ArenesS6.lancer7. A scenario spawns fauna and fake players, schedules later steps with e.a, and
 * checks outcomes with verif. Fauna counters are static and keep growing across runs, so each test
 * saves their values at setup and compares the differences afterwards. Target players get 200
 * health and are added to S7.CIBLES_ESSAI, and fin clears that set after the final check. The
 * equipement and oeuf tests do all their checks in one early step, while peuplement checks natural
 * spawn rules at empty, max-1 and full populations.
 */
package com.fentetia.hole.faune.s7;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.faune.s4.PeuplementS4;
import com.fentetia.hole.faune.s6.ArenesS6;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.ObjetOeufDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.StructuresDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.strate7.EquipementS7;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Tests auto du strate 7. Chaque sous-commande lance un essai dans une arene
 * et verifie le comportement observe.
 *
 * Les bilans lisent directement les compteurs statiques des entites
 * (mis a jour au moment de l'action).
 */
public final class TestsS7
{

    private TestsS7() {}

    /**
     * Attaches fourteen literal subcommands to b and returns the same builder, so it can be
     * chained into a larger command tree. Each literal calls its test with the command source, and
     * the test's int result becomes the command result.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> ajouter(LiteralArgumentBuilder<CommandSourceStack> b) {
        return b
                .then(Commands.literal("braisillon").executes(c -> braisillon(c.getSource())))
                .then(Commands.literal("axolave").executes(c -> axolave(c.getSource())))
                .then(Commands.literal("belette").executes(c -> belette(c.getSource())))
                .then(Commands.literal("renard").executes(c -> renard(c.getSource())))
                .then(Commands.literal("phenix").executes(c -> phenix(c.getSource())))
                .then(Commands.literal("elementaire").executes(c -> elementaire(c.getSource())))
                .then(Commands.literal("cerf").executes(c -> cerf(c.getSource())))
                .then(Commands.literal("scorpion").executes(c -> scorpion(c.getSource())))
                .then(Commands.literal("salamandre").executes(c -> salamandre(c.getSource())))
                .then(Commands.literal("ifrit").executes(c -> ifrit(c.getSource())))
                .then(Commands.literal("kasha").executes(c -> kasha(c.getSource())))
                .then(Commands.literal("oeuf").executes(c -> oeuf(c.getSource())))
                .then(Commands.literal("equipement").executes(c -> equipement(c.getSource())))
                .then(Commands.literal("peuplement").executes(c -> peuplement(c.getSource())));
    }

    // ----------------------------------------------------------------- outils

    private static int lancer(CommandSourceStack s, String nom, int lx, int lz, int h,
                              Consumer<ArenesS6.Essai> prep)
    {
        // Passes the name, the lx, lz and h values, and the setup callback to ArenesS6.lancer7
        // unchanged, and returns its result. Every test in this class goes through this method.
        return ArenesS6.lancer7(s, nom, lx, lz, h, prep);
    }

    /** Joueur d'essai bien resistant, inscrit pour que les mobs aient une cible. */
    private static FakePlayer cible(ArenesS6.Essai e, String id, double dx, double dz) {
        // The last checks of several tests read "health below 200" as proof that the player was
        // hit. That reading depends on the max health and current health being raised to 200 here,
        // before any mob can act.
        FakePlayer p = e.joueur(id, dx, 0, dz, 0);
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        p.setHealth(200);
        // The player stays in S7.CIBLES_ESSAI until fin clears the set, or until a test removes it
        // early, as elementaire does.
        S7.CIBLES_ESSAI.add(p);
        return p;
    }

    /** Bassin de lave plan (fond de pierre en -2, lave en -1). */
    private static void bassin(ArenesS6.Essai e, int x0, int z0, int x1, int z1) {
        // Both bounds are inclusive. For example, x0=2 and x1=8 give seven columns.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // The stone layer at -2 holds the lava at -1 in place, so it cannot flow down.
            e.poser(x, -2, z, Blocks.STONE.defaultBlockState());
            e.poser(x, -1, z, Blocks.LAVA.defaultBlockState());
        }
    }

    /** Bilan de fin + nettoyage systematique des cibles d'essai. */
    private static void fin(ArenesS6.Essai e, long t, Runnable bilan) {
        // The final check is queued like any other step at time t.
        e.a(t, x -> {
            // The clear sits in a finally block, so the target set is emptied even when the check
            // throws. Without it, leftover targets would carry into the next test.
            try { bilan.run(); } finally { S7.CIBLES_ESSAI.clear(); }
        });
    }

    /**
     * The player counts as burning while any fire ticks remain.
     */
    private static boolean brule(FakePlayer p) { return p.getRemainingFireTicks() > 0; }

    /** Frappe attribuee au joueur, comme un coup dans le jeu. */
    private static void frapper(Mob m, FakePlayer p, float degats) {
        // A playerAttack damage source makes the hit come from p. The tests rely on this for
        // reactions tied to an attacker, such as alerting a herd or setting a target.
        m.hurt(m.damageSources().playerAttack(p), degats);
    }

    /**
     * Undoes bassin over the same inclusive rectangle.
     */
    private static void viderBassin(ArenesS6.Essai e, int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // The lava layer is turned to stone before the layer below is set to air. If the order
            // were reversed, the lava at -1 would have an open space under it while it is still
            // lava.
            e.poser(x, -1, z, Blocks.STONE.defaultBlockState());
            e.poser(x, -2, z, Blocks.AIR.defaultBlockState());
        }
    }

    // ----------------------------------------------------------------- faune

    /** Braisillon : carac, alerte de meute, brulure. */
    static int braisillon(CommandSourceStack s) {
        // Three braisillons stand west of the target. Only b0 is given the target directly, so b1
        // and b2 can only get it through the pack alert.
        return lancer(s, "braisillon", 12, 8, 6, e -> {
            // These snapshots let the checks compare against the counter values from before this
            // run.
            int al0 = Braisillon.alertes, br0 = Braisillon.brulures;
            Braisillon b0 = e.bete(FauneS7.BRAISILLON.get(), -4.5, 0, 0.5);
            Braisillon b1 = e.bete(FauneS7.BRAISILLON.get(), -6.5, 0, 3.5);
            Braisillon b2 = e.bete(FauneS7.BRAISILLON.get(), -6.5, 0, -2.5);
            FakePlayer a = cible(e, "BraiseA", 4.5, 0.5);
            // Logs the spawned mob's max health and attack damage. The log does not check them.
            e.log(String.format(Locale.ROOT, "PV %.0f, degats %.1f", b0.getMaxHealth(),
                    b0.getAttributeValue(Attributes.ATTACK_DAMAGE)));

            e.a(5, x -> b0.setTarget(a));          // le premier repere A et alerte la meute
            // Ten steps after b0 gets its target, the alert counter must have risen and both other
            // pack members must have the same player as their target.
            e.a(15, x -> {
                x.verif(Braisillon.alertes > al0, "pas d'alerte");
                x.verif(b1.getTarget() == a && b2.getTarget() == a, "meute non alertee");
            });
            // A burn counts only if the counter rose and the player still has fire ticks at the
            // check.
            fin(e, 220, () -> {
                e.log("alertes " + (Braisillon.alertes - al0) + ", brulures "
                        + (Braisillon.brulures - br0) + ", PV A " + a.getHealth());
                e.verif(a.getHealth() < 200, "A intact");
                e.verif(Braisillon.brulures > br0 && brule(a), "A non enflamme");
            });
        });
    }

    /** Axolave : ignifuge, rejoint la lave, mort feinte puis reprise. */
    static int axolave(CommandSourceStack s) {
        // The pool covers x 2..8 and z -3..3. The axolave starts at x -4.5, outside it, so it has
        // to travel to reach the lava.
        return lancer(s, "axolave", 10, 6, 5, e -> {
            int mf0 = Axolave.mortsFeints;
            bassin(e, 2, -3, 8, 3);
            Axolave m = e.bete(FauneS7.AXOLAVE.get(), -4.5, 0, 0.5);
            // The target stands far from the pool. It exists here only so that a hit can be
            // credited to a player.
            FakePlayer a = cible(e, "AxoA", -8.5, -4.5);
            e.a(200, x -> {
                // The mob passes if it is in lava, or if the block under its position holds lava.
                // This covers a mob floating on the surface.
                boolean lave = m.isInLava()
                        || m.level().getFluidState(m.blockPosition().below()).is(FluidTags.LAVA);
                x.log("dans la lave : " + lave + " a " + m.blockPosition());
                x.verif(lave, "axolave n'a pas rejoint la lave");
                // A light 2-point hit, given only after the lava check, should trigger the feigned
                // death.
                frapper(m, a, 2);
            });
            // Five steps after the hit, the mob must be lying down and the feigned-death counter
            // must have risen.
            e.a(205, x -> x.verif(m.couche() && Axolave.mortsFeints > mf0, "pas de mort feinte"));
            // Later, it must be standing again and alive.
            e.a(300, x -> x.verif(!m.couche() && m.isAlive(), "toujours couche apres 80"));
            fin(e, 305, () -> {
                e.log("morts feintes " + (Axolave.mortsFeints - mf0)
                        + ", ignifuge " + m.fireImmune());
                e.verif(m.fireImmune(), "pas ignifuge");
                // The pool is removed inside the final step, so it happens after the fire-immunity
                // check.
                viderBassin(e, 2, -3, 8, 3);          // plus de lave dans l'arene
            });
        });
    }

    /** Belette de lave : tapie, bond sur la proie, morsure. */
    static int belette(CommandSourceStack s) {
        // The weasel starts at y -1, inside the centre of the pool. The target starts at x 12.5,
        // too far away for a leap.
        return lancer(s, "belette", 14, 6, 5, e -> {
            int bo0 = BeletteLave.bonds, mo0 = BeletteLave.morsures;
            bassin(e, -3, -2, 3, 2);
            BeletteLave b = e.bete(FauneS7.BELETTE.get(), 0.5, -1, 0.5);   // couchee dans la lave
            FakePlayer a = cible(e, "BeletteA", 12.5, 0.5);    // piste +X, 12 blocs
            e.a(40, x -> {
                x.log("tapie " + b.tapie() + ", invisible " + b.isInvisible()
                        + ", lave " + b.isInLava());
                // Before the player moves, the mob must be both hidden and invisible.
                x.verif(b.tapie() && b.isInvisible(), "belette non tapie dans la lave");
                a.moveTo(e.o.getX() + 6.5, e.o.getY(), e.o.getZ() + 0.5);   // a portee du bond
            });
            // After the leap, the mob must be visible again and have the moved player as its
            // target.
            e.a(80, x -> {
                x.verif(BeletteLave.bonds > bo0, "pas de bond");
                x.verif(!b.isInvisible() && b.getTarget() == a, "visible/cible apres bond");
            });
            fin(e, 260, () -> {
                e.log("bonds " + (BeletteLave.bonds - bo0) + ", morsures "
                        + (BeletteLave.morsures - mo0) + ", PV A " + a.getHealth());
                e.verif(a.getHealth() < 200, "A intact");
                // The pool is emptied only after the bite damage is checked.
                viderBassin(e, -3, -2, 3, 2);
            });
        });
    }

    /** Renard de feu : feinte, puis sursaut brulant. */
    static int renard(CommandSourceStack s) {
        // The fox and the target stand 3 blocks apart, facing each other.
        return lancer(s, "renard", 10, 6, 5, e -> {
            int fe0 = RenardFeu.feintes, su0 = RenardFeu.sursauts;
            RenardFeu r = e.bete(FauneS7.RENARD.get(), -1.5, 0, 0.5);
            FakePlayer a = cible(e, "RenardA", 1.5, 0.5);
            // The array is needed because lambdas can only write to effectively final holders. The
            // same slots are reused: first for the fox's health around the second hit, then pv[0]
            // for the player's health, which the step at 95 uses.
            float[] pv = new float[2];                // PV captures avant/apres le coup
            e.a(20, x -> {
                r.setTarget(a);
                // For example, with 20 max health the hit deals 15 damage, which leaves 5. The
                // setup's comment says this triggers the feint.
                frapper(r, a, r.getMaxHealth() * 0.75f);   // 75% des PV : declenche la feinte
            });
            e.a(25, x -> {
                x.verif(r.ruse() && RenardFeu.feintes > fe0, "pas de feinte");
                // pendant la feinte le coup ne doit pas porter
                pv[0] = r.getHealth();
                frapper(r, a, 5);
                pv[1] = r.getHealth();
                // Health must not have dropped after the 5-point hit, and the fox must still be
                // alive.
                x.verif(pv[1] >= pv[0] && r.isAlive(), "frappe pendant la feinte");
                // Records the player's health once the feint is confirmed, so the counterattack
                // can be measured from here.
                pv[0] = a.getHealth();
            });
            e.a(95, x -> {
                x.log(String.format(Locale.ROOT, "PV renard %.1f/%.0f, sursauts %d, PV A %.1f",
                        r.getHealth(), r.getMaxHealth(), (RenardFeu.sursauts - su0), a.getHealth()));
                x.verif(RenardFeu.sursauts > su0, "pas de sursaut");
                // The fox must be back to at least 55% of max health, for example 11 out of 20.
                x.verif(r.getHealth() >= r.getMaxHealth() * 0.55f, "pas soigne");
                // The counterattack passes if it either lowered the player's health below the
                // saved value or set the player on fire.
                x.verif(a.getHealth() < pv[0] || brule(a), "sursaut sans effet sur A");
            });
            // The empty final check only triggers fin's clearing of the target set.
            fin(e, 100, () -> {});
        });
    }

    /** Phenix nain : plongeon, sortie du bain, renaissance une seule fois. */
    static int phenix(CommandSourceStack s) {
        // The phoenix starts 2 blocks above the ground, west of the pool at x 3..9.
        return lancer(s, "phenix", 12, 8, 10, e -> {
            int pl0 = PhenixNain.plongees, so0 = PhenixNain.sorties, re0 = PhenixNain.renaissances;
            bassin(e, 3, -3, 9, 3);
            PhenixNain p = e.bete(FauneS7.PHENIX.get(), -6.5, 2, 0.5);     // 2 blocs au-dessus du sol
            FakePlayer a = cible(e, "PhenixA", -10.5, -6.5);
            // The dive is asked for directly instead of waiting for the mob to choose it.
            e.a(5, x -> p.envieDePlonger());
            e.a(400, x -> {
                x.log("plongees " + (PhenixNain.plongees - pl0) + ", sorties "
                        + (PhenixNain.sorties - so0) + ", fanfaronnades " + PhenixNain.fanfaronnades);
                x.verif(PhenixNain.plongees > pl0, "pas de plongeon");
                x.verif(PhenixNain.sorties > so0, "pas ressorti du bain");
                // 500 damage is far beyond the mob's health, so this hit is a killing blow. The
                // first one must end in rebirth.
                frapper(p, a, 500);                   // mort #1 : renaissance
            });
            e.a(405, x -> {
                x.verif(p.isAlive() && p.rene() && PhenixNain.renaissances > re0, "pas de renaissance");
                // After the rebirth, health must be at least 90% of max.
                x.verif(p.getHealth() >= p.getMaxHealth() * 0.9f, "renaissance sans PV");
            });
            // A second killing blow. The final check expects it to be lethal.
            e.a(430, x -> frapper(p, a, 500));        // mort #2 : vraie mort
            fin(e, 435, () -> {
                e.verif(!p.isAlive(), "deuxieme mort refusee");
                viderBassin(e, 3, -3, 9, 3);
            });
        });
    }

    /** Elementaire de feu : garde son foyer, tire sur l'intrus, puis rentre. */
    static int elementaire(CommandSourceStack s) {
        // The elemental starts at x -8.5. The target starts at x 15, on the far side from it.
        return lancer(s, "elementaire", 16, 8, 8, e -> {
            int in0 = ElementaireFeu.intrusions, ti0 = ElementaireFeu.tirs;
            ElementaireFeu m = e.bete(FauneS7.ELEMENTAIRE.get(), -8.5, 0, 0.5);
            FakePlayer a = cible(e, "ElemA", 15, 0.5);         // a l'oppose du foyer
            e.a(20, x -> {
                // While calm, the elemental must already have a foyer and no target.
                x.verif(m.foyer() != null && m.getTarget() == null, "foyer/cible au calme");
                a.moveTo(e.o.getX() + 0.5, e.o.getY(), e.o.getZ() + 0.5);   // intrus pres du foyer
            });
            // Moving the player near the origin must raise the intrusion count and make the
            // elemental target that player.
            e.a(40, x -> x.verif(ElementaireFeu.intrusions > in0 && m.getTarget() == a, "intrusion non vue"));
            e.a(200, x -> {
                x.log("tirs " + (ElementaireFeu.tirs - ti0) + ", PV A " + a.getHealth()
                        + ", foyer " + m.foyer() + ", ecart "
                        + String.format(Locale.ROOT, "%.1f",
                                Math.sqrt(m.foyer().distToCenterSqr(m.position()))));
                x.verif(ElementaireFeu.tirs > ti0, "pas de tir");
                x.verif(a.getHealth() < 200 || brule(a), "A intact");
                // The player is removed from the target set and the mob's target is cleared. This
                // lets the final check see whether the mob returns.
                S7.CIBLES_ESSAI.remove(a);        // l'intrus part, l'elementaire rentre au foyer
                m.setTarget(null);
            });
            // The elemental must have no target and be at most 19 blocks from the foyer.
            fin(e, 260, () -> e.verif(m.getTarget() == null
                    && Math.sqrt(m.foyer().distToCenterSqr(m.position())) <= 19, "sort du territoire"));
        });
    }

    /** Cerf de feu : passif, harde alertee quand on en frappe un, charge. */
    static int cerf(CommandSourceStack s) {
        // The two deer stand 3 blocks apart. The player stands east of c0.
        return lancer(s, "cerf", 14, 8, 6, e -> {
            int ch0 = CerfFeu.charges;
            CerfFeu c0 = e.bete(FauneS7.CERF.get(), -4.5, 0, 0.5);
            CerfFeu c1 = e.bete(FauneS7.CERF.get(), -7.5, 0, 3.5);
            FakePlayer a = cible(e, "CerfA", 2.5, 0.5);        // piste +X, 7 blocs
            e.a(40, x -> {
                // With no hit yet, neither deer should have a target.
                x.verif(c0.getTarget() == null && c1.getTarget() == null, "cerf agressif sans provocation");
                // Only c0 is hit. The check at 50 expects c1 to get the same target through the
                // herd.
                frapper(c0, a, 2);            // le cerf frappe se fache et alerte la harde
            });
            e.a(50, x -> x.verif(c0.getTarget() == a && c1.getTarget() == a, "harde non alertee"));
            fin(e, 260, () -> {
                e.log("charges " + (CerfFeu.charges - ch0) + ", PV A " + a.getHealth());
                e.verif(CerfFeu.charges > ch0, "pas de charge");
                e.verif(a.getHealth() < 200, "A intact");
            });
        });
    }

    /** Scorpion de lave : carapace dure, piqure qui ralentit. */
    static int scorpion(CommandSourceStack s) {
        // The scorpion and the player stand 5 blocks apart.
        return lancer(s, "scorpion", 10, 6, 5, e -> {
            int pi0 = ScorpionLave.piqures;
            ScorpionLave m = e.bete(FauneS7.SCORPION.get(), -2.5, 0, 0.5);
            FakePlayer a = cible(e, "ScorpA", 2.5, 0.5);
            e.log(String.format(Locale.ROOT, "armure %.0f, robustesse %.0f, PV %.0f, degats %.1f",
                    m.getAttributeValue(Attributes.ARMOR),
                    m.getAttributeValue(Attributes.ARMOR_TOUGHNESS),
                    m.getMaxHealth(), m.getAttributeValue(Attributes.ATTACK_DAMAGE)));
            // This check runs during setup, before any step, so the armor value is read right
            // after the mob spawns.
            e.verif(m.getAttributeValue(Attributes.ARMOR) >= 14, "carapace faible");
            e.a(5, x -> m.setTarget(a));
            fin(e, 240, () -> {
                e.log("piqures " + (ScorpionLave.piqures - pi0) + ", PV A " + a.getHealth());
                e.verif(ScorpionLave.piqures > pi0, "pas de piqure");
                MobEffectInstance l = a.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                // An amplifier is zero-based, so an amplifier of 1 or more means Slowness II or
                // higher.
                e.verif(l != null && l.getAmplifier() >= 1, "pas de lenteur II");
            });
        });
    }

    /** Salamandre : mange le feu d'un joueur en flammes, sans l'attaquer. */
    static int salamandre(CommandSourceStack s) {
        // The player stands 7 blocks in front of the salamander.
        return lancer(s, "salamandre", 10, 6, 5, e -> {
            int fm0 = Salamandre.feuxManges;
            Salamandre m = e.bete(FauneS7.SALAMANDRE.get(), -3.5, 0, 0.5);
            FakePlayer a = cible(e, "SalaA", 3.5, 0.5);        // devant elle
            // Sets the player on fire for 60 seconds, far longer than the test runs. Because of
            // this, a player who is not burning at the end shows that the fire was removed.
            e.a(5, x -> a.igniteForSeconds(60));
            fin(e, 220, () -> {
                e.log("feux manges " + (Salamandre.feuxManges - fm0) + ", A brule " + brule(a));
                // The eaten-fire counter must rise, and the player must no longer be burning.
                e.verif(Salamandre.feuxManges > fm0 && !brule(a), "feu non mange");
                // The salamander must never have taken the player as a target.
                e.verif(m.getTarget() == null, "salamandre agressive");
            });
        });
    }

    /** Ifrit : teleportation quand on le frappe, salves. */
    static int ifrit(CommandSourceStack s) {
        return lancer(s, "ifrit", 14, 8, 8, e -> {
            int te0 = Ifrit.teleports, sa0 = Ifrit.salves;
            Ifrit m = e.bete(FauneS7.IFRIT.get(), -8.5, 0, 0.5);
            FakePlayer a = cible(e, "IfritA", 8.5, 0.5);
            e.log(String.format(Locale.ROOT, "PV %.0f, degats %.1f, armure %.0f", m.getMaxHealth(),
                    m.getAttributeValue(Attributes.ATTACK_DAMAGE), m.getAttributeValue(Attributes.ARMOR)));
            // A one-slot array lets the step at 10 read the position recorded in the step at 5.
            Vec3[] depart = new Vec3[1];
            e.a(5, x -> {
                m.setTarget(a);
                depart[0] = m.position();
                // The target is set and the starting position saved before the 4-point hit, so the
                // distance in the message measures any move caused by the hit.
                frapper(m, a, 4);                     // un coup : il doit se teleporter
            });
            e.a(10, x -> x.verif(Ifrit.teleports > te0, "pas de teleportation (deplace "
                    + String.format(Locale.ROOT, "%.1f", m.position().distanceTo(depart[0])) + ")"));
            fin(e, 220, () -> {
                e.log("teleports " + (Ifrit.teleports - te0) + ", salves " + (Ifrit.salves - sa0)
                        + ", PV A " + a.getHealth());
                // Only volleys are checked at the end. The teleport was already checked at 10.
                e.verif(Ifrit.salves > sa0, "pas de salve");
            });
        });
    }

    /** Kasha : vole le butin au sol et le lache a sa mort. */
    static int kasha(CommandSourceStack s) {
        return lancer(s, "kasha", 12, 8, 6, e -> {
            int vo0 = Kasha.vols;
            Kasha k = e.bete(FauneS7.KASHA.get(), -4.5, 0, 0.5);
            FakePlayer a = cible(e, "KashaA", 8.5, 6.5);
            // Drops three stacks of 2: diamonds at i=0 and gold ingots at i=1 and 2, one block
            // apart along x.
            for (int i = 0; i < 3; i++) {
                ItemEntity it = new ItemEntity(e.n, e.o.getX() + 0.5 + i, e.o.getY(), e.o.getZ() + 0.5,
                        new ItemStack(i == 0 ? Items.DIAMOND : Items.GOLD_INGOT, 2));
                // Removes the pickup delay so the items can be taken at once.
                it.setNoPickUpDelay();
                e.n.addFreshEntity(it);
                e.jeter(it);
            }
            e.a(160, x -> {
                x.log("vols " + (Kasha.vols - vo0) + ", sac " + k.sac().size()
                        + ", fuit " + k.fuit());
                x.verif(Kasha.vols > vo0 && !k.sac().isEmpty(), "rien vole");
                // 1000 damage is a killing blow, so the drop-on-death behaviour can be checked
                // five steps later.
                k.hurt(k.damageSources().playerAttack(a), 1000);   // a sa mort elle lache tout
            });
            fin(e, 165, () -> {
                // Counts diamond and gold item entities within 16 blocks of the origin. This
                // counts stacks, not items.
                int n = e.n.getEntitiesOfClass(ItemEntity.class,
                        new AABB(e.o).inflate(16),
                        it -> it.getItem().is(Items.DIAMOND) || it.getItem().is(Items.GOLD_INGOT)).size();
                e.log("butin retombe : " + n + " tas");
                // The kasha must be dead and at least one matching stack must be on the ground.
                e.verif(!k.isAlive() && n > 0, "butin perdu a la mort");
            });
        });
    }

    // ----------------------------------------------------------------- paliers

    /** Equipement : recolte, paliers d'outils, armures, aliments, filons. */
    static int equipement(CommandSourceStack s) {
        // All checks run in the single step at 3. The player EquA breaks the ore.
        return lancer(s, "equipement", 8, 6, 4, e -> {
            FakePlayer a = e.joueur("EquA", 0.5, 0, 0.5, 0);
            e.a(3, x -> {
                // -- recolte du minerai S7 selon la pioche
                Item[] outils = { Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE,
                        EquipementS5.PIOCHE.get(), EquipementS6.PIOCHE.get(),
                        EquipementS7.PIOCHE.get(), Items.NETHERITE_PICKAXE };
                // Same order as outils: only the last three tools (the S6 pickaxe, the S7 pickaxe
                // and netherite) are expected to drop the raw ore.
                boolean[] attendu = { false, false, false, true, true, true };
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < outils.length; i++) {
                    // Each tool gets its own block at offsets z -3..2. For example, i=0 uses z-3
                    // and i=5 uses z+2, so the drops do not mix.
                    BlockPos p = a.blockPosition().offset(2, 0, i - 3);
                    x.n.setBlockAndUpdate(p, EquipementS7.MINERAI.get().defaultBlockState());
                    a.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(outils[i]));
                    // Breaking through the game mode applies the held tool's drop rules, the same
                    // way a real dig does.
                    a.gameMode.destroyBlock(p);
                    // The 0.9 box around the broken block catches that block's drops and leaves
                    // out its neighbours, which are at least 1 block away.
                    int n = x.n.getEntitiesOfClass(ItemEntity.class, new AABB(p).inflate(0.9))
                            .stream().filter(it -> it.getItem().is(EquipementS7.BRUTE.get()))
                            .mapToInt(it -> it.getItem().getCount()).sum();
                    sb.append(BuiltInRegistries.ITEM.getKey(outils[i]).getPath())
                            .append('=').append(n).append(' ');
                    // Fails when getting drops and expecting drops differ, in either direction.
                    x.verif((n > 0) == attendu[i], "recolte " + outils[i] + " -> " + n);
                }
                // les pioches S5 et S6 recoltent la prismite
                ItemStack pr = new ItemStack(EquipementS6.PIOCHE.get()), rz = new ItemStack(EquipementS5.PIOCHE.get());
                BlockState mp = EquipementS6.MINERAI.get().defaultBlockState();
                // Checks the S6 ore with the S6 and S5 pickaxes through isCorrectToolForDrops,
                // without breaking any block.
                x.verif(pr.isCorrectToolForDrops(mp) && rz.isCorrectToolForDrops(mp), "prismite non recoltee");
                x.log("recolte pyrocite : " + sb);
                // les recettes pyrocite se chargent
                RecipeManager rm = x.n.getRecipeManager();
                // Looks each recipe up by key in the fentetia_hole namespace. Some paths carry a
                // hole/ prefix and some do not.
                for (String r : new String[] { "hole_lingot_pyrocite", "hole_bloc_pyrocite",
                        "hole/hole_pioche_pyrocite", "hole/hole_plastron_pyrocite",
                        "hole/hole_ragout_fournaise", "hole/hole_elixir_braise" }) {
                    x.verif(rm.byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", r)).isPresent(),
                            "recette " + r);
                }
                // -- paliers : progression solcite -> pyrocite (inversion = bug)
                Tier[] t = { EquipementS3.SOLCITE, EquipementS4.MYCORITE, EquipementS5.RHIZORITE,
                        EquipementS6.PRISMITE, EquipementS7.PYROCITE };
                StringBuilder tp = new StringBuilder();
                for (int i = 0; i < t.length; i++) {
                    tp.append(String.format(Locale.ROOT, "[%d/%.1f/+%.1f] ",
                            t[i].getUses(), t[i].getSpeed(), t[i].getAttackDamageBonus()));
                    // Going up from each tier to the next, uses must strictly increase, while
                    // speed and damage bonus must not decrease.
                    if (i > 0) x.verif(t[i].getUses() > t[i - 1].getUses()
                            && t[i].getSpeed() >= t[i - 1].getSpeed()
                            && t[i].getAttackDamageBonus() >= t[i - 1].getAttackDamageBonus(),
                            "inversion palier " + i);
                }
                // la pyrocite ne depasse pas la prismite de plus d'1 en degats
                Tier p7 = EquipementS7.PYROCITE, p6 = EquipementS6.PRISMITE;
                // For example, a prismite bonus of 4.0 allows pyrocite up to 5.0.
                x.verif(p7.getAttackDamageBonus() - p6.getAttackDamageBonus() <= 1, "pyrocite trop forte");
                x.log("paliers S3..S7 : " + tp);
                // -- armures : points totaux et robustesse ne baissent pas d'un palier a l'autre
                int[] arm = new int[4];
                float[] rob = new float[4];
                List<DeferredHolder<ArmorMaterial, ArmorMaterial>> mats = List.of(
                        EquipementS4.MILLE_GUEULE, EquipementS5.MATERIAU,
                        EquipementS6.MATERIAU, EquipementS7.MATERIAU);
                StringBuilder am = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    ArmorMaterial m = mats.get(i).value();
                    // Total armor points are the sum of the material's defense map values.
                    arm[i] = m.defense().values().stream().mapToInt(Integer::intValue).sum();
                    rob[i] = m.toughness();
                    am.append(arm[i]).append('/').append(rob[i]).append(' ');
                    // Points and toughness must each be at least the previous tier's values.
                    if (i > 0) x.verif(arm[i] >= arm[i - 1] && rob[i] >= rob[i - 1],
                            "inversion armure " + i);
                }
                x.log("armures S4..S7 (points/robustesse) : " + am);
                // -- aliments : ragout et elixir
                FakePlayer b = e.joueur("EquB", 0.5, 0, -3.5, 0);
                // Starting from food level 4, the stew must raise it to at least 18. It must also
                // grant fire resistance and leave a bowl.
                b.getFoodData().setFoodLevel(4);
                ItemStack reste = new ItemStack(EquipementS7.RAGOUT.get()).finishUsingItem(x.n, b);
                x.verif(b.hasEffect(MobEffects.FIRE_RESISTANCE)
                        && b.getFoodData().getFoodLevel() >= 18 && reste.is(Items.BOWL),
                        "ragout (" + b.getFoodData().getFoodLevel() + ", " + reste + ")");
                // Effects are cleared so that any fire resistance found next can only come from
                // the elixir.
                b.removeAllEffects();
                reste = new ItemStack(EquipementS7.ELIXIR.get()).finishUsingItem(x.n, b);
                MobEffectInstance fr = b.getEffect(MobEffects.FIRE_RESISTANCE);
                // The fire resistance duration is in ticks. The elixir must also grant
                // regeneration and return a glass bottle.
                x.verif(fr != null && fr.getDuration() > 9000 && b.hasEffect(MobEffects.REGENERATION)
                        && reste.is(Items.GLASS_BOTTLE), "elixir");
                // -- monde : filons presents mais rares
                int m = 0, tot = 0;
                // Samples a 96x96x96 cube starting at (1000, 40, -700) through
                // TerrainStrate7.minerai, which is 884736 positions.
                for (int xx = 0; xx < 96; xx++) for (int zz = 0; zz < 96; zz++)
                    for (int yy = 0; yy < 96; yy++) {
                        tot++;
                        if (TerrainStrate7.minerai(1000 + xx, 40 + yy, -700 + zz)) m++;
                    }
                x.log("filons : " + m + " blocs sur " + tot);
                // Integer division gives 221 and 8847, so the ore count must be between 222 and
                // 8846.
                x.verif(m > tot / 4000 && m < tot / 100, "densite " + m);
                // -- degats moyens des hostiles par strate
                x.log("degats moyens des hostiles : " + paliersFaune(x));
            });
        });
    }

    // --------------------------------------------------------------- desirs

    /** Oeufs de desir : palier 7, structures, effets, avidite. */
    static int oeuf(CommandSourceStack s) {
        // Three players are used. A makes egg wishes, B serves as the anchor where the shelter is
        // placed, and C receives the effect wishes.
        return lancer(s, "oeuf", 10, 10, 7, e -> {
            FakePlayer a = e.joueur("OeufA", 0.5, 0, -7.5, 0);
            FakePlayer b = e.joueur("OeufB", 0.5, 0, 1.5, 0);
            FakePlayer c = e.joueur("OeufC", -6.5, 0, 6.5, 0);
            e.a(3, x -> {
                // -- palier : heritage du palier 5, pouvoirs séparés
                Palier p7 = Palier.STRATE_7, p5 = Palier.STRATE_5;
                // Every Pouvoir value must pass p7.a.
                for (Palier.Pouvoir pv : Palier.Pouvoir.values())
                    x.verif(p7.a(pv), "palier 7 sans " + pv);
                // Tier 7 must have at least tier 5's quantity and max power, and keep all of its
                // permits.
                x.verif(p7.quantite() >= p5.quantite() && p7.puissanceMax() >= p5.puissanceMax()
                        && p7.permis().containsAll(p5.permis()), "heritage S5");
                x.verif(!p5.a(Palier.Pouvoir.STRUCTURES), "S5 a les structures");
                // -- lecteur : mots-cles bilingues, pas d'objet
                String[][] cas = {
                    { "fais pousser un abri en bois", "abri 5x5x4 bois" },
                    { "une tour de champignon", "tour 3x3x5 champignon" },
                    { "grow me a small moss dome 3x3", "dome 3x3x4 mousse" },
                    { "fais un mur de pierre", "mur 5x1x3 bois" },
                    { "fais pousser une cabane 6x6", "avidite abri 6x6x4" },
                    { "build a wooden tower 7 tall", "avidite tour 3x3x7" } };
                StringBuilder sb = new StringBuilder();
                // Each plan summary must start with the expected prefix, so extra text after it is
                // allowed. The last two cases expect the prefix avidite.
                for (String[] k : cas) {
                    StructuresDesir.Plan pl = StructuresDesir.lire(k[0], p7);
                    String r = pl == null ? "null" : pl.resume();
                    x.verif(r.startsWith(k[1]), "lecteur \"" + k[0] + "\" -> " + r);
                    sb.append(r).append(" ; ");
                }
                // A request for an item, rather than a structure, must produce no plan.
                x.verif(StructuresDesir.lire("donne moi un mur de pierre", p7) == null, "objet pris");
                // The same text that works at tier 7 must produce no plan at tier 5.
                x.verif(StructuresDesir.lire("fais pousser un abri en bois", p5) == null, "S5 lit");
                x.log("lecteur : " + sb);
                // -- poser : l'abri se pose sans ecraser les blocs existants
                BlockPos pb = b.blockPosition();
                // The stone is placed where the shelter's wall would go, so it shows whether
                // placing the shelter overwrites existing blocks.
                BlockPos pierre = pb.offset(2, 1, 2);     // dans un mur, vers le sud
                x.n.setBlockAndUpdate(pierre, Blocks.STONE.defaultBlockState());
                int n = StructuresDesir.poser(x.n, pb, Direction.SOUTH,
                        StructuresDesir.lire("fais pousser un abri en bois", p7));
                BlockState toit = x.n.getBlockState(pb.offset(0, 3, 4));
                x.verif(n >= 60 && n <= 96, "abri " + n + " blocs");
                x.verif(x.n.getBlockState(pierre).is(Blocks.STONE), "pierre ecrasee");
                x.verif(toit.is(Blocks.OAK_LEAVES) && toit.getValue(LeavesBlock.PERSISTENT),
                        "toit " + toit);
                // The doorway is the two blocks at x 0, z 2, at heights 0 and 1. Both must stay
                // air.
                x.verif(x.n.getBlockState(pb.offset(0, 0, 2)).isAir()
                        && x.n.getBlockState(pb.offset(0, 1, 2)).isAir(), "porte bouchee");
                // Air at x 3, at z 7 and at height 4, together with the log at corner (2,0,2) and
                // the roof at height 3, places the 5x5x4 box at x -2..2, z 2..6 and y 0..3
                // relative to B.
                x.verif(x.n.getBlockState(pb.offset(3, 1, 4)).isAir()
                        && x.n.getBlockState(pb.offset(0, 1, 7)).isAir()
                        && x.n.getBlockState(pb.offset(0, 4, 4)).isAir(), "deborde du 5x5x4");
                x.verif(x.n.getBlockState(pb.offset(2, 0, 2)).is(Blocks.OAK_LOG)
                       && x.n.getBlockState(pb.offset(1, 1, 2)).is(Blocks.OAK_PLANKS),
                       "murs");
                x.log("abri pose : " + n + " blocs");
                // -- dome de mousse : un oeuf consomme
                ObjetOeufDesir oeuf = OeufsDesir.OEUF_7.get();
                // Starts with a stack of 2 eggs. The check expects exactly one egg to be used.
                ItemStack pile = new ItemStack(oeuf, 2);
                a.setItemInHand(InteractionHand.MAIN_HAND, pile);
                VoeuOeuf.exaucer(a, InteractionHand.MAIN_HAND, pile, oeuf, "fais eclore un dome de mousse");
                int mousse = 0;
                // Counts moss blocks and azalea leaves in the box from (-3,0,1) to (3,5,8) around
                // A. More than 20 are required.
                for (BlockPos q : BlockPos.betweenClosed(a.blockPosition().offset(-3, 0, 1),
                        a.blockPosition().offset(3, 5, 8)))
                    if (x.n.getBlockState(q).is(Blocks.MOSS_BLOCK)
                            || x.n.getBlockState(q).is(Blocks.AZALEA_LEAVES)) mousse++;
                x.verif(mousse > 20 && pile.getCount() == 1, "dome " + mousse + ", oeufs " + pile.getCount());
                // -- avidite : un voeu trop grand devore l'oeuf
                a.getCooldowns().removeCooldown(oeuf);
                VoeuOeuf.exaucer(a, InteractionHand.MAIN_HAND, pile, oeuf, "fais pousser un abri 9x9");
                // The 9x9 wish must leave the stack empty.
                x.verif(pile.isEmpty(), "avidite : oeuf garde");
                x.log("dome de mousse " + mousse + " blocs ; 9x9 devore");
                // -- effets : niveau 1 refuse au palier 5, niveau 2 refuse au palier 7
                EffetsDesir.Voeu fe = EffetsDesir.lire("donne moi la force niveau 1", p7, c);
                // At tier 7, force level 1 is granted. At tier 5 the same text, and at tier 7 a
                // request for force 2, must both be read as ARROGANCE.
                x.verif(fe != null && fe.genre() == EffetsDesir.Genre.ACCORDE, "force I lue " + fe);
                EffetsDesir.Voeu f5 = EffetsDesir.lire("donne moi la force niveau 1", p5, c);
                x.verif(f5 != null && f5.genre() == EffetsDesir.Genre.ARROGANCE, "S5 niveau 1 " + f5);
                EffetsDesir.Voeu f2 = EffetsDesir.lire("donne moi la force 2", p7, c);
                x.verif(f2 != null && f2.genre() == EffetsDesir.Genre.ARROGANCE, "force 2 " + f2);
                // -- force accordee : +3 au palier 7, +1.5 au palier 5
                EffetsDesir.retirerTout(c);
                double base = c.getAttributeValue(Attributes.ATTACK_DAMAGE);
                ItemStack o7 = new ItemStack(oeuf);
                c.setItemInHand(InteractionHand.MAIN_HAND, o7);
                VoeuOeuf.exaucer(c, InteractionHand.MAIN_HAND, o7, oeuf, "donne moi la force");
                // The gain from the tier-7 egg is measured against base. The effects are removed
                // again before the tier-5 egg is measured against the same base.
                double plein = c.getAttributeValue(Attributes.ATTACK_DAMAGE) - base;
                EffetsDesir.retirerTout(c);
                ObjetOeufDesir o5 = OeufsDesir.OEUF_5.get();
                ItemStack s5 = new ItemStack(o5);
                c.setItemInHand(InteractionHand.MAIN_HAND, s5);
                VoeuOeuf.exaucer(c, InteractionHand.MAIN_HAND, s5, o5, "donne moi la force");
                double demi = c.getAttributeValue(Attributes.ATTACK_DAMAGE) - base;
                EffetsDesir.retirerTout(c);
                // Expects gains of 3 and 1.5, each within 0.01.
                x.verif(Math.abs(plein - 3) < 0.01 && Math.abs(demi - 1.5) < 0.01,
                        "force palier 7 +" + plein + ", palier 5 +" + demi);
                x.log(String.format(Locale.ROOT, "force : palier 7 +%.1f, palier 5 +%.1f", plein, demi));
            });
        });
    }

    // ----------------------------------------------------------------- faune

    /**
     * Degats et PV moyens des hostiles du mod, par package
     * faune.plaine..s7. Les mobs de 150 PV ou plus sont exclus. Verifie que
     * les degats moyens ne baissent pas d'une strate a l'autre (tolerance 10 %).
     */
    private static String paliersFaune(ArenesS6.Essai x) {
        // The indexes map to the labels S3..S7 in the output, because the label is i+3.
        String[] pk = { "faune.plaine", "faune.s4", "faune.s5", "faune.s6", "faune.s7" };
        double[] deg = new double[pk.length], pv = new double[pk.length];
        int[] nb = new int[pk.length];
        // Only entity types from the fentetia_hole namespace are examined.
        for (EntityType<?> t : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation cle = BuiltInRegistries.ENTITY_TYPE.getKey(t);
            if (!cle.getNamespace().equals("fentetia_hole")) continue;
            Entity en;
            // A type that throws while being created is skipped.
            try { en = t.create(x.n); } catch (RuntimeException ex) { continue; }
            // An entity counts only if it is a Mob, implements Enemy, has an attack damage
            // attribute, and has less than 150 max health.
            if (en instanceof Mob mob && en instanceof Enemy
                    && mob.getAttribute(Attributes.ATTACK_DAMAGE) != null
                    && !(mob.getMaxHealth() >= 150)) {
                String p = en.getClass().getPackageName();
                // Matches the class's package by its suffix, so the first part of the package name
                // does not matter.
                for (int i = 0; i < pk.length; i++) if (p.endsWith(pk[i])) {
                    deg[i] += mob.getAttributeValue(Attributes.ATTACK_DAMAGE);
                    pv[i] += mob.getMaxHealth();
                    nb[i]++;
                }
            }
            // Each created entity is discarded, whether it was counted or not.
            if (en != null) en.discard();
        }
        StringBuilder sb = new StringBuilder();
        double prec = 0;
        for (int i = 0; i < pk.length; i++) {
            // A stratum with no matching mob is skipped, and the running maximum stays unchanged.
            if (nb[i] == 0) continue;
            double d = deg[i] / nb[i];
            sb.append(String.format(Locale.ROOT, "S%d %.1f deg/%.0f PV (%d) ",
                    i + 3, d, pv[i] / nb[i], nb[i]));
            // Each average is compared with the highest earlier average. For example, after S3 at
            // 4.0, S4 at 3.7 passes (at least 3.6). The maximum stays 4.0, so S5 at 3.5 fails.
            x.verif(d >= prec * 0.9, "inversion degats faune S" + (i + 3));
            // Because this is a maximum, a low stratum cannot lower the bar for the ones after it.
            prec = Math.max(prec, d);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------- peuplement

    /** Un plafond a prouver : espece, max, spawn en lave ou non. */
    record Plafond(EntityType<? extends Mob> type, int max, boolean lave) {}

    /**
     * Plafond de population par espece : le spawn naturel est permis a vide
     * et a max-1, puis refuse au plein. Les mobs poses n'ont pas d'IA.
     */
    static int peuplement(CommandSourceStack s) {
        // One lava column inside the small pool serves as the probe for lava species. Every other
        // species is probed at the origin.
        return lancer(s, "peuplement", 10, 8, 4, e -> {
            List<Plafond> l = List.of(
                    new Plafond(FauneS7.BRAISILLON.get(), 10, false),
                    new Plafond(FauneS7.AXOLAVE.get(), 6, true),
                    new Plafond(FauneS7.BELETTE.get(), 4, true),
                    new Plafond(FauneS7.RENARD.get(), 4, false),
                    new Plafond(FauneS7.PHENIX.get(), 4, false),
                    new Plafond(FauneS7.ELEMENTAIRE.get(), 3, false),
                    new Plafond(FauneS7.CERF.get(), 6, false),
                    new Plafond(FauneS7.SCORPION.get(), 3, false),
                    new Plafond(FauneS7.SALAMANDRE.get(), 6, false),
                    new Plafond(FauneS7.IFRIT.get(), 1, false),
                    new Plafond(FauneS7.KASHA.get(), 2, false));
            bassin(e, -9, -7, -6, -4);       // petit bassin de lave dans un angle
            // The block (-8,-1,-6) lies inside the pool, which covers x -9..-6 and z -7..-4.
            BlockPos lave = e.bloc(-8, -1, -6);
            List<Mob> poses = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            e.a(3, x -> {
                // The per-player cap must be exactly 16.
                int cible = PeuplementS4.cible(x.n);
                x.log("plafond par joueur S7 : " + cible);
                x.verif(cible == 16, "plafond S7 " + cible);
                // Searches from 3 blocks above the lava probe. The search passes if it returns a
                // position that holds lava.
                BlockPos t = PeuplementS4.lave(x.n, lave.getX(), lave.getY() + 3, lave.getZ(), 2);
                x.log("lave trouvee : " + t + " (attendu " + lave + ")");
                x.verif(t != null && x.n.getFluidState(t).is(FluidTags.LAVA), "recherche de lave");
                // Removes every entity of the listed types within 64 blocks, so the empty check
                // really starts from zero.
                for (Plafond pl : l) x.n.getEntities(pl.type(), new AABB(e.o).inflate(64),
                        m -> true).forEach(Entity::discard);
            });
            e.a(10, x -> {                       // a vide : spawn permis (en lave pour les especes de lave)
                for (Plafond pl : l) {
                    boolean vide = regle(x.n, pl.type(), pl.lave() ? lave : e.o);
                    sb.append(nom(pl.type())).append(" max ")
                            .append(pl.max()).append(" : vide=").append(vide);
                    x.verif(vide, nom(pl.type()) + " vide");
                    // A lava species must also be refused at the origin, where there is no lava.
                    if (pl.lave()) x.verif(!regle(x.n, pl.type(), e.o),
                            nom(pl.type()) + " hors lave");
                    // Places max-1 mobs per species. For example, braisillon places 9 and ifrit
                    // places none.
                    for (int i = 0; i < pl.max() - 1; i++)
                        poses.add(pose(e, pl.type(), i));
                }
            });
            e.a(30, x -> {                       // a max-1 : spawns encore permis
                for (Plafond pl : l) {
                    boolean sous = regle(x.n, pl.type(), pl.lave() ? lave : e.o);
                    x.verif(sous, nom(pl.type()) + " max-1");
                    sb.append(" ; ").append(nom(pl.type())).append(" max-1=").append(sous);
                    // The index max-1 adds the last mob, which brings the species to its full cap.
                    poses.add(pose(e, pl.type(), pl.max() - 1));   // = le plein
                }
            });
            e.a(50, x -> {                       // au plein : spawns refuses
                for (Plafond pl : l) {
                    boolean plein = regle(x.n, pl.type(), pl.lave() ? lave : e.o);
                    x.verif(!plein, nom(pl.type()) + " plein");
                    sb.append(" ; ").append(nom(pl.type())).append(" plein=").append(plein);
                }
                x.log(sb.toString());
                // The placed mobs and the pool are removed only after all the full-cap checks.
                poses.forEach(Entity::discard);
                viderBassin(e, -9, -7, -6, -4);
            });
        });
    }

    static String nom(EntityType<?> t) {
        // Returns the registry path without the namespace. The logs use it as the species name.
        return BuiltInRegistries.ENTITY_TYPE.getKey(t).getPath();
    }

    static boolean regle(ServerLevel n, EntityType<? extends Mob> t, BlockPos p) {
        // Asks the registered spawn placement rule whether a natural spawn is allowed at p, using
        // the level's random source.
        return SpawnPlacements.checkSpawnRules(t, n, MobSpawnType.NATURAL, p, n.random);
    }

    static Mob pose(ArenesS6.Essai e, EntityType<? extends Mob> t, int i) {
        // Lays mobs out in rows of four, 2 blocks apart. For example, i=9 gives x 3.5 and z 5.5.
        Mob m = e.bete(t, 1.5 + (i % 4) * 2.0, 0, 1.5 + (i / 4) * 2.0);
        m.setNoAi(true);                 // tenu sur place : rien ne bouscule le compte
        return m;
    }
}
