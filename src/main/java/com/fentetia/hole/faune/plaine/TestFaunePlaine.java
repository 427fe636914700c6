/*
 * Runs an in-game check of the third-stratum fauna from a command and reports OK or ECHEC for each
 * behaviour in chat and in the server log. The command checks the loot tables, forces the chunks
 * around the first pond and, four seconds later, spawns test creatures. Later steps are chained
 * through APRES, a list of deferred Runnables keyed by level and game time that suivre drains on
 * every level tick. Four record lists (SUIVIS, SUIVIS_C, SUIVIS_M, SUIVIS_S) hold timed watches
 * that suivre polls until their deadline. From the first phase, the rubanelle check leads to the
 * cruising-speed check, then to the cranepine check, which starts the frondelame, pelotin,
 * cornelanterne, floracaille, bird and equipment checks on separate sites and finally the
 * arpenteur check. Chunk forcing is reference-counted in FORCES, so overlapping checks can force
 * and release the same chunks independently.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.Strate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Essai en jeu de la faune de la strate 3 : butins, gardiennes de l'etang, puis chaque espece tour a tour. */
public final class TestFaunePlaine {

    /**
     * Watches of the pond guardian test. Each entry pairs a sucorail with a cow and is polled by
     * suivre until the cow is hooked and hurt, or until its deadline passes.
     */
    private static final List<Suivi> SUIVIS = new ArrayList<>();
    /**
     * Set once the tick listener has been registered, so the listener is added only once for the
     * life of the server process, however often the command is run.
     */
    private static boolean branche;

    /**
     * Watches of the shore carapince test, polled on each tick by suivre until their end time.
     */
    private static final List<SuiviCarapince> SUIVIS_C = new ArrayList<>();

    /**
     * deployee holds one flag that suivre latches to true the first time the carapince is seen
     * deployed; an array is used because record components cannot be reassigned. pvDepart is the
     * cow's health when the watch starts.
     */
    private record SuiviCarapince(ServerLevel niveau, Carapince c, Cow vache, long fin,
                                  float pvDepart, boolean[] deployee) {}

    /**
     * Watches of the moving-cow carapince test, which starts 13.5 s after the first phase.
     */
    private static final List<SuiviMobile> SUIVIS_M = new ArrayList<>();

    /**
     * maxi[0] tracks the farthest the carapince has been from depart and maxi[1] the farthest the
     * living cow has been. Both values only grow, and both are updated on every tick of the
     * matching level.
     */
    private record SuiviMobile(ServerLevel niveau, Carapince c, Cow vache, long fin,
                               Vec3 depart, float pvDepart, double[] maxi) {}

    /**
     * Watches of the sylvemousse retaliation test. Each one is finished in a single step once its
     * end time is reached.
     */
    private static final List<SuiviSylvemousse> SUIVIS_S = new ArrayList<>();

    /**
     * pvAgresseur is the cow's health taken just after the sylvemousse struck back, so any further
     * drop shows that the poison kept working. chunks lists the chunk coordinates forced for this
     * test, each released at the end, and monte is the summary string reused in the final log
     * line.
     */
    private record SuiviSylvemousse(ServerLevel niveau, Sylvemousse s, Cow agresseur, long fin,
                                    Vec3 depart, float pvAgresseur, List<long[]> chunks,
                                    String monte) {}

    /**
     * chunks are the pond chunks forced by tester, and their release is scheduled for the end time
     * fin even when the result is known earlier. accroche is a one-element latch, set once any
     * sucorail near the cow reports being hooked to it.
     */
    private record Suivi(ServerLevel niveau, Sucorail s, Cow vache, long fin,
                         List<long[]> chunks, float pvDepart, boolean[] accroche) {}

    /** Non instanciable : commandes issues de ses methodes statiques. */
    private TestFaunePlaine() {
    }

    /**
     * Command entry point. Any exception or error thrown while setting up the test is logged and
     * reported to the source as a failure, and the command then returns 0 instead of propagating
     * it.
     */
    public static int lancer(CommandSourceStack source) {
        try {
            return tester(source);
        } catch (Throwable e) {
            HoleMod.LOGGER.error("[Hole] strate 3 faune", e);
            source.sendFailure(net.minecraft.network.chat.Component.literal(
                    "[Hole] strate 3 faune : ERREUR " + e));
            return 0;
        }
    }

    /**
     * Returns 1 once the setup is done and the first phase is scheduled; the verdict itself
     * arrives later through fin and the log. err collects the problems found now and is handed to
     * phase1, so missing loot tables appear in the same report.
     */
    private static int tester(CommandSourceStack source) {
        ServerLevel n = source.getServer().getLevel(Strates.STRATE_3);
        TerrainStrate3 t = TerrainStrate3.actuel();
        List<String> err = new ArrayList<>();

        // Chaque espece doit avoir sa table de butin
        for (String nom : new String[]{"hole_sucorail", "hole_carapince",
                "hole_sylvemousse", "hole_rubanelle", "hole_cranepine", "hole_arpenteur",
                "hole_frondelame", "hole_pelotin", "hole_cornelanterne", "hole_floracaille",
                "hole_carillonnet", "hole_echassine", "hole_planelle", "hole_pie_mousse",
                "hole_baiecrete"}) {
            // The reloadable registries hand back LootTable.EMPTY when nothing is registered under
            // the key, so an identity comparison is enough to spot a missing table. Each name maps
            // to the path entities/<name> in the fentetia_hole namespace.
            var lt = source.getServer().reloadableRegistries().getLootTable(
                    net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.LOOT_TABLE,
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    "fentetia_hole", "entities/" + nom)));
            if (lt == net.minecraft.world.level.storage.loot.LootTable.EMPTY) {
                err.add("butin absent : " + nom);
            }
        }

        // With no level for the stratum, no current terrain or no pond there is nothing to test,
        // and the report then lists only this reason.
        if (n == null || t == null || t.etangs().isEmpty()) {
            return fin(source, List.of("pas de strate 3 / d'etang"), "");
        }
        // e holds the first pond's coordinates, with x in e[0] and z in e[1], and is read that way
        // throughout.
        int[] e = t.etangs().get(0);

        // Chunks de l'etang forces le temps de l'essai
        List<long[]> chunks = new ArrayList<>();
        // Forces every chunk touched by a square of 24 blocks on each side of the pond centre. The
        // arithmetic shift floors negative coordinates too, so x = -10 gives chunks -3 to 0. Each
        // chunk is loaded at once with getChunk and recorded in chunks, so the same set can be
        // released later.
        for (int cx = (e[0] - 24) >> 4; cx <= (e[0] + 24) >> 4; cx++) {
            for (int cz = (e[1] - 24) >> 4; cz <= (e[1] + 24) >> 4; cz++) {
                forcerChunk(n, cx, cz, true);
                n.getChunk(cx, cz);
                chunks.add(new long[]{cx, cz});
            }
        }

        // Essai dans 4 s
        APRES.add(new Object[]{n, n.getGameTime() + 80L,
                (Runnable) (() -> phase1(source, n, e, chunks, err))});
        // The listener must be in place before the scheduled phase can fire. That phase runs 80
        // ticks later, which is four seconds at 20 ticks a second.
        branche();
        final String m = "[Hole] strate 3 faune : chunks de l'etang " + e[0] + " " + e[1]
                + " forces, essai dans 4 s";
        // This feedback only confirms the setup; the test result is sent later by fin from phase1.
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(m), false);
        return 1;
    }

    /**
     * Deferred tasks, each an array of {ServerLevel, game time at or after which to run,
     * Runnable}. suivre runs and removes the due entries of the ticking level, and chained steps
     * reschedule themselves by appending a new entry.
     */
    private static final List<Object[]> APRES = new ArrayList<>();

    private static void branche() {
        if (!branche) {
            branche = true;
            NeoForge.EVENT_BUS.addListener(TestFaunePlaine::suivre);
        }
    }

    private static void phase1(CommandSourceStack source, ServerLevel n, int[] e,
                               List<long[]> chunks, List<String> err) {
        // Fills the pond with guardians up to a cap of 3 and returns how many it added. The
        // identical second call below must return 0, which checks that the cap holds when the pond
        // is already full.
        int ajout = FaunePlaine.repeupler(n, e[0], e[1], 3);

        // Only living sucorails inside the pond zone count as guardians. Each must stand in water,
        // and there must be between one and three of them.
        List<Sucorail> gardes = n.getEntitiesOfClass(Sucorail.class,
                Sucorail.zoneEtang(e[0], e[1])).stream().filter(Entity::isAlive).toList();
        long sousEau = gardes.stream()
                .filter(garde -> n.getFluidState(garde.blockPosition()).is(FluidTags.WATER))
                .count();
        if (gardes.isEmpty() || gardes.stream().filter(Entity::isAlive).count() > 3) {
            err.add("gardiennes : " + gardes.size());
        }
        // sousEau counts the guardians standing in water, so the difference from the list size is
        // the number of guardians on land.
        if (sousEau != gardes.size()) {
            err.add("gardiennes hors de l'eau : " + (gardes.size() - sousEau));
        }
        // Un second repeuplement ne doit rien ajouter
        if (FaunePlaine.repeupler(n, e[0], e[1], 3) != 0) {
            err.add("repeuplement au-dela de 3");
        }
        String detail = String.format(java.util.Locale.ROOT,
                "etang %d %d : %d gardienne(s) (+%d), %d sous l'eau",
                e[0], e[1], gardes.size(), ajout, sousEau);

        // Une vache a portee de la premiere gardienne, dans l'eau si possible
        if (!gardes.isEmpty()) {
            // The first guardian is the target. eauProche looks for a free water cell near it, so
            // the cow stands where that guardian can reach it.
            Sucorail s = gardes.get(0);
            BlockPos p = s.blockPosition();
            BlockPos ou = eauProche(n, p);
            Cow v = EntityType.COW.create(n);
            if (v != null) {
                // A cow placed in water gets no AI, so it cannot swim away. Without a water cell,
                // the cow is spawned normally 2 blocks east on the bank, with its AI on.
                if (ou != null) {
                    v.moveTo(ou.getX() + 0.5, ou.getY(), ou.getZ() + 0.5, 0, 0);
                    v.setNoAi(true);
                } else {
                    v.moveTo(p.getX() + 2.5, p.getY(), p.getZ() + 0.5, 0, 0);
                    v.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                            net.minecraft.world.entity.MobSpawnType.COMMAND, null);
                }
                v.setPersistenceRequired();
                n.addFreshEntity(v);
                // The watch lasts 300 ticks (15 s). It records the cow's starting health, against
                // which suivre measures the damage.
                SUIVIS.add(new Suivi(n, s, v, n.getGameTime() + 300, chunks, v.getHealth(), new boolean[]{false}));
                detail += " ; essai vache en cours (15 s max, vache "
                        + (ou != null ? "dans l'eau" : "sur la rive") + ")";
            }
        } else {
            // With no guardian there is no watch to release the pond chunks later, so they are
            // released here at once.
            chunks.forEach(c -> forcerChunk(n, (int) c[0], (int) c[1], false));
        }

        // Each sub-test appends its own summary to detail and its own problems to err before the
        // single report below.
        detail += carapince(n, e, err);

        detail += sylvemousse(n, e, err);

        // Carapince mobile a 13,5 s, rubanelle a 1 s
        APRES.add(new Object[]{n, n.getGameTime() + 270,
                (Runnable) (() -> carapinceMobile(n, e))});
        // Two later tests hang off this phase: the moving-cow carapince after 270 ticks and the
        // rubanelle after 20. The rubanelle test starts the rest of the chain.
        APRES.add(new Object[]{n, n.getGameTime() + 20,
                (Runnable) (() -> rubanelle(n, e))});

        // The report sent here covers the loot tables, the guardians and the immediate checks of
        // the carapince and sylvemousse setups; the timed results reach only the log.
        fin(source, err, detail);
    }

    /**
     * Returns the water cell nearest to p within a horizontal ring of radius 1 to 4 and one block
     * up or down, scored as horizontal distance plus vertical offset. Returns null when no cell
     * qualifies.
     */
    private static BlockPos eauProche(ServerLevel n, BlockPos p) {
        BlockPos best = null;
        double d = 1e9;
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                double h = Math.sqrt(dx * dx + dz * dz);
                // Rejecting h below 1 leaves out p's own column, and rejecting h above 4 cuts off
                // the corners of the 9 by 9 square; for example, dx = dz = 3 gives 4.24.
                if (h < 1 || h > 4) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos b = p.offset(dx, dy, dz);
                    // A cell qualifies only if it holds water and neither it nor the block above
                    // has a collision shape, which leaves room for a cow. Ties keep the cell found
                    // first, because the comparison is strict.
                    if (n.getFluidState(b).is(FluidTags.WATER)
                            && n.getBlockState(b).getCollisionShape(n, b).isEmpty()
                            && n.getBlockState(b.above()).getCollisionShape(n, b.above()).isEmpty()
                            && h + Math.abs(dy) < d) {
                        d = h + Math.abs(dy);
                        best = b;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Equipement tire de la faune : recettes presentes, puis l'effet de chaque piece.
     */
    private static void equipement(ServerLevel n, BlockPos c0) {
        // Tests the fauna-based gear on a flat slab near c0: twelve recipes, then the felt boots,
        // the balm, the harness, the thorns, the cranepine sword and the sucorail set. Most
        // effects are measured at once. The harness armour, the full-carapace thorns and the
        // sucorail attributes are read in a task 25 ticks later, which also writes the single log
        // line and releases the chunks forced here.
        int fx = c0.getX(), fz = c0.getZ();
        forcer(n, fx, fz, true);
        // y0 is the first free height under a point 24 blocks above c0, so the slab sits on the
        // local ground.
        int y0 = dessus(n, fx, c0.getY() + 24, fz);
        dalle(n, fx, y0, fz, 6);
        List<String> ko = new ArrayList<>();

        // Recettes : presence au gestionnaire de recettes
        String[] rec = {"hole_baume_ventouse", "hole_bottes_feutrees", "hole_harnais_sylvemousse",
                "hole_estoc_cranepine", "hole_casque_carapince", "hole_plastron_carapince",
                "hole_jambieres_carapince", "hole_bottes_carapince",
                "hole_casque_sucorail", "hole_plastron_sucorail",
                "hole_jambieres_sucorail", "hole_bottes_sucorail"};
        int recettes = 0;
        for (String r : rec) {
            if (n.getRecipeManager().byKey(HoleMod.id("hole/" + r)).isPresent()) recettes++;
            else ko.add("recette " + r);
        }

        // Every creature is created before any is added. If one cannot be created, the forced
        // chunks are released and the test ends without a log line.
        var vi = net.minecraft.world.entity.EntityType.VINDICATOR.create(n);
        var vb = EntityType.COW.create(n);
        var va = EntityType.COW.create(n);
        var vs = EntityType.COW.create(n);
        var ve = EntityType.COW.create(n);
        var cav = EntityType.COW.create(n);
        var ag = net.minecraft.world.entity.EntityType.VINDICATOR.create(n);
        var sy = FaunePlaine.SYLVEMOUSSE.get().create(n);
        var ch = net.minecraft.world.entity.EntityType.HORSE.create(n);
        if (vi == null || vb == null || va == null || vs == null || ve == null
                || cav == null || ag == null || sy == null || ch == null) {
            forcer(n, fx, fz, false);
            return;
        }

        // Bottes feutrees : rayon de bruit en marche au moins divise par deux,
        // les bottes de carapince n'y changent rien
        vi.moveTo(fx + 0.5, y0, fz + 0.5, 0, 0);
        vi.setOnGround(true);
        // rayonBruit is read three times on the same grounded vindicator at walking speed 0.2,
        // changing only the boots: bare, felt and carapince. The felt reading must be below half
        // the bare one (say 6 against 16), and the carapince reading must equal the bare one
        // exactly.
        double nu = Cranepine.rayonBruit(vi, 0.2);
        vi.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new ItemStack(EquipementS3.BOTTES_FEUTREES.get()));
        double feutre = Cranepine.rayonBruit(vi, 0.2);
        vi.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
                new ItemStack(EquipementS3.BOTTES_CARAPINCE.get()));
        double crabe = Cranepine.rayonBruit(vi, 0.2);
        if (!(feutre < nu * 0.5) || crabe != nu) ko.add("bottes feutrees");

        // Baume : le saignement leve, la coagulation posee, la fiole rendue
        vb.moveTo(fx - 4.5, y0, fz - 4.5, 0, 0);
        vb.setNoAi(true);
        n.addFreshEntity(vb);
        // The cow is given 600 ticks of bleeding, then soigner must remove it and add coagulation.
        // Separately, finishing a balm with a fake player must hand back a glass bottle.
        vb.addEffect(new net.minecraft.world.effect.MobEffectInstance(Strate3.SAIGNEMENT, 600, 0));
        boolean saignait = vb.hasEffect(Strate3.SAIGNEMENT);
        EquipementS3.soigner(vb);
        var fp = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(n);
        ItemStack fiole = EquipementS3.BAUME_VENTOUSE.get().finishUsingItem(
                new ItemStack(EquipementS3.BAUME_VENTOUSE.get()), n, fp);
        boolean baume = saignait && !vb.hasEffect(Strate3.SAIGNEMENT)
                && vb.hasEffect(Strate3.COAGULATION)
                && fiole.is(net.minecraft.world.item.Items.GLASS_BOTTLE);
        if (!baume) ko.add("baume");

        // Harnais : accepte par la sylvemousse, refuse par le cheval, +6 d'armure
        ItemStack harnais = new ItemStack(EquipementS3.HARNAIS_SYLVEMOUSSE.get());
        // The horse is used only for the refusal check and is never added to the level.
        boolean cheval = ch.isBodyArmorItem(harnais);
        sy.moveTo(fx + 3.5, y0, fz + 3.5, 0, 0);
        sy.setNoAi(true);
        sy.setPersistenceRequired();
        n.addFreshEntity(sy);
        // armure0 is read before the harness is put on. The later check wants at least 6 more
        // armour, with 0.01 of slack for floating-point sums.
        double armure0 = sy.getAttributeValue(Attributes.ARMOR);
        boolean accepte = sy.isBodyArmorItem(harnais);
        sy.setItemSlot(net.minecraft.world.entity.EquipmentSlot.BODY, harnais);
        cav.moveTo(sy.getX(), sy.getY(), sy.getZ(), 0, 0);
        cav.setNoAi(true);
        n.addFreshEntity(cav);
        // The second argument forces the ride, so the cow mounts the sylvemousse regardless of the
        // usual mounting checks.
        cav.startRiding(sy, true);
        // Le cavalier refuse le poison venu de sa monture, pas celui d'une autre source
        boolean protege = !cav.addEffect(
                new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 100, 0), sy);
        boolean autre = cav.addEffect(
                new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 100, 0), null);

        // Epines : le plastron seul blesse l'agresseur sans poison, le jeu complet
        // de carapince l'empoisonne
        va.moveTo(fx - 4.5, y0, fz + 4.5, 0, 0);
        va.setNoAi(true);
        n.addFreshEntity(va);
        ag.moveTo(fx - 3.0, y0, fz + 4.5, 0, 0);
        ag.setNoAi(true);
        n.addFreshEntity(ag);
        va.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                new ItemStack(EquipementS3.PLASTRON_CARAPINCE.get()));
        // The first hit lands with only the carapince chestplate worn, and the attacker must lose
        // at least 1.49 health and stay unpoisoned. The full set is equipped 3 ticks later, and a
        // second hit at tick 25 must both hurt and poison it.
        float pvAg = ag.getHealth();
        va.hurt(n.damageSources().mobAttack(ag), 2.0f);
        float apres1 = ag.getHealth();
        boolean poison1 = ag.hasEffect(MobEffects.POISON);

        // L'estoc empoisonne sa cible
        ve.moveTo(fx + 4.5, y0, fz - 4.5, 0, 0);
        ve.setNoAi(true);
        n.addFreshEntity(ve);
        ItemStack estoc = new ItemStack(EquipementS3.ESTOC_CRANEPINE.get());
        // Calls the sword's on-hit hook directly, with ve as the target and ag as the wielder,
        // rather than staging an attack.
        EquipementS3.ESTOC_CRANEPINE.get().hurtEnemy(estoc, ve, ag);
        boolean venin = ve.hasEffect(MobEffects.POISON);

        vs.moveTo(fx + 4.5, y0, fz + 0.5, 0, 0);
        vs.setNoAi(true);
        n.addFreshEntity(vs);
        // These are the baselines before the full sucorail set. The later check wants the swim
        // speed up by more than 0.35 and the oxygen bonus up by at least 1.
        double nage0 = vs.getAttributeValue(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
        double souffle0 = vs.getAttributeValue(Attributes.OXYGEN_BONUS);
        var fentes = new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET};
        // Jeu complet de sucorail : nage et souffle
        for (int k = 0; k < 4; k++) {
            // Piece k of jeuSucorail goes into slot fentes[k], so the set's order must follow
            // head, chest, legs and feet.
            vs.setItemSlot(fentes[k], new ItemStack(EquipementS3.jeuSucorail().get(k).get()));
        }
        // A final copy of the recipe count, because the lambda below cannot capture the counter
        // that the loop mutated.
        final int nbRec = recettes;
        // Equipping the whole carapace set is deferred by 3 ticks, so it falls between the two
        // thorn hits.
        APRES.add(new Object[]{n, n.getGameTime() + 3, (Runnable) () -> {
            for (int j = 0; j < 4; j++) {
                va.setItemSlot(fentes[j],
                        new ItemStack(EquipementS3.jeuCarapince().get(j).get()));
            }
        }});

        APRES.add(new Object[]{n, n.getGameTime() + 25, (Runnable) () -> {
            float avant2 = ag.getHealth();
            va.hurt(n.damageSources().mobAttack(ag), 2.0f);
            boolean poison2 = ag.hasEffect(MobEffects.POISON);
            double armure1 = sy.getAttributeValue(Attributes.ARMOR);
            double nage1 = vs.getAttributeValue(
                    net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
            double souffle1 = vs.getAttributeValue(Attributes.OXYGEN_BONUS);

            // The harness passes only if the sylvemousse accepts it, the horse refuses it,
            // harnachee reports true, the armour rose by 6, and the rider's poison checks both
            // held.
            boolean harn = accepte && !cheval && sy.harnachee()
                    && armure1 >= armure0 + 6.0 - 0.01 && protege && autre;
            // The thorns pass only if the first hit cost at least 1.49 without poison and the
            // second hit, with the full set, both hurt and poisoned the attacker.
            boolean epines = (pvAg - apres1) >= 1.49
                    && !poison1 && avant2 > ag.getHealth() && poison2;
            boolean nage = (nage1 > nage0 + 0.35) && souffle1 >= souffle0 + 1.0;
            if (!harn) ko.add("harnais");
            if (!epines) ko.add("epines");
            if (!nage) ko.add("peaux de sucorail");
            if (!venin) ko.add("estoc");
            HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                    "[Hole] strate 3 faune suivi equipement : %s ; recettes %d/%d ; " +
                    "ouie en marche %.1f -> %.1f bloc(s) en bottes feutrees (%.1f en carapace) ; " +
                    "baume : saignement leve %s, coagulation, fiole rendue ; " +
                    "harnais : sylvemousse %s, cheval %s, armure %.0f -> %.0f, " +
                    "cavalier epargne par sa monture %s (poison d'autre source %s) ; " +
                    "epines : agresseur %.1f -> %.1f PV (plastron seul, poison %s) puis %.1f -> %.1f (jeu complet, poison %s) ; " +
                    "sucorail : nage %.2f -> %.2f, souffle %.0f -> %.0f ; " +
                    "estoc : venin %s%s",
                    ko.isEmpty() ? "OK" : "ECHEC", nbRec, rec.length,
                    nu, feutre, crabe, baume, accepte, cheval, armure0, armure1,
                    protege, autre, pvAg, apres1, poison1, avant2, ag.getHealth(), poison2,
                    nage0, nage1, souffle0, souffle1, venin,
                    ko.isEmpty() ? "" : " ; en defaut : " + String.join(", ", ko)));
            // The test creatures are discarded here, and the chunks forced for the site are
            // released last.
            for (var x : new net.minecraft.world.entity.Entity[]{vb, va, vs, ve, cav, ag, sy}) {
                x.discard();
            }
            forcer(n, fx, fz, false);
        }});
    }

    /**
     * Spawns a carapince on dry bank ground beside the pond and a motionless cow 2 blocks south of
     * it, then starts a watch of 160 ticks (8 s). Returns text for the report, or an empty string
     * after adding the reason to err.
     */
    private static String carapince(ServerLevel n, int[] e, List<String> err) {
        BlockPos p = Carapince.surRive(n, e[0], e[1]);
        if (p == null) {
            err.add("pas de rive seche autour de l'etang");
            return "";
        }
        Carapince c = FaunePlaine.CARAPINCE.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (c == null || v == null) {
            err.add("carapince non creee");
            return "";
        }
        c.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
        c.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        c.setPersistenceRequired();
        n.addFreshEntity(c);
        // Elle doit apparaitre repliee
        if (c.deployee()) err.add("carapince deployee a l'apparition");
        // A portee de fouet d'une vache posee a terre
        v.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 2.5, 0, 0);
        v.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        v.setPersistenceRequired();
        // The cow has no AI, so it stays within whip reach for the whole watch.
        v.setNoAi(true);
        n.addFreshEntity(v);

        // The deployment flag starts false and is latched by suivre. The cow's health is taken
        // after it was added, as the reference for damage.
        SUIVIS_C.add(new SuiviCarapince(n, c, v, n.getGameTime() + 160, v.getHealth(),
                new boolean[]{false}));
        return String.format(java.util.Locale.ROOT,
                " ; carapince sur la rive %d %d %d, essai vache en cours (8 s)",
                p.getX(), p.getY(), p.getZ());
    }

    /** Nombre de demandes de forcage en cours par chunk. */
    private static final java.util.Map<Long, Integer> FORCES = new java.util.HashMap<>();

    /**
     * Keeps a count of requests per chunk key. Forcing adds one, releasing subtracts one, and the
     * chunk stays forced while the count is positive. If two tests force the same chunk the count
     * is 2, so the first release only lowers it to 1. A release with no pending request brings the
     * count to 0 or below, which unforces the chunk and removes the key.
     */
    private static void forcerChunk(ServerLevel n, int cx, int cz, boolean f) {
        long k = net.minecraft.world.level.ChunkPos.asLong(cx, cz);
        int c = FORCES.getOrDefault(k, 0) + (f ? 1 : -1);
        if (c <= 0) {
            FORCES.remove(k);
            n.setChunkForced(cx, cz, false);
        } else {
            FORCES.put(k, c);
            n.setChunkForced(cx, cz, true);
        }
    }

    /** Chunks forces (ou relaches) a 24 blocs autour d'un point. */
    private static void forcer(ServerLevel n, int x, int z, boolean f) {
        // For x = 100 the range runs from 76 >> 4 to 124 >> 4, chunks 4 to 7, so 16 chunks are
        // forced in all. Callers must pass the same point with f set to false to undo it.
        for (int cx = (x - 24) >> 4; cx <= (x + 24) >> 4; cx++) {
            for (int cz = (z - 24) >> 4; cz <= (z + 24) >> 4; cz++) {
                forcerChunk(n, cx, cz, f);
            }
        }
    }

    /**
     * Builds a fresh carapince on the bank with a free cow 3 blocks east. suivre then drives the
     * cow away from the carapince, so the carapince has to move to keep whipping it. The chunks
     * are forced around the bank point and released by suivre from the recorded start position.
     */
    private static void carapinceMobile(ServerLevel n, int[] e) {
        BlockPos p = Carapince.surRive(n, e[0], e[1]);
        Carapince c = FaunePlaine.CARAPINCE.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (p == null || c == null || v == null) {
            HoleMod.LOGGER.info("[Hole] strate 3 faune suivi carapince mobile : ECHEC (pas de rive)");
            return;
        }
        forcer(n, p.getX(), p.getZ(), true);
        c.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
        c.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        c.setPersistenceRequired();
        n.addFreshEntity(c);
        // Vache libre a trois blocs
        v.moveTo(p.getX() + 3.5, p.getY(), p.getZ() + 0.5, 0, 0);
        v.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        v.setPersistenceRequired();
        n.addFreshEntity(v);
        // The watch lasts 240 ticks (12 s). depart is the carapince's spawn position and is used
        // both for the distance checks and for releasing the chunks.
        SUIVIS_M.add(new SuiviMobile(n, c, v, n.getGameTime() + 240,
                c.position(), v.getHealth(), new double[]{0, 0}));
        HoleMod.LOGGER.info("[Hole] strate 3 faune : carapince mobile en {} {} {}, vache libre a 3 blocs (12 s)",
                p.getX(), p.getY(), p.getZ());
    }

    // Sylvemousse en foret seche proche de l'etang : monture, soin par la mousse, riposte.
    private static String sylvemousse(ServerLevel n, int[] e, List<String> err) {
        // Searches rings around the pond for a dry forest column, with radius 8 to 160 in steps of
        // 8 and 16 directions per ring, 22.5 degrees apart. The first match wins, so nearer rings
        // are preferred.
        TerrainStrate3 t = TerrainStrate3.actuel();
        BlockPos p = null;
        for (int r = 8; r <= 160 && p == null; r += 8) {
            for (int k = 0; k < 16 && p == null; k++) {
                double a = k * Math.PI / 8;
                int x = e[0] + (int) Math.round(Math.cos(a) * r);
                int z = e[1] + (int) Math.round(Math.sin(a) * r);
                TerrainStrate3.Colonne c = t.colonne(x, z);
                // Water and bank columns, and any zone other than forest or open wood, are skipped
                // using terrain data before any block is read.
                if (c.eau || c.rive) continue;
                if (c.zone != TerrainStrate3.Zone.FORET
                        && c.zone != TerrainStrate3.Zone.BOIS_CLAIR) continue;
                // The chunk is loaded before its blocks are read. The scan then goes down from y
                // 140 to 21 and keeps the highest solid ground that is neither leaves nor a log
                // and has three air blocks above it, so the creature stands on the floor rather
                // than on a canopy.
                n.getChunk(x >> 4, z >> 4);
                for (int y = 140; y > 20 && p == null; y--) {
                    BlockPos q = new BlockPos(x, y, z);
                    net.minecraft.world.level.block.state.BlockState b = n.getBlockState(q.below());
                    if (b.isSolid() && !b.is(net.minecraft.tags.BlockTags.LEAVES)
                            && !b.is(net.minecraft.tags.BlockTags.LOGS)
                            && n.getBlockState(q).isAir() && n.getBlockState(q.above()).isAir()
                            && n.getBlockState(q.above(2)).isAir()) {
                        p = q;
                    }
                }
            }
        }
        if (p == null) {
            err.add("pas de foret seche autour de l'etang");
            return "";
        }
        // Les chunks autour du point trouve
        List<long[]> chunks = new ArrayList<>();
        // Forces the chunks within 16 blocks of the spot, two or three per axis; p.x = 100 gives
        // chunks 5 to 7.
        for (int cx = (p.getX() - 16) >> 4; cx <= (p.getX() + 16) >> 4; cx++) {
            for (int cz = (p.getZ() - 16) >> 4; cz <= (p.getZ() + 16) >> 4; cz++) {
                forcerChunk(n, cx, cz, true);
                chunks.add(new long[]{cx, cz});
            }
        }

        var s = FaunePlaine.SYLVEMOUSSE.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (s == null || v == null) {
            err.add("sylvemousse non creee");
            return "";
        }
        s.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
        s.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        s.setPersistenceRequired();
        n.addFreshEntity(s);

        // Apprivoisee et sellee : la selle doit porter le cavalier a la bonne hauteur
        s.setTamed(true);
        // The saddle is fitted with no sound source. A fake player one block away is then used
        // only to ask where a rider would sit, which must be 1.4 to 2.3 blocks above the
        // creature's feet.
        s.equipSaddle(new ItemStack(net.minecraft.world.item.Items.SADDLE), null);
        var fp = net.neoforged.neoforge.common.util.FakePlayerFactory.getMinecraft(n);
        fp.moveTo(s.getX() + 1.0, s.getY(), s.getZ(), 0, 0);
        double selle = s.getPassengerRidingPosition(fp).y - s.getY();
        if (!s.isSaddled() || !s.isTamed() || selle < 1.4 || selle > 2.3) {
            err.add(String.format(java.util.Locale.ROOT,
                    "monture : sellee %s apprivoisee %s selle %.2f",
                    s.isSaddled(), s.isTamed(), selle));
        }
        // Soin par la mousse : un bloc mange
        s.setHealth(20.0f);
        // Health is fixed at 20 first, so the gain is measured from a known value. Feeding a stack
        // of 2 moss blocks must heal the creature and consume exactly one block.
        ItemStack mousse = new ItemStack(net.minecraft.world.item.Items.MOSS_BLOCK, 2);
        s.fedFood(fp, mousse);
        float soin = s.getHealth() - 20.0f;
        if (soin <= 0 || mousse.getCount() != 1) err.add("mousse non mangee");

        // Riposte : frappee, elle empoisonne l'agresseur et lache un nuage
        v.moveTo(p.getX() + 2.5, p.getY(), p.getZ() + 0.5, 0, 0);
        v.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        v.setPersistenceRequired();
        v.setNoAi(true);
        n.addFreshEntity(v);
        // The strike comes from the cow as attacker. Right after it, the cow must be poisoned, an
        // area-effect cloud must exist within 3 blocks of the sylvemousse, and the ripostes
        // counter must read exactly 1.
        s.hurt(n.damageSources().mobAttack(v), 2.0f);
        boolean poison = v.hasEffect(MobEffects.POISON);
        int nuages = n.getEntitiesOfClass(net.minecraft.world.entity.AreaEffectCloud.class,
                s.getBoundingBox().inflate(3.0)).size();
        if (!poison || nuages == 0 || s.ripostes != 1) {
            err.add("riposte : poison " + poison + ", nuages " + nuages + ", ripostes "
                    + s.ripostes);
        }

        // m summarises the immediate checks and is kept in the watch for the final log line.
        String m = String.format(java.util.Locale.ROOT,
                "apprivoisee, sellee (selle a %.2f), mousse +%.0f PV, riposte poison+%d nuage",
                selle, soin, nuages);
        // Suivi 6 s : l'agresseur perd des PV, la sylvemousse reste saine et sur place
        SUIVIS_S.add(new SuiviSylvemousse(n, s, v, n.getGameTime() + 120, s.position(),
                v.getHealth(), chunks, m));
        // The report also names the ground block under the spot and the terrain zone of its
        // column.
        return String.format(java.util.Locale.ROOT,
                " ; sylvemousse en foret %d %d %d (%s, zone %s) : %s, suivi 6 s",
                p.getX(), p.getY(), p.getZ(), n.getBlockState(p.below()).getBlock().getName().getString(),
                t.colonne(p.getX(), p.getZ()).zone, m);
    }

    /**
     * Rubanelle : dans une prairie plate, saisit une vache a sept blocs et la lache de haut.
     */
    private static void rubanelle(ServerLevel n, int[] e) {
        // Searches rings from radius 24 to 200 in steps of 8 for a flat, open patch outside forest
        // and open wood. The angles are offset by 0.2 rad from those of the sylvemousse search.
        TerrainStrate3 t = TerrainStrate3.actuel();
        BlockPos p = null;
        // Premiere prairie plate a decouvert, en anneaux autour de l'etang
        for (int r = 24; r <= 200 && p == null; r += 8) {
            for (int k = 0; k < 16 && p == null; k++) {
                double a = k * Math.PI / 8 + 0.2;
                int x = e[0] + (int) Math.round(Math.cos(a) * r);
                int z = e[1] + (int) Math.round(Math.sin(a) * r);
                TerrainStrate3.Colonne c = t.colonne(x, z);
                if (c.eau || c.rive) continue;
                if (c.zone == TerrainStrate3.Zone.FORET
                        || c.zone == TerrainStrate3.Zone.BOIS_CLAIR) continue;
                // Both the spot's chunk and the chunk 8 blocks east are loaded, since the flatness
                // band and the cow extend east.
                n.getChunk(x >> 4, z >> 4);
                n.getChunk((x + 8) >> 4, z >> 4);
                // Balaye assez haut pour passer le houppier d'un grand arbre
                int y0 = c.sol + 24;
                // h is the first free height under sol + 24. A spot is kept only if h is above sol
                // - 3 and the block just below h holds no fluid.
                int h = dessus(n, x, y0, z);
                boolean plat = h > c.sol - 3
                        && n.getFluidState(new BlockPos(x, h - 1, z)).isEmpty();
                // Sol plat sur une bande de 10 x 3 blocs vers la vache
                for (int dx = -1; dx <= 8 && plat; dx++) {
                    for (int dz = -1; dz <= 1 && plat; dz++) {
                        // The band runs 10 blocks east and 3 blocks wide. The first three columns
                        // (dx from -1 to 1) must match h exactly, while the rest may differ by one
                        // block; a column at h + 1 passes at dx = 5 but fails at dx = 0.
                        plat = Math.abs(dessus(n, x + dx, y0, z + dz) - h) <= (dx <= 1 ? 0 : 1);
                    }
                }
                if (plat) {
                    p = new BlockPos(x, h, z);
                }
            }
        }
        if (p == null) {
            HoleMod.LOGGER.info("[Hole] strate 3 faune suivi rubanelle : ECHEC (pas de prairie a decouvert)");
            return;
        }
        // These chunks stay forced through the chained tests at the same point dep (vitesse,
        // cranepine and arpenteur), which release them at their end or on their early exits.
        forcer(n, p.getX(), p.getZ(), true);
        var r = FaunePlaine.RUBANELLE.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (r == null || v == null) {
            HoleMod.LOGGER.info("[Hole] strate 3 faune suivi rubanelle : ECHEC (non creee)");
            return;
        }
        r.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, 0, 0);
        r.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        r.setPersistenceRequired();
        n.addFreshEntity(r);

        v.moveTo(p.getX() + 7.5, p.getY(), p.getZ() + 0.5, 0, 0);
        v.finalizeSpawn(n, n.getCurrentDifficultyAt(p),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        v.setPersistenceRequired();
        n.addFreshEntity(v);

        float pv0 = v.getHealth();
        // posee records whether the rubanelle starts in state 0, as the check requires. attaquer
        // then starts the attack on the cow 7 blocks east.
        boolean posee = r.etat() == 0;
        r.attaquer(v);

        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[Hole] strate 3 faune : rubanelle en prairie %d %d %d (zone %s), vache a 7 blocs, attaque lancee",
                p.getX(), p.getY(), p.getZ(), t.colonne(p.getX(), p.getZ()).zone));
        // st : [saisie, repli saisir, hauteur max de la vache]
        final double[] st = new double[3];
        // The watch lasts 600 ticks (30 s) and is polled every 2 ticks. It reschedules itself
        // through the suivi holder, which lets the lambda refer to itself.
        final long fin = n.getGameTime() + 600;
        final BlockPos dep = p;
        final Runnable[] suivi = new Runnable[1];
        suivi[0] = () -> {
                    // A natural seize is counted when the rubanelle is in state 3 with the cow
                    // riding it. st[2] keeps the cow's greatest height above the start.
                    if (r.etat() == 3 && v.getVehicle() == r) st[0] = 1;
                    if (v.isAlive()) {
                        st[2] = Math.max(st[2], v.getY() - dep.getY());
                    }
                    // fin - 400 falls 200 ticks after the start. If there has been no seize by
                    // then, saisir is forced so the rest of the sequence can be watched, but
                    // setting st[1] to 1 marks the result as a failure.
                    long g = n.getGameTime();
                    // Sans saisie au bout de 10 s, on la force
                    if (st[0] == 0 && st[1] == 0 && g > fin - 400 && v.isAlive()) {
                        st[1] = 1;
                        r.saisir(v);
                    }
                    // The drop is recognised by derniereProie pointing at the cow. The test ends
                    // once the dropped cow has died or landed, or at the 600-tick limit.
                    boolean lachee = r.derniereProie == v;
                    boolean fini = (lachee && (!v.isAlive() || v.onGround()))
                            || g >= fin;
                    if (fini) {
                        float pv = v.isAlive() ? v.getHealth() : 0.0f;
                        // Success needs state 0 at spawn, a natural seize, a drop from at least 10
                        // blocks and the cow losing more than 4 health; a dead cow counts as 0
                        // health.
                        boolean ok = posee && st[0] == 1 && st[1] == 0 && lachee
                                && r.hauteurLacher >= 10.0 && pv < pv0 - 4;
                        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                                "[Hole] strate 3 faune suivi rubanelle : %s ; posee a l'apparition %s, " +
                                "saisie %s%s, lachee %s a %.1f blocs du sol (vache montee jusqu'a %.1f), " +
                                "vache %.1f -> %.1f PV%s, rubanelle %.1f PV (dernier coup %s), %.1f s",
                                ok ? "OK" : "ECHEC", posee, st[0] == 1, st[1] == 1 ? " (repli saisir)" : "",
                                lachee, r.hauteurLacher, st[2], pv0, pv,
                                v.isAlive() ? "" : " (tuee par la chute)", r.getHealth(),
                                r.getLastDamageSource() == null ? "-" : r.getLastDamageSource().getMsgId(),
                                (600 - (fin - g)) / 20.0));
                        // The site dep stays forced and is handed on to vitesse.
                        v.discard();
                        r.discard();
                        vitesse(n, dep);
                        return;
                    }
                    APRES.add(new Object[]{n, g + 2, suivi[0]});
                };
        APRES.add(new Object[]{n, n.getGameTime() + 1, suivi[0]});
    }

    /** Vitesse de croisiere : 0,7 bloc/tic minimum et 1,8 fois celle d'un phantom. */
    private static void vitesse(ServerLevel n, BlockPos dep) {
        // Spawns a second rubanelle 14 blocks above dep and a phantom 16 blocks above and 6 blocks
        // south, then compares their mean movement per tick over 120 ticks. If either cannot be
        // created, the chunks forced around dep are released and the chain stops.
        var r = FaunePlaine.RUBANELLE.get().create(n);
        Phantom ph = EntityType.PHANTOM.create(n);
        if (r == null || ph == null) {
            forcer(n, dep.getX(), dep.getZ(), false);
            return;
        }
        r.moveTo(dep.getX() + 0.5, dep.getY() + 14, dep.getZ() + 0.5, 0, 0);
        r.setPersistenceRequired();
        n.addFreshEntity(r);
        ph.moveTo(dep.getX() + 0.5, dep.getY() + 16, dep.getZ() + 6.5, 0, 0);
        ph.finalizeSpawn(n, n.getCurrentDifficultyAt(dep),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        // Le phantom ne doit pas bruler au jour pendant la mesure
        ph.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.FIRE_RESISTANCE,
                400, 0, false, false));
        ph.setPersistenceRequired();
        n.addFreshEntity(ph);

        // m holds the sum of the rubanelle's steps, their count, the sum of the phantom's steps,
        // their count, and the rubanelle's largest step. der keeps the previous tick's positions.
        final double[] m = new double[5];
        final Vec3[] der = new Vec3[]{r.position(), ph.position()};
        final long t0Vol = n.getGameTime();
        // Axe horizontal degage sur 26 blocs de part et d'autre
        double r0y = r.getY();
        Vec3 axe = null;
        // Tries 16 horizontal directions over a half turn, k times pi/16, since a line runs both
        // ways. The first direction where the rubanelle's box, grown by 1, is free of collisions
        // at every offset from -26 to 26 blocks becomes the axis. If none is free, the x axis is
        // used and ligne reports false.
        for (int k = 0; k < 16 && axe == null; k++) {
            Vec3 u = new Vec3(Math.cos(k * Math.PI / 16), 0, Math.sin(k * Math.PI / 16));
            boolean libre = true;
            for (int d = -26; d <= 26 && libre; d++) {
                libre = n.noCollision(r, r.getBoundingBox().move(u.scale(d)).inflate(1, 1, 1));
            }
            if (libre) { axe = u; }
        }
        Vec3 u0 = axe == null ? new Vec3(1, 0, 0) : axe;
        final boolean ligne = axe != null;
        // cap[0] is the current waypoint and cap[1] only carries its sign. At the start cap[1].x
        // is -1, so the first waypoint is +20 along the axis. The sign then flips each time the
        // rubanelle comes within 7 blocks, giving back-and-forth legs between -20 and +20.
        final Vec3[] cap = new Vec3[]{r.position(), new Vec3(-1, 0, 0)};
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long g = n.getGameTime() - t0Vol;
                    // Aller-retour a 20 blocs de part et d'autre du centre, sur l'axe
                    if (r.isAlive() && (g == 0
                            || r.position().distanceToSqr(cap[0]) < 7.0 * 7.0)) {
                        cap[0] = new Vec3(dep.getX() + 0.5, r0y, dep.getZ() + 0.5)
                                .add(u0.scale(cap[1].x > 0 ? -20 : 20));
                        cap[1] = new Vec3(-Math.signum(cap[1].x), 0, 0);
                    }
                    // butEssai is given the waypoint again on every tick while the rubanelle
                    // lives.
                    if (r.isAlive()) r.butEssai(cap[0]);
                    // The first 20 ticks are not measured. A rubanelle step counts only when it is
                    // in state 1, shorter than 5 blocks and within 12 blocks of the centre along
                    // the axis, which leaves out turn-arounds and jumps. A phantom step only needs
                    // to be under 5 blocks.
                    if (g > 20) {
                        double dr = r.position().distanceTo(der[0]);
                        double dp = ph.position().distanceTo(der[1]);
                        // Seule la partie centrale de la ligne compte, hors demi-tours
                        double mil = Math.abs(r.position()
                                .subtract(dep.getX() + 0.5, r0y, dep.getZ() + 0.5).dot(u0));
                        if (r.isAlive() && r.etat() == 1 && dr < 5 && mil < 12) {
                            m[0] += dr; m[1]++;
                            m[4] = Math.max(m[4], dr);
                        }
                        if (ph.isAlive() && dp < 5) { m[2] += dp; m[3]++; }
                    }
                    der[0] = r.position(); der[1] = ph.position();
                    if (g < 120) {
                        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
                        return;
                    }
                    // A pass needs at least 20 counted ticks, a mean of at least 0.7 block per
                    // tick and at least 1.8 times the phantom's mean; 0.9 against 0.45 gives a
                    // ratio of 2.0 and passes.
                    double vr = m[1] > 0 ? m[0] / m[1] : 0, vp = m[3] > 0 ? m[2] / m[3] : 0;
                    boolean ok = m[1] >= 20 && vr >= 0.7 && vr >= 1.8 * vp;
                    HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                            "[Hole] strate 3 faune suivi rubanelle vitesse : %s ; ligne degagee %s ; " +
                            "croisiere %.2f bloc/tic (%.1f blocs/s, pointe %.2f, %d tics), " +
                            "phantom vanilla %.2f bloc/tic (%.1f blocs/s) : x%.1f",
                            ok ? "OK" : "ECHEC", ligne, vr, vr * 20, m[4], (int) m[1], vp, vp * 20,
                            vp > 0 ? vr / vp : 0));
                    r.discard();
                    ph.discard();
                    // dep remains forced for cranepine, which takes over its release.
                    cranepine(n, dep);
                };
        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
    }

    /** Cranepine : ouie, piquants tires sur une vache en mouvement, epines au contact. */
    private static void cranepine(ServerLevel n, BlockPos dep) {
        // Les autres essais, chacun sur son propre site
        frondelame(n, dep.offset(0, 0, 48));
        // Like the frondelame call above, each of these tests forces chunks around its own site,
        // offset by 48 to about 200 blocks from dep. They all run alongside the cranepine test
        // through APRES.
        pelotin(n, dep.offset(-64, 0, 64));
        cornelanterne(n, dep.offset(-128, 0, 64));
        floracaille(n, dep.offset(-64, 0, 128));
        oiseaux(n, dep.offset(64, 0, 192));
        equipement(n, dep.offset(128, 0, 128));

        Cranepine c = FaunePlaine.CRANEPINE.get().create(n);
        Cow v = EntityType.COW.create(n);
        Vindicator vi = net.minecraft.world.entity.EntityType.VINDICATOR.create(n);
        if (c == null || v == null || vi == null) {
            forcer(n, dep.getX(), dep.getZ(), false);
            return;
        }
        // Ouie : rayon de bruit immobile, accroupi, en marche, en course
        vi.moveTo(dep.getX() + 0.5, dep.getY(), dep.getZ() + 0.5, 0, 0);
        vi.setOnGround(true);
        // rayonBruit takes the entity's state and a speed. The test expects 0 when still, under 5
        // when crouched, over 10 when walking and more than that when sprinting.
        double immobile = Cranepine.rayonBruit(vi, 0.0);
        vi.setShiftKeyDown(true);
        double accroupi = Cranepine.rayonBruit(vi, 0.1);
        vi.setShiftKeyDown(false);
        double marche = Cranepine.rayonBruit(vi, 0.2);
        vi.setSprinting(true);
        double course = Cranepine.rayonBruit(vi, 0.3);
        vi.setSprinting(false);
        boolean ouie = immobile == 0 && accroupi < 5 && marche > 10 && course > marche;

        c.moveTo(dep.getX() + 0.5, dep.getY(), dep.getZ() + 0.5, 0, 0);
        c.finalizeSpawn(n, n.getCurrentDifficultyAt(dep),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        c.setPersistenceRequired();
        n.addFreshEntity(c);
        v.setNoAi(true);
        v.setPersistenceRequired();
        // The cow starts 10 blocks east and 9.5 blocks north of the cranepine. cibleEssai then
        // imposes it as the target.
        v.moveTo(dep.getX() + 10.5, dep.getY(), dep.getZ() - 9.5, 0, 0);
        n.addFreshEntity(v);

        // Vache en mouvement, imposee comme cible a la cranepine
        c.cibleEssai = v;
        // st holds the spine hits, whether the cow was poisoned, whether the cranepine was seen
        // bristled (state 3), and the cow's z offset from dep. The offset starts at -9.5 to match
        // the cow's spawn.
        final double[] st = new double[]{0, 0, 0, -9.5};
        final float[] pv = new float[]{v.getHealth()};
        final long t0 = n.getGameTime();
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long g = n.getGameTime() - t0;
                    if (v.isAlive()) {
                        // A hit is counted only when the cow's health dropped since the last tick
                        // and its last damage came directly from an EpineCranepine.
                        if (v.getHealth() < pv[0] && v.getLastDamageSource() != null
                                && v.getLastDamageSource().getDirectEntity()
                                        instanceof EpineCranepine) {
                            st[0]++;
                        }
                        pv[0] = v.getHealth();
                        if (v.hasEffect(MobEffects.POISON)) st[1] = 1;
                        // Va-et-vient le long de z, 0,12 bloc par tic
                        st[3] += (g / 166) % 2 == 0 ? 0.12 : -0.12;
                        // The offset moves 0.12 block per tick and switches direction every 166
                        // ticks, so from -9.5 it reaches about +10.3 before heading back. Each
                        // tick the cow is teleported onto the ground at that spot.
                        int x = dep.getX() + 10; int z = dep.getZ() + (int) Math.floor(st[3]);
                        v.teleportTo(x + 0.5, dessus(n, x, dep.getY() + 8, z),
                                dep.getZ() + st[3] + 0.5);
                        // Health is kept at 6 or more so the cow lives through all 300 ticks. pv
                        // is read again after the top-up, so the next tick compares against the
                        // restored value.
                        v.setHealth(Math.max(v.getHealth(), 6));
                        pv[0] = v.getHealth();
                    }
                    if (c.etat() == 3) { st[2] = 1; }
                    if (g < 300) {
                        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
                        return;
                    }
                    // After 300 ticks the forced target is cleared and the cow removed, before the
                    // contact test.
                    int tires = c.piquantsTires;
                    c.cibleEssai = null;
                    v.discard();

                    // Epines : un vindicateur frappe la cranepine au contact
                    vi.moveTo(c.getX() + 1.5, c.getY(), c.getZ(), 90, 0);
                    vi.finalizeSpawn(n, n.getCurrentDifficultyAt(dep),
                            net.minecraft.world.entity.MobSpawnType.COMMAND, null);
                    vi.setPersistenceRequired();
                    vi.setNoAi(true);
                    n.addFreshEntity(vi);
                    float pvVi = vi.getHealth();
                    vi.doHurtTarget(c);
                    float perte = pvVi - vi.getHealth();
                    boolean epines = perte >= 2.0f && vi.hasEffect(MobEffects.POISON);

                    boolean ok = ouie && st[2] == 1 && tires >= 4 && st[0] >= 2
                            && st[1] == 1 && epines;
                    HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                            "[Hole] strate 3 faune suivi cranepine : %s ; ouie immobile %.1f / accroupi %.1f / marche %.1f / course %.1f blocs ; " +
                            "vache en mouvement : herissee %s, %d piquants tires, %d touches (%.0f %%), poison %s ; " +
                            "epines au contact : agresseur -%.1f PV, poison %s",
                            ok ? "OK" : "ECHEC", immobile, accroupi, marche, course, st[2] == 1, tires,
                            (int) st[0], tires > 0 ? 100.0 * st[0] / tires : 0, st[1] == 1, perte,
                            vi.hasEffect(MobEffects.POISON)));
                    vi.discard();
                    c.discard();
                    // Spines still present within 40 blocks are removed before moving on.
                    n.getEntitiesOfClass(EpineCranepine.class, c.getBoundingBox().inflate(40))
                            .forEach(Entity::discard);

                    // arpenteur reuses dep, which is still forced.
                    arpenteur(n, dep);
                };
        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
    }

    /** Arpenteur : avance droit devant, broie un arbre, pietine une vache, ne prend pas de cible. */
    private static void arpenteur(ServerLevel n, BlockPos dep) {
        Arpenteur a = FaunePlaine.ARPENTEUR.get().create(n);
        Cow v = EntityType.COW.create(n);
        Vindicator vi = net.minecraft.world.entity.EntityType.VINDICATOR.create(n);
        if (a == null || v == null || vi == null) {
            forcer(n, dep.getX(), dep.getZ(), false);
            return;
        }
        // Arpenteur au cap -90, arbre puis vache sur sa route
        int z = dep.getZ();
        // Everything lies on the row z: the arpenteur 12 blocks west of dep, the tree 5 blocks
        // west and the cow 1 block west and 1 block further south. Yaw -90 faces east, so the tree
        // and then the cow lie ahead.
        int xa = dep.getX() - 12, xt = dep.getX() - 5, xv = dep.getX() - 1;
        int ya = dessus(n, xa, dep.getY() + 12, z);
        a.moveTo(xa + 0.5, ya, z + 0.5, -90, 0);
        a.finalizeSpawn(n, n.getCurrentDifficultyAt(dep),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        // capEssai fixes the heading at -90. The final check wants the yaw within 20 degrees of it
        // after wrapping.
        a.capEssai(-90.0f);
        n.addFreshEntity(a);
        // Un bouleau de cinq blocs coiffe de feuilles
        int yt = dessus(n, xt, dep.getY() + 12, z);
        java.util.List<BlockPos> arbre = new java.util.ArrayList<>();
        // Builds five birch logs topped by a 3 by 3 layer of persistent leaves, 14 blocks in all,
        // each recorded in arbre. Persistent leaves do not decay, so missing blocks cannot be put
        // down to decay.
        for (int y = 0; y < 5; y++) {
            BlockPos p = new BlockPos(xt, yt + y, z);
            n.setBlockAndUpdate(p, net.minecraft.world.level.block.Blocks.BIRCH_LOG
                    .defaultBlockState());
            arbre.add(p);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = new BlockPos(xt + dx, yt + 5, z + dz);
                n.setBlockAndUpdate(p, net.minecraft.world.level.block.Blocks.BIRCH_LEAVES
                        .defaultBlockState().setValue(
                                net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true));
                arbre.add(p);
            }
        }
        v.setNoAi(true);
        v.setPersistenceRequired();
        v.moveTo(xv + 0.5, dessus(n, xv, dep.getY() + 12, z), z + 1.5, 0, 0);
        n.addFreshEntity(v);

        final float pvVache = v.getHealth();
        final Vec3 a0 = a.position();
        // st[0] latches if a target is ever taken, st[1] is the health after the vindicator hit
        // and st[3] is whether that hit landed.
        final double[] st = new double[]{0, 0, 0, 0};   // cible prise, PV apres la frappe, -, frappe portee
        final Vec3[] apres = new Vec3[]{null};
        final long t0 = n.getGameTime();
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long g = n.getGameTime() - t0;
                    // Il ne doit jamais prendre de cible
                    if (a.getTarget() != null) st[0] = 1;
                    // At exactly tick 150 a vindicator appears 3 blocks west and 3 blocks south
                    // and strikes once. The position right after that hit is the origin for
                    // distApres, which must reach 6 blocks.
                    if (g == 150 && a.isAlive()) {
                        // A 7,5 s, un vindicateur le frappe
                        vi.moveTo(a.getX() - 3.0, a.getY(), a.getZ() + 3.0, 0, 0);
                        vi.finalizeSpawn(n, n.getCurrentDifficultyAt(dep),
                                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
                        vi.setNoAi(true);
                        vi.setPersistenceRequired();
                        n.addFreshEntity(vi);
                        st[3] = vi.doHurtTarget(a) ? 1 : 0;
                        st[1] = a.getHealth();
                        apres[0] = a.position();
                    }
                    if (g < 260) {
                        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
                        return;
                    }
                    // dist is the horizontal ground covered over 260 ticks; 15 blocks gives about
                    // 0.058 block per tick in the log.
                    double dist = Math.hypot(a.getX() - a0.x, a.getZ() - a0.z);
                    double distApres = apres[0] == null ? 0
                            : Math.hypot(a.getX() - apres[0].x, a.getZ() - apres[0].z);
                    int restants = 0;
                    for (BlockPos b : arbre) {
                        if (!n.getBlockState(b).isAir()) restants++;
                    }
                    // A pass needs the cow hurt or dead, at least one blow struck, all 14 tree
                    // blocks gone, at least 14 blocks ground up, no target ever taken, and a
                    // maximum health of 400.
                    boolean vache = !v.isAlive() || v.getHealth() < pvVache;
                    boolean ok = a.isAlive() && a.getMaxHealth() == 400.0f
                            && dist >= 15 && restants == 0 && a.blocsBroyes >= 14
                            && vache && a.coupsPortes >= 1 && st[0] == 0
                            && st[3] == 1 && st[1] < 400.0 && distApres >= 6
                            && a.getTarget() == null
                            && Math.abs(Mth.wrapDegrees(a.getYRot() + 90)) < 20;
                    HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                            "[Hole] strate 3 faune suivi arpenteur : %s ; PV max %.0f ; " +
                            "%.1f blocs en 13 s (%.3f bloc/tic), cap %.0f ; " +
                            "arbre : %d blocs broyes, %d restants ; " +
                            "vache pietinee %s (%d coups) ; " +
                            "frappe par un vindicateur (PV %.0f) : cible %s, encore %.1f blocs parcourus",
                            ok ? "OK" : "ECHEC", a.getMaxHealth(), dist, dist / 260.0, a.getYRot(),
                            a.blocsBroyes, restants, vache, a.coupsPortes, st[1],
                            st[0] == 1 ? "prise" : "aucune", distApres));
                    vi.discard();
                    v.discard();
                    a.discard();
                    // This is the final release of the chunks forced around dep by rubanelle.
                    forcer(n, dep.getX(), dep.getZ(), false);
                };
        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
    }

    /** Frondelame : essaim perche sur les fleurs, qui s'envole sur une vache puis se repose. */
    private static void frondelame(ServerLevel n, BlockPos c0) {
        int fx = c0.getX(), fz = c0.getZ();
        forcer(n, fx, fz, true);
        int y0 = dessus(n, fx, c0.getY() + 24, fz);

        // Dalle d'herbe fleurie a 30 %
        var fl = new net.minecraft.world.level.block.state.BlockState[]{
                Strate3.CLOCHELUNE.get().defaultBlockState(),
                Strate3.ROSACE.get().defaultBlockState(),
                Strate3.ETOILETTE.get().defaultBlockState()};
        // The fixed seed 7 gives the same flower layout on every run, with about 30 percent of the
        // 121 cells holding one of three flowers, counted in nf. Flag 2 on setBlock sends the
        // change to clients without neighbour updates.
        var r = RandomSource.create(7L);
        int nf = 0;
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                BlockPos b = new BlockPos(fx + dx, y0 - 1, fz + dz);
                n.setBlock(b.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                n.setBlock(b, Strate3.HERBE.get().defaultBlockState(), 2);
                for (int y = 1; y <= 5; y++) {
                    n.setBlock(b.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
                if (r.nextFloat() < 0.30f) {
                    n.setBlock(b.above(), fl[r.nextInt(fl.length)], 2);
                    nf++;
                }
            }
        }
        // Aucune frondelame ni autre intrus dans la zone avant l'essai
        for (Frondelame e : n.getEntitiesOfClass(Frondelame.class,
                new net.minecraft.world.phys.AABB(fx - 48, y0 - 16, fz - 48,
                        fx + 48, y0 + 32, fz + 48))) {
            // Frondelames already within 48 blocks horizontally are removed, so the swarm counted
            // later is only the new one.
            e.discard();
        }
        java.util.List<String> intrus = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Mob m : n.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new net.minecraft.world.phys.AABB(fx - 32, y0 - 16, fz - 32, fx + 32, y0 + 32, fz + 32),
                candidat -> !(candidat instanceof Frondelame) && !(candidat instanceof FauneDouceS3))) {
            // Other mobs within 32 blocks, except frondelames and FauneDouceS3, are removed and
            // their type names logged, so that only the test cow is near the swarm.
            intrus.add(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                    .getKey(m.getType()).getPath());
            m.discard();
        }
        if (!intrus.isEmpty()) {
            HoleMod.LOGGER.info("[Hole] strate 3 faune frondelame : intrus retires " + intrus);
        }

        Frondelame f = FaunePlaine.FRONDELAME.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (f == null || v == null) {
            forcer(n, fx, fz, false);
            return;
        }
        f.moveTo(fx + 0.5, y0, fz + 0.5, 0, 0);
        // finalizeSpawn is called with NATURAL here, whereas the other tests use COMMAND. The
        // swarm is whatever frondelames stand in the zone five ticks later.
        f.finalizeSpawn(n, n.getCurrentDifficultyAt(c0),
                net.minecraft.world.entity.MobSpawnType.NATURAL, null);
        n.addFreshEntity(f);

        // The zone is a 24 by 24 box reaching 4 blocks below and 12 above the slab.
        final var zone = new net.minecraft.world.phys.AABB(
                fx - 12, y0 - 4, fz - 12, fx + 12, y0 + 12, fz + 12);
        final int nFleurs = nf;
        // st : [essaim, posees, ecart max, en vol max, mort de la vache (s), morsures, reposees, delai de repos (s)]
        final double[] st = new double[]{0, 0, 0, 0, -1, 0, 0, 0};
        // pos0 keeps each member's position at tick 5, keyed by entity id.
        final java.util.Map<Integer, Vec3> pos0 = new java.util.HashMap<>();
        final java.util.List<Frondelame> essaim = new java.util.ArrayList<>();
        final long t0 = n.getGameTime();
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long g = n.getGameTime() - t0;
                    // The swarm list is fixed at tick 5. Later ticks only filter it for living
                    // members, so frondelames arriving after that are never counted.
                    if (g == 5) essaim.addAll(n.getEntitiesOfClass(Frondelame.class, zone));
                    java.util.List<Frondelame> l = essaim.stream()
                            .filter(Entity::isAlive).toList();
                    if (g == 5) {
                        st[0] = l.size();
                        for (Frondelame fr : l) {
                            if (fr.perche() && fr.tige() != null
                                    && Frondelame.estFleur(n.getBlockState(fr.tige()))) st[1]++;
                            pos0.put(fr.getId(), fr.position());
                        }
                    }
                    // At tick 45 the largest drift since tick 5 must be under 0.01 block, showing
                    // the perched swarm stayed still; a member with no recorded position counts as
                    // 99. The cow then appears 5 blocks east with no AI.
                    if (g == 45) {
                        for (Frondelame fr : l) {
                            Vec3 p = pos0.get(fr.getId());
                            st[2] = Math.max(st[2], p == null ? 99 : p.distanceTo(fr.position()));
                        }
                        v.setNoAi(true);
                        v.setPersistenceRequired();
                        // Vache posee a cinq blocs de l'essaim
                        v.moveTo(fx + 5.5, y0, fz + 0.5, 0, 0);
                        n.addFreshEntity(v);
                    }
                    // For the 100 ticks after the cow appears, st[3] keeps the most members in the
                    // air at once and st[4] the seconds until the cow died.
                    if (g > 45 && g <= 145) {
                        st[3] = Math.max(st[3], l.stream().filter(fr -> !fr.perche()).count());
                        if (st[4] < 0 && !v.isAlive()) st[4] = (g - 45) / 20.0;
                    }
                    // Frondelames de nouveau posees sur une fleur
                    st[6] = l.stream().filter(fr -> fr.perche() && fr.tige() != null
                            && Frondelame.estFleur(n.getBlockState(fr.tige()))).count();
                    // From tick 265 the test ends once at least half the living swarm is back on a
                    // flower, and at tick 445 regardless. st[7] is the delay after the cow's
                    // death: a death at tick 105 gives st[4] = 3.0, and an end at tick 265 gives
                    // 11.0 - 3.0 = 8.0 s.
                    if (g >= 265 && (st[6] >= 0.5 * l.size() || g >= 445)) {
                        st[5] = l.stream().mapToInt(fr -> fr.morsures).sum();
                        st[7] = (g - 45) / 20.0 - Math.max(0, st[4]);
                        double loin = l.stream().mapToDouble(fr ->
                                Math.hypot(fr.getX() - fx, fr.getZ() - fz)).max().orElse(0);
                        // A pass needs 20 to 25 members, all perched at tick 5 and motionless, at
                        // least 90 percent airborne at once, the cow killed, at least 5 bites in
                        // total and half the swarm back on flowers.
                        boolean ok = st[0] >= 20 && st[0] <= 25 && st[1] == st[0]
                                && st[2] < 0.01 && st[3] >= 0.9 * st[0]
                                && st[4] > 0 && st[5] >= 5
                                && st[6] >= 0.5 * l.size();
                        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                                "[Hole] strate 3 faune suivi frondelame : %s ; %d fleurs ; " +
                                "essaim de %.0f, %.0f posees sur une tige, immobiles (ecart max %.3f) ; " +
                                "vache a 5 blocs : %.0f en vol, vache tuee en %.1f s (%.0f morsures) ; " +
                                "%.0f/%d reposees (%.1f s apres sa mort, la plus loin a %.1f blocs)",
                                ok ? "OK" : "ECHEC", nFleurs, st[0], st[1], st[2], st[3],
                                st[4], st[5], st[6], l.size(), st[7], loin));
                        // Cleanup removes every frondelame in the zone grown by 36 blocks, as well
                        // as the swarm and the cow.
                        for (Frondelame fr : n.getEntitiesOfClass(Frondelame.class,
                                zone.inflate(36))) {
                            fr.discard();   // les essaims errants des alentours
                        }
                        essaim.forEach(Entity::discard);
                        v.discard();
                        forcer(n, fx, fz, false);
                        return;
                    }
                    APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
                };
        APRES.add(new Object[]{n, n.getGameTime() + 1, pas[0]});
    }

    /** Pelotin : frappe, il se met en boule, roule, puis se deroule. */
    private static void pelotin(ServerLevel n, BlockPos c0) {
        int fx = c0.getX(), fz = c0.getZ();
        forcer(n, fx, fz, true);
        int y0 = dessus(n, fx, c0.getY() + 24, fz);
        // Lays a 25 by 25 grass slab with 4 free blocks above it.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                BlockPos b = new BlockPos(fx + dx, y0 - 1, fz + dz);
                n.setBlock(b.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                n.setBlock(b, Strate3.HERBE.get().defaultBlockState(), 2);
                for (int y = 1; y <= 4; y++) {
                    n.setBlock(b.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        Pelotin p = FaunePlaine.PELOTIN.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (p == null || v == null) {
            forcer(n, fx, fz, false);
            return;
        }
        p.moveTo(fx + 0.5, y0, fz + 0.5, 0, 0);
        p.setPersistenceRequired();
        n.addFreshEntity(p);
        v.moveTo(fx + 2.5, y0, fz + 0.5, 0, 0);
        v.setNoAi(true);
        n.addFreshEntity(v);

        final long t0 = n.getGameTime();
        final double[] st = new double[]{0, 0, -1};   // en boule, distance roulee, tics avant de se derouler
        final Vec3[] dep = new Vec3[1];
        // At tick 20 the start position is taken and the pelotin is hit once, with the cow as
        // attacker. The cow is removed at once, so only that single hit provokes it.
        APRES.add(new Object[]{n, t0 + 20, (Runnable) () -> {
                    dep[0] = p.position();
                    p.hurt(n.damageSources().mobAttack(v), 1.0f);
                    v.discard();
                }});
        // The ball state is read at tick 30, and the distance rolled at tick 80, which is 60 ticks
        // (3 s) after the hit.
        APRES.add(new Object[]{n, t0 + 30, (Runnable) () -> st[0] = p.enBoule() ? 1 : 0});
        APRES.add(new Object[]{n, t0 + 80, (Runnable) () -> st[1] = p.position().distanceTo(dep[0])});
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long dt = n.getGameTime() - t0;
                    // Polling starts at tick 35 and repeats every 5 ticks; the first poll that
                    // finds the pelotin unrolled records the ticks since the hit (dt - 20).
                    // Polling stops at 260 ticks or on death, leaving st[2] at -1, which fails.
                    if (!p.enBoule() && dt > 30) { st[2] = dt - 20; } else if (dt < 260 && p.isAlive()) {
                        APRES.add(new Object[]{n, n.getGameTime() + 5, pas[0]}); return;
                    }
                    // A pass needs the pelotin in a ball at tick 30, more than 4 blocks rolled,
                    // and unrolled afterwards.
                    boolean ok = st[0] == 1 && st[1] > 4 && st[2] > 0;
                    HoleMod.LOGGER.info(String.format("[Hole] strate 3 faune suivi pelotin : %s ; en boule %s, %.1f blocs roules en 3 s, deroule apres %.0f tics, PV %.1f",
                            ok ? "OK" : "ECHEC", st[0] == 1, st[1], st[2], p.getHealth()));
                    p.discard();
                    forcer(n, fx, fz, false);
                };
        APRES.add(new Object[]{n, t0 + 35, pas[0]});
    }

    /** Cornelanterne : l'alerte d'une seule gagne le groupe, qui fuit. */
    private static void cornelanterne(ServerLevel n, BlockPos c0) {
        int fx = c0.getX(), fz = c0.getZ();
        forcer(n, fx, fz, true);
        int y0 = dessus(n, fx, c0.getY() + 24, fz);
        // Lays a 41 by 41 slab with 5 free blocks above it, leaving room to flee.
        for (int dx = -20; dx <= 20; dx++) {
            for (int dz = -20; dz <= 20; dz++) {
                BlockPos b = new BlockPos(fx + dx, y0 - 1, fz + dz);
                n.setBlock(b.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                n.setBlock(b, Strate3.HERBE.get().defaultBlockState(), 2);
                for (int y = 1; y <= 5; y++) {
                    n.setBlock(b.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // Trois cornelanternes en groupe, a 2,5 blocs l'une de l'autre
        Cornelanterne[] h = new Cornelanterne[3];
        Cow v = EntityType.COW.create(n);
        for (int i = 0; i < 3; i++) {
            h[i] = FaunePlaine.CORNELANTERNE.get().create(n);
            if (h[i] == null || v == null) { forcer(n, fx, fz, false); return; }
            // The three are placed at x offsets -2.5, 0 and +2.5, with the middle one 2 blocks
            // further south. The cow stands 3 blocks north of the centre.
            h[i].moveTo(fx + 0.5 + (i - 1) * 2.5, y0, fz + 0.5 + (i == 1 ? 2 : 0), 0, 0);
            h[i].setPersistenceRequired();
            n.addFreshEntity(h[i]);
        }
        v.moveTo(fx + 0.5, y0, fz - 2.5, 0, 0);
        v.setNoAi(true);
        n.addFreshEntity(v);

        final long t0 = n.getGameTime();
        final Vec3[] dep = new Vec3[3];
        final int[] alertes = new int[]{0};
        // Only h[0] is hit. At tick 25 each of the three must report alerte for the count to reach
        // 3.
        APRES.add(new Object[]{n, t0 + 20, (Runnable) () -> {
                    for (int k = 0; k < 3; k++) dep[k] = h[k].position();
                    h[0].hurt(n.damageSources().mobAttack(v), 1.0f);   // un coup suffit : l'alerte est de groupe
                }});
        APRES.add(new Object[]{n, t0 + 25, (Runnable) () -> { for (Cornelanterne c : h) alertes[0] += c.alerte() ? 1 : 0; }});
        // La fuite : cinq secondes plus tard, les trois ont decampe
        APRES.add(new Object[]{n, t0 + 120, (Runnable) () -> {
                    // At tick 120, 100 ticks after the hit, the smallest distance any of the three
                    // has moved from its position at the hit must exceed 8 blocks.
                    double dmin = 1e9;
                    for (int k = 0; k < 3; k++) dmin = Math.min(dmin, h[k].position().distanceTo(dep[k]));
                    boolean ok = alertes[0] == 3 && dmin > 8;
                    HoleMod.LOGGER.info(String.format("[Hole] strate 3 faune suivi cornelanterne : %s ; %d/3 en alerte, fuite minimale %.1f blocs en 5 s",
                            ok ? "OK" : "ECHEC", alertes[0], dmin));
                    v.discard();
                    for (Cornelanterne c : h) c.discard();
                    forcer(n, fx, fz, false);
                }});
    }

    /** Floracaille : se cache quand on la frappe, n'encaisse presque rien cachee, ressort seule. */
    private static void floracaille(ServerLevel n, BlockPos c0) {
        int fx = c0.getX(), fz = c0.getZ();
        forcer(n, fx, fz, true);
        int y0 = dessus(n, fx, c0.getY() + 24, fz);
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                BlockPos b = new BlockPos(fx + dx, y0 - 1, fz + dz);
                n.setBlock(b.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                n.setBlock(b, Strate3.HERBE.get().defaultBlockState(), 2);
                for (int y = 1; y <= 3; y++) {
                    n.setBlock(b.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        Floracaille f = FaunePlaine.FLORACAILLE.get().create(n);
        Cow v = EntityType.COW.create(n);
        if (f == null || v == null) {
            forcer(n, fx, fz, false);
            return;
        }
        f.moveTo(fx + 0.5, y0, fz + 0.5, 0, 0);
        f.setPersistenceRequired();
        n.addFreshEntity(f);
        v.moveTo(fx + 2.5, y0, fz + 0.5, 0, 0);
        v.setNoAi(true);
        n.addFreshEntity(v);

        final long t0 = n.getGameTime();
        final double[] st = new double[]{0, 0, 0, 0, -1};   // cachee a 26 tics, perte de PV, deplacement, cachee a 80 tics, tics avant de ressortir
        final double[] pv = new double[1];
        final Vec3[] av = new Vec3[1];
        // The sequence is a hit of 1 at tick 20, a hidden check at 26, a 5-point hit at 45, loss
        // and movement read at 55 when the cow is removed, a still-hidden check at 80, then polls
        // every 5 ticks from 85.
        APRES.add(new Object[]{n, t0 + 20, (Runnable) () -> f.hurt(n.damageSources().mobAttack(v), 1.0f)});
        APRES.add(new Object[]{n, t0 + 26, (Runnable) () -> st[0] = f.cachee() ? 1 : 0});
        // Coup de 5 PV sur la floracaille cachee
        APRES.add(new Object[]{n, t0 + 45, (Runnable) () -> { pv[0] = f.getHealth(); av[0] = f.position(); f.hurt(n.damageSources().mobAttack(v), 5.0f); }});
        // A pass needs a loss above 0 and below 1.5 from the 5-point hit (0.5, for example) and
        // less than 0.2 block of movement.
        APRES.add(new Object[]{n, t0 + 55, (Runnable) () -> { st[1] = pv[0] - f.getHealth(); st[2] = f.position().distanceTo(av[0]); v.discard(); }});
        APRES.add(new Object[]{n, t0 + 80, (Runnable) () -> st[3] = f.cachee() ? 1 : 0});
        final Runnable[] pas = new Runnable[1];
        pas[0] = () -> {
                    long dt = n.getGameTime() - t0;
                    // st[4] counts the ticks since the cow left at tick 55. A floracaille still
                    // hidden at 300 ticks, or dead, leaves it at -1.
                    if (!f.cachee()) { st[4] = dt - 55; } else if (dt < 300 && f.isAlive()) {
                        APRES.add(new Object[]{n, n.getGameTime() + 5, pas[0]}); return;
                    }
                    boolean ok = st[0] == 1 && st[1] > 0 && st[1] < 1.5 && st[2] < 0.2 && st[3] == 1 && st[4] > 0;
                    HoleMod.LOGGER.info(String.format("[Hole] strate 3 faune suivi floracaille : %s ; cachee %s, coup de 5 PV cachee : -%.2f PV, deplacee de %.2f bloc ; encore cachee a 3 s %s ; ressortie %.0f tics apres le depart de la vache",
                            ok ? "OK" : "ECHEC", st[0] == 1, st[1], st[2], st[3] == 1, st[4]));
                    f.discard();
                    forcer(n, fx, fz, false);
                };
        APRES.add(new Object[]{n, t0 + 85, pas[0]});
    }

    /** Forcage sur une grille 3x3 de points espaces de 48 blocs autour du centre (oiseaux). */
    private static void forcerLarge(ServerLevel n, int x, int z, boolean f) {
        // With x = 100, the three forced squares span 28 to 76, 76 to 124 and 124 to 172 along x,
        // about 72 blocks on each side. Chunks shared by neighbouring squares are counted twice in
        // FORCES, and the matching release with f set to false brings the counts back.
        for (int dx = -48; dx <= 48; dx += 48) {
            for (int dz = -48; dz <= 48; dz += 48) {
                forcer(n, x + dx, z + dz, f);
            }
        }
    }

    /** Dalle d'herbe sur terre, degagee sur quatre blocs de haut. */
    private static void dalle(ServerLevel n, int fx, int y0, int fz, int r) {
        // Covers (2r + 1) squared cells: grass at y0 - 1 over dirt, with the four blocks from y0
        // to y0 + 3 set to air. Flag 2 sends the changes to clients without neighbour updates.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                BlockPos b = new BlockPos(fx + dx, y0 - 1, fz + dz);
                n.setBlock(b.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 2);
                n.setBlock(b, Strate3.HERBE.get().defaultBlockState(), 2);
                for (int y = 1; y <= 4; y++) {
                    n.setBlock(b.above(y), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /** Oiseaux : envol de la volee, fuite des autres especes, sur-place de la planelle, tresor de la pie. */
    private static void oiseaux(ServerLevel n, BlockPos c0) {
        int fx = c0.getX(), fz = c0.getZ();
        forcerLarge(n, fx, fz, true);
        int y0 = dessus(n, fx, c0.getY() + 24, fz);
        // Dalle des oiseaux, et une seconde a 40 blocs pour la seconde pie
        dalle(n, fx, y0, fz, 7);
        // The second slab, 40 blocks east, gets its own surface height py.
        int py = dessus(n, fx + 40, c0.getY() + 24, fz);
        dalle(n, fx + 40, py, fz, 5);

        Cow v = EntityType.COW.create(n);
        final java.util.List<OiseauS3> tous = new java.util.ArrayList<>();
        // Quatre baiecretes en volee, une de chaque autre espece, une seconde pie a l'ecart
        var es = new OiseauS3.Espece[]{OiseauS3.Espece.BAIECRETE, OiseauS3.Espece.BAIECRETE,
                OiseauS3.Espece.BAIECRETE, OiseauS3.Espece.BAIECRETE,
                OiseauS3.Espece.CARILLONNET, OiseauS3.Espece.ECHASSINE, OiseauS3.Espece.PLANELLE,
                OiseauS3.Espece.PIE_MOUSSE, OiseauS3.Espece.PIE_MOUSSE};
        // pos pairs the offsets with es. The four baiecretes sit within one block of the centre,
        // the other four species at the corners of a 10-block square, and the second pie 40 blocks
        // east.
        int[][] pos = {{0, 0}, {1, 1}, {-1, 1}, {1, -1}, {-5, -5}, {5, -5}, {-5, 5}, {5, 5}, {40, 0}};
        for (int i = 0; i < es.length; i++) {
            OiseauS3 o = es[i].type().create(n);
            if (o == null || v == null) {
                tous.forEach(Entity::discard);
                forcerLarge(n, fx, fz, false);
                return;
            }
            // Index 8, the second pie, stands at py, the height of the second slab.
            int yy = i == 8 ? py : y0;
            o.moveTo(fx + pos[i][0] + 0.5, yy, fz + pos[i][1] + 0.5, 0, 0);
            o.setPersistenceRequired();
            o.repos = 100000;
            n.addFreshEntity(o);
            tous.add(o);
        }
        // pie2 is the bird left alone near the emerald. Indices 0 to 7 are the birds whose flight
        // and landing are measured.
        OiseauS3 pie2 = tous.get(8);
        v.moveTo(fx + 0.5, y0, fz - 3.5, 0, 0);
        v.setNoAi(true);
        n.addFreshEntity(v);

        final long t0 = n.getGameTime();
        final Vec3[] depart = new Vec3[8];
        // [baiecretes en vol, autres especes en vol, planelle en sur-place, -]
        final int[] st = new int[]{0, 0, 0, 0};
        final double[] dist = new double[8];
        final boolean[] pose = new boolean[8];

        // Une baiecrete frappee, les autres especes effrayees, une emeraude pres de la seconde pie
        APRES.add(new Object[]{n, t0 + 20, (Runnable) () -> {
                    // At tick 20 the start positions of the first eight birds are taken, baiecrete
                    // 0 alone is hit for 0.5, and the four other species are scared from a point 3
                    // blocks north of each. An emerald with no motion is also dropped 4 blocks
                    // east of the second pie.
                    for (int k = 0; k < 8; k++) depart[k] = tous.get(k).position();
                    tous.get(0).hurt(n.damageSources().mobAttack(v), 0.5f);
                    for (int k = 4; k < 8; k++) {
                        tous.get(k).effrayer(tous.get(k).position().add(0, 0, -3));
                    }
                    ItemEntity it = new ItemEntity(n, fx + 44.5, py + 0.2, fz + 0.5,
                            new ItemStack(net.minecraft.world.item.Items.EMERALD));
                    it.setNoPickUpDelay();
                    it.setDeltaMovement(Vec3.ZERO);
                    n.addFreshEntity(it);
                }});
        APRES.add(new Object[]{n, t0 + 30, (Runnable) () -> {
                    // At tick 30 all four baiecretes must be flying, though only one was hit, and
                    // all four other species too.
                    for (int k = 0; k < 4; k++) st[0] += tous.get(k).enVol() ? 1 : 0;
                    for (int k = 4; k < 8; k++) st[1] += tous.get(k).enVol() ? 1 : 0;
                    v.discard();
                }});
        final Runnable[] suivi = new Runnable[1];
        suivi[0] = () -> {
                    long dt = n.getGameTime() - t0;
                    // The watch is polled every 2 ticks from tick 32. The planelle, index 6, must
                    // be seen hovering at least once.
                    if (tous.get(6).surPlace()) st[2] = 1;
                    boolean encore = false;
                    for (int k = 0; k < 8; k++) {
                        OiseauS3 o = tous.get(k);
                        // Each of the first eight birds counts as landed the first time it is not
                        // flying after tick 40, and its horizontal distance from the start is
                        // fixed at that moment.
                        if (!pose[k] && !o.enVol() && dt > 40) {
                            pose[k] = true;
                            dist[k] = Math.hypot(o.getX() - depart[k].x, o.getZ() - depart[k].z);
                        }
                        encore |= !pose[k];
                    }
                    // The watch goes on while any bird is still airborne, or while the second pie
                    // holds no treasure and fewer than 400 ticks have passed; 600 ticks end it
                    // regardless.
                    encore |= pie2.tresor().isEmpty() && dt < 400;
                    if (!encore || dt >= 600) {
                        // La pie tuee doit lacher son tresor
                        int tresor = pie2.tresor().size();
                        // The treasure was counted before the pie is killed with 100 damage. Five
                        // ticks later an emerald item must lie within 4 blocks of where it stood.
                        pie2.hurt(n.damageSources().genericKill(), 100f);
                        APRES.add(new Object[]{n, n.getGameTime() + 5, (Runnable) () -> {
                                    boolean lache = !n.getEntitiesOfClass(ItemEntity.class,
                                            new net.minecraft.world.phys.AABB(pie2.blockPosition()).inflate(4),
                                            e -> e.getItem().is(net.minecraft.world.item.Items.EMERALD))
                                            .isEmpty();
                                    double dmin = 1e9;
                                    StringBuilder d = new StringBuilder();
                                    for (int k = 0; k < 8; k++) {
                                        // A bird that never landed counts as 0 here, so it fails
                                        // the 10-block minimum.
                                        dmin = Math.min(dmin, pose[k] ? dist[k] : 0);
                                        d.append(String.format("%s %.1f ; ",
                                                tous.get(k).espece.name().toLowerCase(java.util.Locale.ROOT),
                                                dist[k]));
                                    }
                                    // A pass needs 4/4 of the flock airborne, 4/4 of the others,
                                    // one hover, every bird landed at least 10 blocks away,
                                    // exactly one treasure item, and that item dropped on death.
                                    boolean ok = st[0] == 4 && st[1] == 4 && st[2] == 1
                                            && dmin >= 10 && tresor == 1 && lache;
                                    HoleMod.LOGGER.info(String.format(
                                            "[Hole] strate 3 faune suivi oiseaux : %s ; volee de baiecretes en vol %d/4, " +
                                            "autres especes en vol %d/4, planelle en sur-place %s, " +
                                            "poses a (blocs) %s pie : tresor %d, lache a la mort %s (%d tics)",
                                            ok ? "OK" : "ECHEC", st[0], st[1], st[2] == 1, d, tresor, lache, dt));
                                    tous.forEach(Entity::discard);
                                    // Every item entity within 64 blocks horizontally and 200
                                    // blocks vertically of the site is removed, the emerald
                                    // included.
                                    n.getEntitiesOfClass(ItemEntity.class,
                                            new net.minecraft.world.phys.AABB(c0).inflate(64, 200, 64))
                                            .forEach(Entity::discard);
                                    forcerLarge(n, fx, fz, false);
                                }});
                        return;
                    }
                    APRES.add(new Object[]{n, n.getGameTime() + 2, suivi[0]});
                };
        APRES.add(new Object[]{n, t0 + 32, suivi[0]});
    }

    /** Hauteur juste au-dessus du premier bloc bloquant ou fluide sous y0. */
    private static int dessus(ServerLevel n, int x, int y0, int z) {
        // Walks down from y0 while the block neither blocks motion nor holds fluid, stopping at
        // the level's lowest build height. With ground topped at 64 and y0 = 88 it returns 65.
        // Over water it returns one above the first water block met, while plants and other
        // non-blocking blocks are passed through.
        net.minecraft.core.BlockPos.MutableBlockPos q =
                new net.minecraft.core.BlockPos.MutableBlockPos(x, y0, z);
        while (q.getY() > n.getMinBuildHeight()
                && !n.getBlockState(q).blocksMotion()
                && n.getFluidState(q).isEmpty()) {
            q.move(0, -1, 0);
        }
        return q.getY() + 1;
    }

    /**
     * The return value becomes the command result: 1 with no problem and 0 otherwise. The message
     * goes both to the log and to the command source.
     */
    private static int fin(CommandSourceStack source, List<String> err, String detail) {
        final String m = "[Hole] strate 3 faune : " + (err.isEmpty() ? "OK" : "ECHEC " + err)
                + " ; " + detail;
        HoleMod.LOGGER.info(m);
        source.sendSuccess(() -> net.minecraft.network.chat.Component.literal(m), false);
        return err.isEmpty() ? 1 : 0;
    }

    /**
     * Runs after each level tick. Each list is scanned from its end, so entries can be removed by
     * index without skipping others.
     */
    private static void suivre(LevelTickEvent.Post ev) {
        // Due entries of this level are removed before they run. Entries that a task appends land
        // beyond the current index, so they wait at least until the next tick. A task that throws
        // is logged, and the loop carries on with the other entries.
        for (int i = APRES.size() - 1; i >= 0; i--) {
            Object[] a = APRES.get(i);
            if (a[0] != ev.getLevel() || ((ServerLevel) a[0]).getGameTime() < (long) a[1]) continue;
            APRES.remove(i);
            try { ((Runnable) a[2]).run(); } catch (Throwable t) {
                HoleMod.LOGGER.error("[Hole] strate 3 faune : ERREUR", t);
            }
        }
        for (int i = SUIVIS_M.size() - 1; i >= 0; i--) {
            SuiviMobile s = SUIVIS_M.get(i);
            if (ev.getLevel() != s.niveau()) continue;
            // Apres 1 s, la vache fuit la carapince, relancee tous les 10 tics
            if (s.vache().isAlive() && s.niveau().getGameTime() > s.fin() - 220
                    && s.niveau().getGameTime() % 10 == 0) {
                // From 20 ticks after the start (fin - 220 in a 240-tick watch), every 10 game
                // ticks, the cow is sent 6 blocks straight away from the carapince on the
                // horizontal at speed factor 1.6.
                Vec3 d = s.vache().position().subtract(s.c().position())
                        .multiply(1, 0, 1).normalize();
                s.vache().getNavigation().moveTo(
                        s.vache().getX() + d.x * 6, s.vache().getY(),
                        s.vache().getZ() + d.z * 6, 1.6);
            }
            // maxi is updated on every tick of the watch, and the cow's reading only while it
            // lives.
            s.maxi()[0] = Math.max(s.maxi()[0], s.c().position().distanceTo(s.depart()));
            if (s.vache().isAlive()) {
                s.maxi()[1] = Math.max(s.maxi()[1], s.vache().position().distanceTo(s.depart()));
            }
            if (s.niveau().getGameTime() >= s.fin()) {
                SUIVIS_M.remove(i);
                float pv = s.vache().isAlive() ? s.vache().getHealth() : 0.0f;
                // A pass needs at least one whip hit, the cow hurt or dead, and the carapince
                // moved more than 2 blocks from its start.
                boolean ok = s.c().touches > 0 && pv < s.pvDepart() && s.maxi()[0] > 2.0;
                HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                        "[Hole] strate 3 faune suivi carapince mobile : %s ; " +
                        "%d coup(s) de fouet, vache %.1f -> %.1f PV, carapince deplacee " +
                        "jusqu'a %.1f blocs, vache jusqu'a %.1f blocs, carapince hors de l'eau %s",
                        ok ? "OK" : "ECHEC", s.c().touches, s.pvDepart(), pv,
                        s.maxi()[0], s.maxi()[1], !s.c().isInWater()));
                s.vache().discard();
                s.c().discard();
                // The floor of the start position gives back the bank block used when forcing, so
                // the same chunks are released.
                forcer(s.niveau(), (int) Math.floor(s.depart().x), (int) Math.floor(s.depart().z), false);
            }
        }
        for (int i = SUIVIS_S.size() - 1; i >= 0; i--) {
            SuiviSylvemousse s = SUIVIS_S.get(i);
            if (ev.getLevel() != s.niveau() || s.niveau().getGameTime() < s.fin()) continue;
            SUIVIS_S.remove(i);
            float pv = s.agresseur().isAlive() ? s.agresseur().getHealth() : 0.0f;
            // A pass needs the aggressor's health below its value just after the riposte, and the
            // sylvemousse alive, unpoisoned, within 6 blocks of its start and without a target.
            double dep = s.s().position().distanceTo(s.depart());
            boolean saine = !s.s().hasEffect(MobEffects.POISON) && s.s().isAlive();
            boolean ok = pv < s.pvAgresseur() && saine && dep < 6.0
                    && s.s().getTarget() == null;
            HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                    "[Hole] strate 3 faune suivi sylvemousse : %s ; %s ; " +
                    "agresseur %.1f -> %.1f PV (poison), sylvemousse saine %s, %.1f PV, " +
                    "deplacement %.1f bloc(s)",
                    ok ? "OK" : "ECHEC", s.monte(), s.pvAgresseur(), pv,
                    saine, s.s().getHealth(), dep));
            s.agresseur().discard();
            s.s().discard();
            for (long[] c : s.chunks()) {
                forcerChunk(s.niveau(), (int) c[0], (int) c[1], false);
            }
        }
        for (int i = SUIVIS_C.size() - 1; i >= 0; i--) {
            SuiviCarapince s = SUIVIS_C.get(i);
            // The deployment latch below is updated on every tick before the deadline test, so a
            // deployment seen at any point in the 160 ticks counts.
            if (ev.getLevel() != s.niveau()) continue;
            // Le deploiement est retenu des qu'il a ete vu une fois
            s.deployee()[0] |= s.c().deployee();
            if (s.niveau().getGameTime() < s.fin()) continue;
            SUIVIS_C.remove(i);
            float pv = s.vache().isAlive() ? s.vache().getHealth() : 0.0f;
            boolean poison = s.vache().isAlive() && s.vache().hasEffect(MobEffects.POISON);
            // Poison on the cow is only reported, not required. A pass needs a deployment, at
            // least one hit, the cow hurt or dead, and the carapince alive and out of water.
            boolean ok = s.deployee()[0] && s.c().touches > 0 && pv < s.pvDepart()
                    && s.c().isAlive() && !s.c().isInWater();
            String moli = String.format(java.util.Locale.ROOT,
                    "[Hole] strate 3 faune suivi carapince : %s ; deployee %s, %d coup(s) "
                            + "de fouet, vache %.1f -> %.1f PV (poison %s), carapince hors "
                            + "de l'eau %s",
                    ok ? "OK" : "ECHEC", s.deployee()[0], s.c().touches, s.pvDepart(), pv,
                    poison, !s.c().isInWater());
            HoleMod.LOGGER.info(moli);
            s.vache().discard();
            s.c().discard();
        }
        for (int i = SUIVIS.size() - 1; i >= 0; i--) {
            Suivi s = SUIVIS.get(i);
            if (ev.getLevel() != s.niveau()) continue;
            // Looks within 4 blocks of the cow for a sucorail hooked to it. Once such a sucorail
            // is seen, the latch stays set.
            if (s.niveau().getEntitiesOfClass(Sucorail.class,
                    s.vache().getBoundingBox().inflate(4)).stream()
                    .anyMatch(x -> x.estAccrocheeA(s.vache()))) s.accroche()[0] = true;
            // Un degat apres accroche suffit pour conclure sans attendre la fin
            boolean deja = s.accroche()[0] && s.vache().isAlive()
                    && s.vache().getHealth() < s.pvDepart() - 1;
            // Before the deadline, the watch ends only when the cow is hooked and has lost more
            // than 1 health, for example 10 down to 8.5.
            if (s.niveau().getGameTime() < s.fin() && !deja) continue;
            SUIVIS.remove(i);
            float pv = s.vache().isAlive() ? s.vache().getHealth() : 0.0f;
            boolean ok = s.accroche()[0] && pv < s.pvDepart();
            // Elapsed seconds are 300 minus the remaining ticks, divided by 20; ending 100 ticks
            // early reports 10.0 s.
            String m = String.format(java.util.Locale.ROOT,
                    "[Hole] strate 3 faune suivi : %s ; accrochee %s, vache %.1f -> %.1f PV, "
                            + "su\u00e7orail %.1f PV etat %d, en %.1f s",
                    ok ? "OK" : "ECHEC", s.accroche()[0], s.pvDepart(), pv,
                    s.s().getHealth(), s.s().etat(), (300 - (s.fin() - s.niveau().getGameTime())) / 20.0);
            HoleMod.LOGGER.info(m);
            // Only the cow is removed here. The pond chunks are released by a task set for the
            // planned end, so they stay forced for the full 300 ticks even after an early result.
            s.vache().discard();
            // Chunks de l'etang relaches a la fin prevue de l'essai
            APRES.add(new Object[]{s.niveau(), s.fin(), (Runnable) () -> {
                        for (long[] c : s.chunks()) {
                            forcerChunk(s.niveau(), (int) c[0], (int) c[1], false);
                        }
                    }});
        }
    }
}
