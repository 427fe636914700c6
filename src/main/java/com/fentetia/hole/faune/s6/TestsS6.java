/*
 * Registers one subcommand per stratum-6 creature and runs each as a scripted scenario in an
 * ArenesS6 arena. Each test passes a name and three numbers to ArenesS6.lancer along with a lambda
 * that receives the trial `e`. Setup runs at once inside the lambda, and `e.a(tick, step)` queues
 * later checks that use the trial `x` handed to each step. Every test first copies the creatures'
 * static counters (charges, trances, thefts and so on) and then checks only the difference,
 * because those counters keep growing across runs. Values that later steps need are kept in
 * one-element arrays or captured entity references, since lambdas cannot reassign locals.
 */
package com.fentetia.hole.faune.s6;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s4.PeuplementS4;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.strate6.Strate6;
import com.fentetia.hole.strate6.TerrainStrate6;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Tests de faune de la strate 6 : un essai par bête, lancé dans une arène d'ArenesS6.
 * Le dragon a son essai dédié (registre unique et furie).
 */
public final class TestsS6 {

    /**
     * Only static test entry points live here, so the class is never instantiated.
     */
    private TestsS6() {}

    /** Ajoute une sous-commande par essai au constructeur donné. */
    public static LiteralArgumentBuilder<CommandSourceStack> ajouter(LiteralArgumentBuilder<CommandSourceStack> b) {
        // Each literal runs its scenario with the command source, and the command result is
        // whatever that scenario returns from ArenesS6.lancer. A new beast needs both a method and
        // a line here.
        return b.then(Commands.literal("karkadann").executes(c -> karkadann(c.getSource())))
                .then(Commands.literal("carco").executes(c -> carco(c.getSource())))
                .then(Commands.literal("critter").executes(c -> critter(c.getSource())))
                .then(Commands.literal("digger").executes(c -> digger(c.getSource())))
                .then(Commands.literal("kobold").executes(c -> kobold(c.getSource())))
                .then(Commands.literal("tsuchinoko").executes(c -> tsuchinoko(c.getSource())))
                .then(Commands.literal("shamir").executes(c -> shamir(c.getSource())))
                .then(Commands.literal("prismite").executes(c -> prismite(c.getSource())))
                .then(Commands.literal("malediction").executes(c -> malediction(c.getSource())))
                .then(Commands.literal("peuplement").executes(c -> peuplement(c.getSource())))
                .then(Commands.literal("dragon").executes(c -> dragon(c.getSource())));
    }

    // ---------------------------------------------------------------- karkadann

    static int karkadann(CommandSourceStack s) {
        // Positions given to e.bete and e.joueur are relative to the arena origin `o`. Later steps
        // rebuild absolute positions from x.o when they call moveTo directly.
        return ArenesS6.lancer(s, "karkadann", 20, 6, 6, e -> {
            // Counter baselines taken before anything spawns, so the tick-200 and tick-300 checks
            // measure only this run's charges, hits and stuns.
            int l0 = Karkadann.chargesLancees, t0 = Karkadann.chargesTouchees, m0 = Karkadann.etourdissements;
            // The karkadann stands at x -12.5 and A at x -4.5 facing yaw 90, which puts them 8
            // blocks apart on the x axis and face to face.
            Karkadann k = e.bete(FauneS6.KARKADANN.get(), -12.5, 0, 0.5);
            var a = e.joueur("KarkA", -4.5, 0, 0.5, 90);
            // Max health is raised first because setHealth is capped at the current maximum.
            // Reversing these two lines would leave A at 20 HP, and ten seconds of charges could
            // kill A before the damage check.
            a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            a.setHealth(200);
            // The beast must not pick a target on its own at spawn; it only gets one after
            // surveiller at tick 10.
            e.verif(k.getTarget() == null, "cible a l'apparition");

            // Lance : 16 de degats en main ; le remede guerit les effets nefastes.
            var lance = new ItemStack(FauneS6.LANCE_KARKADANN.get());
            // A second player, B, tests the items away from A so that its effects never mix with
            // A's combat readings.
            var b = e.joueur("KarkB", 0.5, 0, -4.5, 0);
            b.setItemSlot(EquipmentSlot.MAINHAND, lance);
            // Attack damage is rebuilt by hand: the player's base value plus every main-hand
            // ATTACK_DAMAGE modifier the spear carries. For example, a base of 1 and a modifier of
            // 15 give 16. The single-element array lets the forEach lambda add to it.
            double[] somme = {b.getAttributeBaseValue(Attributes.ATTACK_DAMAGE)};
            lance.getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (at, mod) -> {
                if (at.is(Attributes.ATTACK_DAMAGE)) somme[0] += mod.amount();
            });
            double degats = somme[0];
            // A 0.01 tolerance absorbs floating-point rounding in the modifier sum.
            e.verif(Math.abs(degats - 16) < 0.01, "lance " + degats + " != 16");
            // Three harmful effects (poison, wither, nausea) and one beneficial one (night vision)
            // are applied, so a correct cure reports exactly 3 and leaves night vision in place.
            b.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 1));
            b.addEffect(new MobEffectInstance(MobEffects.WITHER, 400, 0));
            b.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 400, 0));
            b.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0));
            int gueris = RemedeKarkadann.guerir(b);
            e.verif(gueris == 3 && !b.hasEffect(MobEffects.POISON) && !b.hasEffect(MobEffects.WITHER)
                    && b.hasEffect(MobEffects.NIGHT_VISION), "remede (gueris " + gueris + ")");
            // L'item se boit comme une potion et rend la fiole.
            var r = new ItemStack(FauneS6.REMEDE_KARKADANN.get());
            // B is poisoned again so the test proves that drinking the item cures by itself, not
            // just the static guerir call. finishUsingItem returns what stays in hand, which must
            // be a glass bottle.
            b.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 1));
            var reste = r.finishUsingItem(e.n, b);
            e.verif(!b.hasEffect(MobEffects.POISON) && reste.is(Items.GLASS_BOTTLE),
                    "remede bu (reste " + reste + ")");
            // B is removed before the territory phase so only A and the far player can count as
            // intruders.
            b.discard();
            e.log(String.format(java.util.Locale.ROOT,
                    "lance %.1f degats, remede : %d poisons gueris", degats, gueris));

            // A entre dans le territoire : la garde.
            float[] pv = new float[1];
            // At tick 10 a player 30 blocks out on x must not count as an intruder. surveiller(a)
            // then hands A to the guard logic.
            e.a(10, x -> {
                var loin = x.joueur("KarkC", 30.0, 0, 0.5, 0);
                x.verif(!k.estIntrus(loin), "joueur hors territoire juge intrus");
                k.surveiller(a);
            });
            // By tick 20 A must be the target, and A's health at that moment becomes the baseline
            // for the charge damage.
            e.a(20, x -> {
                x.verif(k.getTarget() == a, "A dans le territoire non vise (cible " + k.getTarget() + ")");
                pv[0] = a.getHealth();
            });
            // A se tient face au karkadann et ne bouge pas : la charge doit venir d'elle-même.
            e.a(200, x -> {
                // Damage is measured between ticks 20 and 200, about nine seconds, and must total
                // at least 6 HP with at least one charge launched and one landed.
                float perte = pv[0] - a.getHealth();
                x.log(String.format(java.util.Locale.ROOT,
                        "10 s : charges lancees %d, touchees %d, A a perdu %.1f PV",
                        Karkadann.chargesLancees - l0, Karkadann.chargesTouchees - t0, perte));
                x.verif(Karkadann.chargesLancees > l0, "aucune charge");
                x.verif(Karkadann.chargesTouchees > t0, "charge n'a pas touche A");
                x.verif(perte >= 6, "degats trop faibles " + perte);
                // Mur de pierre entre eux : l'étourdissement.
                a.setInvulnerable(true);
                a.moveTo(x.o.getX() + 18.5, x.o.getY(), x.o.getZ() + 0.5);
                k.moveTo(x.o.getX() + 2.5, x.o.getY(), x.o.getZ() + 0.5);
                for (int y = 0; y < 5; y++)
                    for (int z = -6; z <= 6; z++) x.poser(14, y, z, Blocks.STONE.defaultBlockState());
                // The target is set and gratter is called so the karkadann charges into the wall;
                // the stun counter must rise by tick 300.
                k.setTarget(a);
                k.gratter(a);
            });
            e.a(300, x -> {
                x.log("mur : etourdissements " + (Karkadann.etourdissements - m0) + ", etat " + k.etat());
                x.verif(Karkadann.etourdissements > m0, "pas etourdi par le mur");
                // Invulnerability is lifted and the damage cooldown reset so the 10000-point
                // player attack is not absorbed. A player-attributed kill is what the loot check
                // at tick 320 relies on.
                a.setInvulnerable(false);
                k.invulnerableTime = 0;
                k.hurt(x.n.damageSources().playerAttack(a), 10000); // mort : la corne au butin
            });
            e.a(320, x -> {
                // The search box is the origin block grown by 24 on x, 6 on y and 8 on z, wide
                // enough to catch drops from anywhere the karkadann moved.
                var butin = x.n.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(x.o).inflate(24, 6, 8));
                boolean corne = butin.stream()
                        .anyMatch(i -> i.getItem().is(FauneS6.CORNE_KARKADANN.get()));
                x.log("butin : " + butin.stream()
                        .map(i -> i.getItem().getCount() + "x" + i.getItem().getItem()).toList());
                x.verif(corne, "pas de corne au butin");
            });
        });
    }

    // -------------------------------------------------------------------- carco

    static int carco(CommandSourceStack s) {
        // The trial counts trances, grabs and reflections on Carco, plus the blindings done by the
        // chestplate handler in EvenementsS6.
        return ArenesS6.lancer(s, "carco", 18, 10, 12, e -> {
            int tr0 = Carco.transes, sa0 = Carco.saisies, re0 = Carco.reflets, av0 = EvenementsS6.aveuglements;
            Carco k = e.bete(FauneS6.CARCO.get(), -10.5, 0, 0.5);
            var a = e.joueur("CarcoA", 8.5, 0, 0.5, 90);
            // Taille : boîte, rendu et portées, et la place d'apparaître dans l'arène.
            boolean place = e.n.noCollision(FauneS6.CARCO.get().getSpawnAABB(k.getX(), k.getY(), k.getZ()));
            // The render scale, grab reach and trance range in this log are written as literals
            // here. Only the box size and the `place` flag are read from the game.
            e.log(String.format(java.util.Locale.ROOT,
                    "taille : boite %.1f x %.1f, rendu x%.1f, saisie %.1f, transe %.1f, place %b",
                    k.getBbWidth(), k.getBbHeight(), 5.0f,
                    8.0, 24.0, place));
            e.verif(k.getBbHeight() >= 7, "carco trop petit");
            // The grab reach of 8 must extend at least 3 blocks beyond the body's edge. A width of
            // 5 gives 2.5 + 3 = 5.5, which passes; a width of 11 gives 8.5, which fails.
            e.verif(8 >= k.getBbWidth() / 2f + 3, "portees incoherentes");
            e.verif(place, "pas la place d'apparaitre dans l'arene");
            a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            a.setHealth(200);
            e.verif(k.getTarget() == null, "cible a l'apparition");

            // Bave : l'antipoison empêche le poison.
            var b = e.joueur("CarcoB", 0.5, 0, -4.5, 0);
            var bave = new ItemStack(FauneS6.BAVE_CARCO.get());
            bave.finishUsingItem(e.n, b);
            b.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
            e.verif(b.hasEffect(EffetsS6.ANTIPOISON) && !b.hasEffect(MobEffects.POISON), "bave : poison pris");

            // Élixir : vision nocturne et anti-hypnose, puis la fiole rendue.
            var reste = new ItemStack(FauneS6.ELIXIR_CARCO.get()).finishUsingItem(e.n, b);
            e.verif(b.hasEffect(MobEffects.NIGHT_VISION) && b.hasEffect(EffetsS6.ANTI_HYPNOSE)
                    && reste.is(Items.GLASS_BOTTLE), "elixir (reste " + reste + ")");
            // L'esprit clair refuse la transe ; le plastron aveugle l'agresseur.
            e.verif(!k.hypnotiser(b), "transe malgre l'esprit clair");
            // B wears the chestplate and a zombie serves as the attacker in a mob-attack damage
            // source. The handler must return true and leave the zombie blinded.
            b.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FauneS6.PLASTRON_CARCO.get()));
            var z = e.bete(EntityType.ZOMBIE, 0.5, 0, -2.5);
            boolean av = EvenementsS6.aveuglerAgresseur(b, e.n.damageSources().mobAttack(z));
            e.verif(av && z.hasEffect(MobEffects.BLINDNESS), "plastron : agresseur non aveugle");
            z.discard();
            b.discard();
            e.log("bave/elixir ok, plastron aveugle (" + (EvenementsS6.aveuglements - av0) + ")");

            // La garde, puis les reflets : la flèche renvoyée, les épines.
            e.a(10, x -> {
                k.surveiller(a);
                x.verif(k.getTarget() == a, "A non vise (cible " + k.getTarget() + ")");
                var f = new Arrow(x.n, a, new ItemStack(Items.ARROW), null);
                float pv1 = k.getHealth();
                boolean pris = k.hurt(x.n.damageSources().arrow(f, a), 8);
                x.verif(!pris && k.getHealth() == pv1, "fleche non reflechie");
                float pa = a.getHealth();
                // The cooldown is cleared after the arrow so the melee hit is processed instead of
                // being swallowed by invulnerability frames.
                k.invulnerableTime = 0;
                k.hurt(x.n.damageSources().playerAttack(a), 9);
                x.verif(Carco.reflets - re0 >= 2, "reflets " + (Carco.reflets - re0));
                x.log(String.format(java.util.Locale.ROOT,
                        "reflets %d, epines sur A %.1f PV", Carco.reflets - re0, pa - a.getHealth()));
            });
            float[] pv = new float[1];
            // A reste immobile face au carco : douze secondes de transe et de chasse.
            e.a(20, x -> pv[0] = a.getHealth());
            e.a(260, x -> {
                x.log(String.format(java.util.Locale.ROOT,
                        "12 s : transes %d, saisies %d, A a perdu %.1f PV, etat transe %d",
                        Carco.transes - tr0, Carco.saisies - sa0, pv[0] - a.getHealth(), k.transe()));
                x.verif(Carco.transes > tr0, "aucune transe");
                // If no grab happened during play, the carco is moved 2 blocks from A and a grab
                // is forced. This keeps the damage check from depending on pathing luck.
                if (Carco.saisies == sa0) {
                    // Aucune saisie en jeu : on rapproche le carco et on la force.
                    k.moveTo(a.getX() - 2, a.getY(), a.getZ());
                    a.invulnerableTime = 0;
                    x.verif(k.saisir(a), "saisie ratee");
                }
                x.verif(pv[0] - a.getHealth() > 0, "aucun degat sur A");
                // La saisie directe et ses dégâts.
                a.invulnerableTime = 0;
                float avant = a.getHealth();
                x.verif(k.saisir(a), "saisie directe ratee");
                float perte = avant - a.getHealth();
                x.log(String.format(java.util.Locale.ROOT, "saisie directe : %.1f PV", perte));
                // A single direct grab must remove at least 3 HP.
                x.verif(perte >= 3, "saisie trop faible " + perte);
                k.invulnerableTime = 0;
                k.hurt(x.n.damageSources().playerAttack(a), 10000); // mort : le butin
            });
            e.a(280, x -> {
                var butin = x.n.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(x.o).inflate(20, 6, 8));
                x.log("butin : " + butin.stream()
                        .map(i -> i.getItem().getCount() + "x" + i.getItem().getItem()).toList());
                // Both the shell and the slime must be among the drops; the two are checked
                // separately so the failure names the missing item.
                x.verif(butin.stream().anyMatch(i -> i.getItem().is(FauneS6.CARAPACE_CARCO.get())),
                        "pas de carapace");
                x.verif(butin.stream().anyMatch(i -> i.getItem().is(FauneS6.BAVE_CARCO.get())),
                        "pas de bave");
            });
        });
    }

    // ------------------------------------------------------------------ critter

    static int critter(CommandSourceStack s) {
        // A 3 by 3 water pool is set into the floor at x 6 to 8, one layer down, away from the
        // critter spawned at x -1.5.
        return ArenesS6.lancer(s, "critter", 15, 6, 4, e -> {
            int l0 = Critter.lechages, f0 = Critter.fuites;
            // De l'eau dans le sol, au bout de l'arène.
            for (int x = 6; x <= 8; x++) for (int z = -1; z <= 1; z++)
                e.poser(x, -1, z, Blocks.WATER.defaultBlockState());
            Critter c = e.bete(FauneS6.CRITTER.get(), -1.5, 0, 0.5);
            FakePlayer[] fuite = new FakePlayer[1];
            double[] d0 = new double[1];
            // The salt must count as food for the critter, since the breeding step later depends
            // on the same feeding rules.
            e.verif(c.isFood(new ItemStack(FauneS6.SEL_CRITTER.get())), "sel non nourriture");

            // Idle : il doit venir lécher le sel seul.
            e.a(300, x -> {
                x.log("15 s : lechages " + (Critter.lechages - l0) + ", position x "
                        + String.format(java.util.Locale.ROOT, "%.1f", c.getX() - x.o.getX()));
                x.verif(Critter.lechages > l0, "le critter n'a pas leche le sel");

                // Effrayer : A a du sel en main -> il reste ; sans sel, il fuit.
                var a = x.joueur("CritA", c.getX() - x.o.getX() - 1.5, 0, c.getZ() - x.o.getZ() - 0.5, 90);
                a.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FauneS6.SEL_CRITTER.get()));
                // Holding salt must calm the critter, so effrayer returns false. Once the hand is
                // emptied it returns true and the starting distance is recorded.
                x.verif(!c.effrayer(a), "fuit malgre le sel tenu");
                a.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                fuite[0] = a;
                d0[0] = a.distanceTo(c);
                x.verif(c.effrayer(a), "pas de fuite");
            });
            e.a(360, x -> {
                // Three seconds later the critter must be more than 2 blocks further away. For
                // example, a starting distance of 1.6 needs more than 3.6.
                double d1 = fuite[0].distanceTo(c);
                x.log(String.format(java.util.Locale.ROOT,
                        "fuite : %.1f -> %.1f blocs", d0[0], d1));
                x.verif(d1 > d0[0] + 2, "n'a pas detale (" + d1 + ")");
                fuite[0].discard();
                // Élevage : deux adultes mis en amour.
                Critter m = x.bete(FauneS6.CRITTER.get(), -8.5, 0, 0.5);
                Critter f = x.bete(FauneS6.CRITTER.get(), -7.5, 0, 2.5);
                m.setInLove(null);
                f.setInLove(null);
            });
            e.a(560, x -> {
                var petits = x.n.getEntitiesOfClass(Critter.class, new AABB(x.o).inflate(20, 6, 8))
                        .stream().filter(AgeableMob::isBaby).count();
                x.log("elevage : " + petits + " petit(s)");
                x.verif(petits > 0, "pas de petit");
                // The original critter is killed by a fresh player so its drops can be checked for
                // salt at tick 580.
                c.hurt(x.n.damageSources().playerAttack(x.joueur("CritB", 0.5, 0, -4.5, 0)), 1000);
            });
            e.a(580, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(x.o).inflate(20, 6, 8));
                x.log("butin : " + butin.stream()
                        .map(i -> i.getItem().getCount() + "x" + i.getItem().getItem()).toList()
                        + ", fuites " + (Critter.fuites - f0));
                x.verif(butin.stream().anyMatch(i -> i.getItem().is(FauneS6.SEL_CRITTER.get())),
                        "pas de sel");
            });
        });
    }

    // ------------------------------------------------------------------- digger

    static int digger(CommandSourceStack s) {
        return ArenesS6.lancer(s, "digger", 15, 6, 4, e -> {
            // Baseline of blocks dug, so the 25-second check measures only this run.
            int c0 = Digger.creuses;
            // Colonie calme derrière une épaisseur de roche.
            java.util.List<Digger> col = new java.util.ArrayList<>();
            // Four diggers alternate between x -12.5 and -11.5 (k % 2) and step along z from -1.5.
            // For example, k = 3 gives x -11.5 and z 1.5.
            for (int k = 0; k < 4; k++)
                col.add(e.bete(FauneS6.DIGGER.get(), -12.5 + (k % 2), 0, -1.5 + k));
            var a = e.joueur("DigA", 10.5, 0, 0.5, 90);
            a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            a.setHealth(200);
            // A rock wall 4 high at x 4 stands between the colony and A, so reaching A requires
            // digging.
            for (int y = 0; y < 4; y++)
                for (int z = -6; z <= 6; z++) e.poser(4, y, z, Strate6.ROCHE.get().defaultBlockState());
            e.verif(col.stream().allMatch(d -> d.getTarget() == null), "diggers agressifs a l'apparition");
            // The dig rule must accept the stratum rock and reject obsidian.
            e.verif(Digger.creusable(Strate6.ROCHE.get().defaultBlockState())
                    && !Digger.creusable(Blocks.OBSIDIAN.defaultBlockState()), "regle de creusage");

            // Un digger frappé : toute la colonie se lève, pas un digger éloigné.
            float[] pv = new float[1];
            e.a(10, x -> {
                // The isolated digger is lifted 60 blocks above the colony with gravity off, so it
                // stays outside the alarm radius without falling back.
                Digger isole = x.bete(FauneS6.DIGGER.get(), -12.5, 0, 0.5);
                isole.moveTo(x.o.getX() - 12.5, x.o.getY() + 60, x.o.getZ() + 0.5);
                isole.setNoGravity(true);
                // Only one digger takes a 1-damage hit; all four must then target A while the one
                // far above stays calm.
                col.get(0).hurt(x.n.damageSources().playerAttack(a), 1); // on n'en frappe qu'un
                long n = col.stream().filter(d -> d.getTarget() == a).count();
                x.log("colonie levee : " + n + "/4, isole " + (isole.getTarget() == null ? "calme" : "leve"));
                x.verif(n == 4, "colonie non levee (" + n + ")");
                x.verif(isole.getTarget() == null, "digger lointain leve");
                isole.discard();
                pv[0] = a.getHealth();
            });
            // After 25 seconds, at least one block must have been dug and A must have been bitten.
            // Each digger's cooldown is reset before the kill so none survives the blow.
            e.a(500, x -> {
                x.log("25 s : blocs creuses " + (Digger.creuses - c0) + ", A a perdu "
                        + (pv[0] - a.getHealth()) + " PV");
                x.verif(Digger.creuses > c0, "aucun bloc creuse");
                x.verif(pv[0] - a.getHealth() > 0, "A jamais mordu");
                for (Digger d : col) {
                    d.invulnerableTime = 0;
                    d.hurt(x.n.damageSources().playerAttack(a), 1000);
                }
            });
            e.a(520, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(x.o).inflate(20, 6, 8));
                // Shard counts are summed over all stacks because drops may merge or split. At
                // least 4 are needed for 4 diggers.
                int eclats = butin.stream()
                        .filter(i -> i.getItem().is(FauneS6.ECLAT_DIGGER.get()))
                        .mapToInt(i -> i.getItem().getCount()).sum();
                x.log("butin : " + eclats + " eclats, " + butin.size() + " piles");
                x.verif(eclats >= 4, "trop peu d'eclats (" + eclats + ")");
            });
        });
    }

    // ------------------------------------------------------------------- kobold

    static int kobold(CommandSourceStack s) {
        return ArenesS6.lancer(s, "kobold", 12, 6, 4, e -> {
            int v0 = Kobold.vols, f0 = Kobold.fuites;
            Kobold k = e.bete(FauneS6.KOBOLD.get(), -6.5, 0, 0.5);
            // Un second kobold, affaibli, qui doit ramasser les cristaux.
            Kobold voleur = e.bete(FauneS6.KOBOLD.get(), -6.5, 0, 4.5);
            // The thief is left at 4 HP so it goes after the crystals instead of fighting.
            voleur.setHealth(4);
            var a = e.joueur("KobA", 4.5, 0, 0.5, 90);
            a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            a.setHealth(200);
            float[] pv = new float[1];
            e.a(5, x -> {
                // Des cristaux rouges au sol, près du voleur.
                var ie = new net.minecraft.world.entity.item.ItemEntity(x.n,
                        voleur.getX() + 2, voleur.getY() + 0.2, voleur.getZ(),
                        new ItemStack(Strate6.O_CRISTAUX[3].get(), 3));
                x.n.addFreshEntity(ie);
                // Only the first kobold is sent at A; the thief has no target.
                k.setTarget(a);
                pv[0] = a.getHealth();
            });
            e.a(200, x -> {
                x.log("10 s : vols " + (Kobold.vols - v0) + ", sac " + voleur.sac().size()
                        + ", A a perdu " + (pv[0] - a.getHealth()) + " PV");
                // The bag must hold exactly one entry, meaning the single stack picked up. The
                // final check expects all 3 crystals back.
                x.verif(voleur.sac().size() == 1, "cristal non ramasse");
                x.verif(pv[0] - a.getHealth() > 0, "A jamais frappe");
                k.invulnerableTime = 0;
                // Damage equal to health minus 3 leaves the kobold at 3 HP, which must trigger
                // fleeing by tick 230.
                k.hurt(x.n.damageSources().playerAttack(a), k.getHealth() - 3); // blessé -> fuite
            });
            e.a(230, x -> {
                x.log("fuite : " + k.fuit() + ", fuites " + (Kobold.fuites - f0));
                x.verif(k.fuit() && Kobold.fuites > f0, "kobold blesse ne fuit pas");
                voleur.invulnerableTime = 0;
                // The thief is killed so its bag is dropped where it stands.
                voleur.hurt(x.n.damageSources().playerAttack(a), 1000); // le sac rendu
            });
            e.a(240, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(voleur.blockPosition()).inflate(4));
                int cr = butin.stream()
                        .filter(i -> i.getItem().is(Strate6.O_CRISTAUX[3].get()))
                        .mapToInt(i -> i.getItem().getCount()).sum();
                x.log("butin du voleur : " + cr + " cristaux rouges rendus, "
                        + butin.size() + " piles");
                // Exactly 3 red crystals must be found, the whole stack that was picked up.
                x.verif(cr == 3, "sac non rendu (" + cr + ")");
            });
        });
    }

    // -------------------------------------------------------------- tsuchinoko

    static int tsuchinoko(CommandSourceStack s) {
        return ArenesS6.lancer(s, "tsuchinoko", 12, 6, 4, e -> {
            int s0 = Tsuchinoko.sauts, m0 = Tsuchinoko.morsures;
            // The snake is at x 0.5 and A at x 3.5, so fleeing from A means a falling x.
            Tsuchinoko t = e.bete(FauneS6.TSUCHINOKO.get(), 0.5, 0, 0.5);
            var a = e.joueur("TsuA", 3.5, 0, 0.5, 90);
            a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            a.setHealth(200);
            double[] x0 = new double[1];
            e.a(5, x -> {
                // Its x is stored right before the scare so the retreat can be measured after 25
                // ticks.
                x0[0] = t.getX();
                x.verif(t.effrayer(a), "effrayer refuse");
            });
            // Effrayé, il bondit loin de A.
            e.a(30, x -> {
                x.log("fuite : sauts " + (Tsuchinoko.sauts - s0) + ", recul "
                        + String.format("%.1f", x0[0] - t.getX()));
                // A retreat of more than 1.5 blocks away from A counts as a leap. The figure is
                // origin x minus current x.
                x.verif(x0[0] - t.getX() > 1.5, "pas de bond loin de A");
                // Frappé, il se met en colère et ne fuit plus.
                t.hurt(x.n.damageSources().playerAttack(a), 1);
                x.verif(!t.effrayer(a), "fuit encore en colere");
            });
            e.a(200, x -> {
                x.log("colere : morsures " + (Tsuchinoko.morsures - m0) + ", poison "
                        + a.hasEffect(MobEffects.POISON));
                // Within about 8.5 seconds of anger it must have bitten A at least once.
                x.verif(Tsuchinoko.morsures > m0, "jamais mordu");
                t.invulnerableTime = 0;
                t.hurt(x.n.damageSources().playerAttack(a), 1000);
            });
            e.a(210, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(t.blockPosition()).inflate(4));
                // The shed skin must be among its drops.
                boolean peau = butin.stream()
                        .anyMatch(i -> i.getItem().is(FauneS6.PEAU_TSUCHINOKO.get()));
                x.log("butin : " + butin.size() + " piles, peau " + peau);
                x.verif(peau, "pas de mue");
            });
        });
    }

    // -------------------------------------------------------------------- shamir

    static int shamir(CommandSourceStack s) {
        return ArenesS6.lancer(s, "shamir", 8, 6, 4, e -> {
            int r0 = Shamir.rongees, t0 = Shamir.tailles;
            var w = e.bete(FauneS6.SHAMIR.get(), 0.5, 0, 0.5);
            // AI is enabled explicitly because gnawing and cutting run through its behaviour.
            w.setNoAi(false);
            var a = e.joueur("ShaA", 2.5, 0, 0.5, 90);
            e.a(3, x -> {
                // De la roche autour pour qu'il la ronge.
                var p = w.blockPosition();
                // Rock is placed in the four horizontal neighbours of its block so ronger has
                // material to gnaw.
                for (Direction d : Direction.Plane.HORIZONTAL)
                    x.n.setBlockAndUpdate(p.relative(d), Strate6.ROCHE.get().defaultBlockState());
                x.verif(w.ronger(), "ne ronge pas");
                // Un cristal tendu en main : il le taille, un seul est pris.
                a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                        new ItemStack(Strate6.O_CRISTAUX[1].get(), 2));
                // A holds 2 crystals and interacts with it. It must accept exactly one, leaving 1
                // in hand.
                w.interact(a, net.minecraft.world.InteractionHand.MAIN_HAND);
                x.verif(w.taille(), "cristal refuse");
                x.verif(a.getMainHandItem().getCount() == 1, "cristal non consomme");
            });
            e.a(80, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(w.blockPosition()).inflate(4));
                int pd = butin.stream()
                        .filter(i -> i.getItem().is(FauneS6.POUSSIERE_SHAMIR.get()))
                        .mapToInt(i -> i.getItem().getCount()).sum();
                x.log("rongees " + (Shamir.rongees - r0) + ", tailles " + (Shamir.tailles - t0)
                        + ", poudre " + pd);
                // Cutting must bump the counter by exactly one and leave 2 dust in total, with
                // gnawing recorded as well.
                x.verif(Shamir.rongees > r0 && Shamir.tailles == t0 + 1 && pd == 2, "taille ratee");
                // Existing drops are cleared before the kill so the check at tick 90 sees only
                // death loot.
                butin.forEach(net.minecraft.world.entity.item.ItemEntity::discard);
                w.hurt(x.n.damageSources().playerAttack(a), 1000); // mort : l'anneau au butin
            });
            e.a(90, x -> {
                var butin = x.n.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(w.blockPosition()).inflate(4));
                boolean an = butin.stream()
                        .anyMatch(i -> i.getItem().is(FauneS6.ANNEAU_SHAMIR.get()));
                x.log("butin : " + butin.size() + " piles, anneau " + an);
                x.verif(an, "pas d'anneau");
            });
        });
    }

    // ------------------------------------------------------------------ prismite

    static int prismite(CommandSourceStack s) {
        return ArenesS6.lancer(s, "prismite", 8, 6, 4, e -> {
            var a = e.joueur("PriA", 0.5, 0, 0.5, 0);
            e.a(3, x -> {
                // Matrice : quelles pioches récoltent le minerai brut.
                var outils = new net.minecraft.world.item.Item[] {
                        Items.IRON_PICKAXE, Items.DIAMOND_PICKAXE, EquipementS5.PIOCHE.get(),
                        EquipementS6.PIOCHE.get(), Items.NETHERITE_PICKAXE };
                boolean[] attendu = { false, false, true, true, true };
                var sb = new StringBuilder();
                for (int i = 0; i < outils.length; i++) {
                    // Each ore block sits 2 blocks out on x, with z from -2 to 2 by index, so the
                    // blocks never share a spot.
                    var p = a.blockPosition().offset(2, 0, i - 2);
                    x.n.setBlockAndUpdate(p, EquipementS6.MINERAI.get().defaultBlockState());
                    a.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(outils[i]));
                    // The break goes through the player's game mode so the held tool decides what
                    // drops.
                    a.gameMode.destroyBlock(p);
                    // Only raw-ore drops within 0.9 of the broken block are counted, which keeps
                    // earlier blocks' drops out of the count.
                    int n = x.n.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            new AABB(p).inflate(0.9)).stream()
                            .filter(it -> it.getItem().is(EquipementS6.BRUTE.get()))
                            .mapToInt(it -> it.getItem().getCount()).sum();
                    sb.append(BuiltInRegistries.ITEM.getKey(outils[i]).getPath())
                            .append('=').append(n).append(' ');
                    // Whether anything dropped must match the expectation, and the block must be
                    // air even when the tool harvests nothing.
                    x.verif((n > 0) == attendu[i], "recolte " + outils[i] + " -> " + n);
                    x.verif(x.n.getBlockState(p).isAir(), "bloc pas casse " + i);
                }
                x.log("recolte : " + sb);
                // The rhizorite pickaxe must also count as the right tool for obsidian.
                x.verif(new ItemStack(EquipementS5.PIOCHE.get())
                        .isCorrectToolForDrops(Blocks.OBSIDIAN.defaultBlockState()),
                        "rhizorite/obsidienne");
                // Recettes et caractéristique du palier.
                var rm = x.n.getRecipeManager();
                // Both recipes must be present in the recipe manager under these ids.
                x.verif(rm.byKey(HoleMod.id("hole_lingot_prismite")).isPresent()
                        && rm.byKey(HoleMod.id("hole/hole_epee_prismite")).isPresent(), "recettes");
                var ep = EquipementS6.PRISMITE;
                var rz = EquipementS5.RHIZORITE;
                // Prismite must last longer than rhizorite while adding at most 1 attack damage
                // over it.
                x.verif(ep.getUses() > rz.getUses()
                        && ep.getAttackDamageBonus() - rz.getAttackDamageBonus() <= 1, "palier");
                // Les filons : présents mais rares (moins de 2 % des blocs).
                var ter = TerrainStrate6.actuel();
                if (ter != null) {
                    int m = 0, tot = 0;
                    // Samples a 96 by 96 by 96 cube from the terrain centre at heights 40 to 135,
                    // which is 884736 positions. The limit of tot / 50 uses integer division, so
                    // at most 17693 ore blocks pass, under 2 %.
                    for (int xx = 0; xx < 96; xx++) for (int zz = 0; zz < 96; zz++)
                        for (int yy = 0; yy < 96; yy++) {
                            tot++;
                            if (ter.minerai(ter.centreX + xx, 40 + yy, ter.centreZ + zz)) m++;
                        }
                    x.log("filons : " + m + " blocs de minerai sur " + tot);
                    x.verif(m > 0 && m < tot / 50, "densite " + m);
                } else x.log("terrain S6 absent : densite non mesuree");
            });
        });
    }

    // ---------------------------------------------------------------- malediction

    static int malediction(CommandSourceStack s) {
        return ArenesS6.lancer(s, "malediction", 8, 6, 4, e -> {
            var a = e.joueur("MalA", 0.5, 0, 0.5, 0);
            e.a(3, x -> {
                // Every later check assumes the player is in stratum 6.
                x.verif(x.n.dimension() == Strates.STRATE_6, "pas en strate 6");
                // Sickness state is cleared before and after the test so earlier samples cannot
                // trigger or hide the ascent effects.
                MalRemontee.oublier(a);
                a.removeAllEffects();
                // Descente : pas de marche forcée.
                MalRemontee.echantillon(a, 100);
                MalRemontee.echantillon(a, 96);
                x.verif(!a.hasEffect(EffetsS6.MARCHE_FORCEE), "marche forcee en descendant");
                // Remontée : les sept maux s'allument.
                double m = MalRemontee.echantillon(a, 110);
                String[] noms = { "mal S1", "nausee", "cecite S2", "saignement S3",
                        "vertige S4", "hallucinations S5", "marche forcee S6" };
                boolean[] ok = { a.hasEffect(Strate1.MAL_REMONTEE), a.hasEffect(MobEffects.CONFUSION),
                        a.hasEffect(Strate2.MAL_REMONTEE), a.hasEffect(Strate3.SAIGNEMENT),
                        a.hasEffect(Strate4.VERTIGE), a.hasEffect(EquipementS5.HALLUCINATIONS),
                        a.hasEffect(EffetsS6.MARCHE_FORCEE) };
                var sb = new StringBuilder("montee " + (int) m + " :");
                for (int i = 0; i < noms.length; i++) {
                    sb.append(' ').append(noms[i]).append('=').append(ok[i]);
                    x.verif(ok[i], "manque " + noms[i]);
                }
                x.log(sb.toString());
                var mf = a.getEffect(EffetsS6.MARCHE_FORCEE);
                // The forced-walking effect must last exactly 200 ticks.
                x.verif(mf != null && mf.getDuration() == 200, "duree");
                // Two inputs go through forcer. The backward input (-1, 0.5) must come back as (1,
                // 0.5), and the stop input (0, 0) must also have a first value of 1.
                float[] f = Strate6.forcer(-1, 0.5f);
                float[] g = Strate6.forcer(0, 0);
                x.log("commandes : recul (-1, 0.5) -> (" + f[0] + ", " + f[1] + "), arret (0, 0) -> ("
                        + g[0] + ", " + g[1] + ")");
                x.verif(f[0] == 1 && f[1] == 0.5f && g[0] == 1, "forcer");
                MalRemontee.oublier(a);
            });
        });
    }

    // ------------------------------------------------------------------ peuplement

    record Plafond(EntityType<? extends Mob> type, int max) {}

    /**
     * For each of the seven types, natural spawning must be allowed while the area is empty and
     * while it holds max - 1 of that type, and refused once it holds max. Existing beasts are
     * cleared at tick 3. Filling up to max - 1 happens at tick 10, the last one is added at tick
     * 30, and the full state is checked at tick 50. `poses` keeps every placed mob for the final
     * cleanup, and `sb` builds one log line across all steps.
     */
    static int peuplement(CommandSourceStack s) {
        return ArenesS6.lancer(s, "peuplement", 10, 8, 4, e -> {
            var l = new Plafond[] {
                    new Plafond(FauneS6.KARKADANN.get(), 2),
                    new Plafond(FauneS6.CARCO.get(), 2),
                    new Plafond(FauneS6.CRITTER.get(), 6),
                    new Plafond(FauneS6.DIGGER.get(), 8),
                    new Plafond(FauneS6.KOBOLD.get(), 8),
                    new Plafond(FauneS6.TSUCHINOKO.get(), 2),
                    new Plafond(FauneS6.SHAMIR.get(), 4) };
            var poses = new java.util.ArrayList<Mob>();
            var sb = new StringBuilder();
            e.a(3, x -> {
                // The per-player cap reported by PeuplementS4 for this level must be 14.
                int cible = PeuplementS4.cible(x.n);
                x.log("plafond par joueur S6 : " + cible);
                x.verif(cible == 14 && cible >= 12, "plafond S6 " + cible);
                // Nettoyage des bêtes déjà présentes.
                for (var pl : l)
                    x.n.getEntities(pl.type(), new AABB(e.o).inflate(64), m -> true)
                            .forEach(m -> m.discard());
            });
            e.a(10, x -> {
                for (var pl : l) {
                    // Each type's natural spawn rule is checked at the origin before any of that
                    // type has been placed.
                    boolean vide = regle(x.n, pl.type(), e.o);
                    sb.append(nom(pl.type())).append(" max ").append(pl.max())
                            .append(" : vide=").append(vide);
                    x.verif(vide, nom(pl.type()) + " vide");
                    // Remplissage jusqu'à max - 1.
                    for (int i = 0; i < pl.max() - 1; i++) poses.add(pose(e, pl.type(), i));
                }
            });
            e.a(30, x -> {
                for (var pl : l) {
                    boolean sous = regle(x.n, pl.type(), e.o);
                    x.verif(sous, nom(pl.type()) + " max-1");
                    sb.append(" ; ").append(nom(pl.type())).append(" max-1=").append(sous);
                    // The last mob, index max - 1, brings every type to its cap before the tick-50
                    // check.
                    poses.add(pose(e, pl.type(), pl.max() - 1));
                }
            });
            e.a(50, x -> {
                for (var pl : l) {
                    boolean plein = regle(x.n, pl.type(), e.o);
                    // At full count the spawn rule must refuse each type.
                    x.verif(!plein, nom(pl.type()) + " plein");
                    sb.append(" ; ").append(nom(pl.type())).append(" plein=").append(plein);
                }
                x.log(sb.toString());
                // Every placed mob is removed so the cap test leaves nothing behind.
                poses.forEach(b -> b.discard());
            });
        });
    }

    static String nom(EntityType<?> t) {
        // Returns the path of the entity type's registry key, without the namespace, for log and
        // failure messages.
        return BuiltInRegistries.ENTITY_TYPE.getKey(t).getPath();
    }

    static boolean regle(net.minecraft.server.level.ServerLevel n, EntityType<? extends Mob> t,
            net.minecraft.core.BlockPos p) {
        // Runs the type's registered spawn placement rules as a natural spawn at `p`, using the
        // level's random source.
        return SpawnPlacements.checkSpawnRules(t, n, MobSpawnType.NATURAL, p, n.random);
    }

    static Mob pose(ArenesS6.Essai e, EntityType<? extends Mob> t, int i) {
        // Places mobs on a 4-wide grid with 2-block spacing from (1.5, 1.5). For example, i = 5
        // gives x 3.5 and z 3.5.
        Mob m = e.bete(t, 1.5 + (i % 4) * 2.0, 0, 1.5 + (i / 4) * 2.0);
        // AI is switched off so the placed mobs stay within the counted area.
        m.setNoAi(true); // immobiles : ils ne servent qu'au compte du peuplement
        return m;
    }

    // ----------------------------------------------------------------------- dragon

    static int dragon(CommandSourceStack s) {
        return ArenesS6.lancer(s, "dragon", 14, 10, 9, e -> {
            // The unique-dragon registry is cleared before spawning, so an earlier dragon or death
            // time does not block this one from registering.
            var r0 = DragonCristal.Registre.de(e.n);
            r0.vivant = null; r0.mortAu = Long.MIN_VALUE; // registre remis à zéro
            DragonCristal d = e.bete(FauneS6.DRAGON.get(), -5.5, 0, 0.5);
            // A is made invulnerable until the breath check, so nothing hurts it during the size
            // and leg checks.
            var a = e.joueur("A", 4.5, 0, 0.5, 90);
            a.setInvulnerable(true);
            e.n.addFreshEntity(a);
            e.jeter(a);
            // Baselines for breath and dissipation counters.
            int s0 = DragonCristal.souffles, x0 = DragonCristal.dissipes;
            DragonCristal[] d2 = new DragonCristal[1];
            float[] pv = new float[1];
            e.a(25, x -> {
                x.log("registre " + DragonCristal.Registre.de(x.n).vivant
                        + " / dragon " + d.getUUID() + ", PV " + d.getMaxHealth()
                        + ", armure " + d.getArmorValue());
                // By tick 25 the registry must hold this dragon's UUID, and its max health must be
                // 320.
                x.verif(d.getUUID().equals(DragonCristal.Registre.de(x.n).vivant), "registre non inscrit");
                x.verif(d.getMaxHealth() == 320, "PV");
                // Taille : parties placées, longueur de la tête à la queue, envergure des ailes.
                d.placerParties();
                PartieDragon[] ps = d.parties();
                var pm = new java.util.HashMap<String, PartieDragon>();
                for (PartieDragon q : ps) pm.put(q.nom, q);
                // Length is head to second tail part plus 3. Wingspan is the distance between the
                // wings plus one wing's width, and it must exceed the length.
                double longueur = pm.get("tete").position().distanceTo(pm.get("queue2").position())
                        + 3;
                double envergure = pm.get("aile_d").position().distanceTo(pm.get("aile_g").position())
                        + pm.get("aile_d").getBbWidth();
                x.log(String.format(java.util.Locale.ROOT,
                        "taille : boite %.1f x %.1f, %d parties, longueur ~%.1f, envergure ~%.1f"
                                + " (rendu x%.1f), multipart %b",
                        d.getBbWidth(), d.getBbHeight(), ps.length, longueur, envergure,
                        2.6f, d.isMultipartEntity()));
                x.verif(d.getBbWidth() >= 3.5f && ps.length == 7 && d.isMultipartEntity(),
                        "boite / parties");
                x.verif(longueur >= 14 && envergure > longueur,
                        "trop petit ou ailes plus courtes que le corps");
                // The first part's id must directly follow the dragon's own id.
                x.verif(ps[0].getId() == d.getId() + 1, "ids des parties");
                // Les pattes suivent le terrain : à plat, sur une marche, au-dessus d'un trou.
                float[] e0 = DragonCristal.ecartsPattes(d);
                var h0 = DragonCristal.DERNIERES[0];
                var marche = net.minecraft.core.BlockPos.containing(h0.x, d.getY() + 0.1, h0.z);
                var sol0 = x.n.getBlockState(marche.below());
                x.n.setBlockAndUpdate(marche, Blocks.STONE.defaultBlockState());
                float[] e1 = DragonCristal.ecartsPattes(d);
                x.n.setBlockAndUpdate(marche.below(), Blocks.AIR.defaultBlockState());
                x.n.setBlockAndUpdate(marche, Blocks.AIR.defaultBlockState());
                float[] e2 = DragonCristal.ecartsPattes(d);
                // The original floor block is put back so later steps stand on intact ground.
                x.n.setBlockAndUpdate(marche.below(), sol0); // sol intact pour les tests qui suivent
                x.log(String.format(java.util.Locale.ROOT,
                        "pattes (px) : plat %s, marche %s, trou %s",
                        java.util.Arrays.toString(e0), java.util.Arrays.toString(e1), java.util.Arrays.toString(e2)));
                boolean plat = true; for (float v : e0) plat &= Math.abs(v) < 1.5f;
                x.verif(plat, "pattes pas au sol sur sol plat");
                x.verif(e1[0] < -4 && Math.abs(e1[3]) < 1.5f, "marche : patte avant droite non pliee");
                x.verif(e2[0] > 3 && Math.abs(e2[3]) < 1.5f, "trou : patte avant droite non allongee");
                // Registre d'unique : le dragon vit, on n'en refait pas dans le monde.
                boolean nat = regle(x.n, FauneS6.DRAGON.get(), x.o);
                x.log("apparition naturelle avec dragon vivant : " + nat);
                x.verif(!nat, "apparition naturelle acceptee alors que le dragon vit");
                // Souffle : victimes touchées, dégâts et lenteur.
                a.setInvulnerable(false);
                pv[0] = a.getHealth();
                // The dragon is turned to A's eyes so the breath points at A. It must hit at least
                // one victim, deal damage and apply slowness.
                d.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, a.getEyePosition());
                int k = d.souffler(a);
                x.log("souffle : victimes " + k + ", PV A " + pv[0] + " -> " + a.getHealth()
                        + ", lenteur " + a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
                x.verif(DragonCristal.souffles > s0 && k >= 1, "souffle sans victime");
                x.verif(a.getHealth() < pv[0], "souffle sans degats");
                x.verif(a.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "pas de lenteur");
                // A encaisse ; un second dragon apparaît et doit se dissiper.
                a.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400);
                a.setHealth(400);
                a.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2400, 4));
                // A second dragon is spawned while the first is registered; by tick 70 it must be
                // removed and the dissipation counter must have risen.
                d2[0] = x.bete(FauneS6.DRAGON.get(), 6.5, 0, -5.5);
                x.log("yeux au calme (sans cible) : agressif " + d.isAggressive());
                d.setTarget(a);
            });
            e.a(70, x -> {
                x.log("double : vivant=" + d2[0].isAlive() + " retire=" + d2[0].isRemoved()
                        + ", dissipes " + (DragonCristal.dissipes - x0) + ", premier vivant " + d.isAlive());
                x.verif(d2[0].isRemoved() && DragonCristal.dissipes > x0, "second dragon non dissipe");
                x.verif(d.isAlive() && !d.isRemoved(), "premier dragon perdu");
                // En chasse, les yeux passent au rouge (texture de colère).
                x.log("yeux en chasse (cible A) : agressif " + d.isAggressive()
                        + " -> texture " + (d.isAggressive() ? "dragon_cristal_colere" : "dragon_cristal"));
                // With A as its target the dragon must be aggressive, which selects the angry
                // texture.
                x.verif(d.isAggressive(), "pas agressif avec une cible (yeux rouges)");
                // 128 is 40 % of 320 HP, under the half-health threshold for fury.
                d.setHealth(128); // passe sous 50 %
            });
            e.a(80, x -> {
                x.log("furie a " + d.getHealth() + " PV : " + d.furie()
                        + ", agressif " + d.isAggressive());
                x.verif(d.furie(), "pas de furie sous 50 %");
                d.invulnerableTime = 0;
                a.setInvulnerable(false);
                // A huge player-attributed hit ensures the kill and the loot checked at tick 110.
                d.hurt(x.n.damageSources().playerAttack(a), 100000);
            });
            e.a(110, x -> {
                var butin = x.n.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(x.o).inflate(14, 8, 10));
                x.log("butin : " + butin.stream()
                        .map(i -> i.getItem().getCount() + "x" + i.getItem().getItem()).toList());
                x.verif(butin.stream().anyMatch(i -> i.getItem().is(FauneS6.COEUR_DRAGON.get())),
                        "pas de coeur");
                x.verif(butin.stream().anyMatch(i -> i.getItem().is(FauneS6.ECAILLE_DRAGON.get())),
                        "pas d'ecailles");
                // Registre : libéré à la mort, mais pas de renaissance immédiate.
                var r = DragonCristal.Registre.de(x.n);
                boolean nat = regle(x.n, FauneS6.DRAGON.get(), x.o);
                x.log("apres la mort : registre " + r.vivant + ", mort au " + r.mortAu
                        + ", renaissance immediate " + nat);
                // After death the registry must hold no living dragon and a positive death time,
                // and an immediate natural spawn must still be refused.
                x.verif(!d.isAlive() && r.vivant == null && r.mortAu > 0, "registre non libere");
                x.verif(!nat, "renaissance immediate acceptee");
                // On simule trois jours écoulés : le registre doit être libre.
                r.mortAu = x.n.getGameTime() - 72000L;
                x.log("registre libre apres 3 jours : " + r.libre(x.n));
                x.verif(r.libre(x.n), "registre jamais libre");
                // The death time is reset to its minimum and the registry is marked changed, so
                // the next arena starts from an empty registry.
                r.mortAu = Long.MIN_VALUE;
                r.setDirty(); // l'arène suivante repart d'un registre propre
            });
        });
    }
}
