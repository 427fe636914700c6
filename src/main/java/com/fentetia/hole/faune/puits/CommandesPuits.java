/*
 * Runs staged checks of the shaft fauna in stratum 2 from three admin subcommands that must be
 * issued in order: test places the mobs and blocks and checks what holds at once, suite reads
 * their state after the server has ticked, and fin clears everything, measures spawning and
 * releases chunks. The static fields carry state from one call to the next. These are the
 * pass/fail counters, the command source that receives messages, the forced chunks, every entity
 * placed, and the references to each placed mob. Each result is logged, only failures are sent
 * back to the player, and the command returns 1 only when nothing failed.
 */
package com.fentetia.hole.faune.puits;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * {@code /fentetia_hole hole puits <test|suite|fin>}.
 *
 * <ul>
 *   <li>{@code test} : pose les gabarits (happevoiles, bourrebouches, mimoroches, patrouilleuse)
 *       et vérifie ce qui se constate tout de suite ;
 *   <li>{@code suite} : vérifie, après quelques tics, patrouille, vol, accroche, enlèvement et mal
 *       de la remontée, camouflage, escalade, bousculade et harceleur ;
 *   <li>{@code fin} : efface les gabarits, contrôle l'apparition au puits et le repeuplement d'un
 *       nid, puis libère les chunks forcés.
 * </ul>
 */
public final class CommandesPuits {
    private CommandesPuits() {}

    /**
     * Pass and fail counts for the current subcommand; each of test, suite and fin sets them back
     * to zero, so a report only covers its own call.
     */
    private static int ok;
    private static int ko;
    /**
     * Set by s2 at the start of each subcommand; verif and info send their messages here, so
     * neither may run before s2.
     */
    private static CommandSourceStack src;

    /**
     * Chunks forced so far; forcer skips any already listed, and nettoyer releases exactly these
     * when fin ends.
     */
    private static final List<ChunkPos> FORCES = new ArrayList<>();
    /**
     * Every mob created through poser, so nettoyer can discard them even if they have wandered
     * outside its scan box.
     */
    private static final List<Entity> POSES = new ArrayList<>();

    /** Banc d'ardoise avec son pilier de tuf, posé en `test`. */
    private static BlockPos banc;

    // --- gabarits de phase 1 (test -> suite) ------------------------------------------------

    private static Happevoile vol; //en vol libre
    private static Happevoile accroche; //accrochée au-dessus de la bouche
    private static Happevoile ravisseur; //tient un zombie
    private static Zombie otage; // zombie sans IA, 200 PV
    /**
     * Spawn point of the free-flying happevoile; suite measures its travel and height loss from
     * here.
     */
    private static Vec3 departVol;
    private static double departOtage; //Y au moment de la saisie

    private static Mimoroche camo; //camouflée sur de l'ardoise
    private static Mimoroche grimpeur; //grimpe au pilier
    private static Mimoroche harceleur; //à la lèvre : course → morsure → retraite
    private static Bourrebouche cible; // bourrebouche que le harceleur attaque

    private static Mimoroche bouscule; // au bord du banc
    private static Bourrebouche bousculeuse; //la pousse vers le bord
    private static Bourrebouche patrouilleuse; //dans un nid, lâchée pour patrouiller
    /**
     * Where the patrol bourrebouche started; suite wants it more than 6 blocks away.
     */
    private static Vec3 departPatrouille;
    /**
     * X of the jostled mimoroche when placed; suite compares its lowest recorded x against this.
     */
    private static double xBouscule;
    private static int bouche; //index de la bouche choisi en `test`
    private static BlockPos levre; //lèvre de la bouche opposée

    // --- enregistrement --------------------------------------------------------------------

    static final int R = 5;
    /**
     * Bench is 11 x 11 blocks (R = 5 each side of the centre) at this height, with a tuff pillar
     * of H_PILIER blocks on its centre.
     */
    static final int Y_BANC = 28;
    static final int H_PILIER = 9;

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // Permission level 2 is required at the hole node, so every puits subcommand inherits it.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("puits")
                                .then(Commands.literal("test").executes(CommandesPuits::test))
                                .then(Commands.literal("suite").executes(CommandesPuits::suite))
                                .then(Commands.literal("fin").executes(CommandesPuits::fin)))));
    }

    // --- utilitaires --------------------------------------------------------------------

    private static void verif(boolean c, String quoi) {
        // Every check lands in exactly one counter, and bilan's return value depends only on ko.
        if (c) ok++; else ko++;
        String l = "[puits] " + (c ? "OK " : "ECHEC ") + quoi;
        HoleMod.LOGGER.info(l);
        // Only failures go to the player; passes appear in the server log alone, which keeps chat
        // short.
        if (!c) src.sendSuccess(() -> Component.literal(l), false);
    }

    private static void info(String l) {
        HoleMod.LOGGER.info("[puits] " + l);
        src.sendSuccess(() -> Component.literal("[puits] " + l), false);
    }

    private static int bilan(String etape) {
        info("bilan " + etape + " : " + ok + " ok, " + ko + " echec(s)");
        // Brigadier result: 1 when no check failed in this subcommand, otherwise 0.
        return ko == 0 ? 1 : 0;
    }

    @Nullable
    private static ServerLevel s2(CommandContext<CommandSourceStack> c) {
        // Stored first so that info below can report the missing stratum.
        src = c.getSource();
        ServerLevel n = Strates.strate2(src.getServer());
        // Both the stratum 2 level and its generated terrain are needed; without either the
        // subcommand returns 0 with one message and runs no check.
        if (n == null || TerrainStrate2.actuel() == null) {
            info("strate 2 absente");
            return null;
        }
        // Resets the level's empty-time counter so its entities keep ticking even with no player
        // there.
        n.resetEmptyTime();
        return n;
    }

    private static void forcer(ServerLevel n, double x, double z, int r) {
        // Block to chunk coordinate: floor then shift by 4, which also works for negatives, e.g. x
        // = -200.5 gives floor -201 and -201 >> 4 = -13.
        int cx = (int) Math.floor(x) >> 4;
        int cz = (int) Math.floor(z) >> 4;
        // Forces a (2r+1) by (2r+1) square of chunks centred on the point, e.g. r = 3 forces 49
        // chunks.
        for (int i = -r; i <= r; i++) {
            for (int k = -r; k <= r; k++) {
                ChunkPos p = new ChunkPos(cx + i, cz + k);
                if (!FORCES.contains(p)) {
                    n.setChunkForced(p.x, p.z, true);
                    // Loads the chunk now so blocks and floors can be read or set in the same
                    // call.
                    n.getChunk(p.x, p.z);
                    FORCES.add(p);
                }
            }
        }
    }

    private static <T extends Mob> T poser(ServerLevel n, EntityType<T> type, Vec3 p) {
        // Position, rotation 0/0, a command-type spawn finalisation and persistence are applied
        // before the entity joins the level, so it never despawns between test and fin.
        T m = type.create(n);
        m.moveTo(p.x, p.y, p.z, 0, 0);
        m.finalizeSpawn(n, n.getCurrentDifficultyAt(m.blockPosition()), MobSpawnType.COMMAND, null);
        m.setPersistenceRequired();
        n.addFreshEntity(m);
        // Recorded for nettoyer; gabarits creates its mobs without this method, so those never
        // enter the level.
        POSES.add(m);
        return m;
    }

    private static String f(double v) {
        // Two decimals with Locale.ROOT so messages always use a dot, e.g. 3.14159 gives "3.14".
        return String.format(Locale.ROOT, "%.2f", v);
    }

    // --- test ---------------------------------------------------------------------------

    private static int test(CommandContext<CommandSourceStack> c) {
        ok = 0;
        ko = 0;
        ServerLevel n = s2(c);
        if (n == null) return 0;
        try {
            TerrainStrate2 t = TerrainStrate2.actuel();
            TunnelsStrate2 g = t.tunnels();
            // Turns natural shaft population off while the fixtures run; fin turns it back on.
            PopulationPuits.actif = false;

            gabarits(n);

            // bouche reliée à un boyau
            bouche = -1;
            int noeud = -1;
            // A link whose second value is negative joins a node to a mouth, encoded as -1 -
            // index: l[1] = -3 means mouth 2. The first such link wins, and its node gives the
            // tunnel direction used by bourrebouches.
            for (int[] l : g.liens) {
                if (l[1] < 0) {
                    bouche = -1 - l[1];
                    noeud = l[0];
                    break;
                }
            }
            verif(bouche >= 0, "bouche reliee a un boyau : " + bouche + " (" + g.bouches.size()
                    + " bouches, " + g.nids.length + " nids)");
            // Without a connected mouth none of the later fixtures can be placed, so test stops
            // here with what was counted.
            if (bouche < 0) return bilan("test");
            double[] q = g.bouches.get(bouche);
            // Chunks around the mouth, the nest nearest to it, and a point 30 blocks east of that
            // nest; fin reuses the nest and that eastern point for repopulation.
            forcer(n, q[0], q[2], 3);
            int nid = nidProche(g, q);
            forcer(n, g.nx[nid], g.nz[nid], 3);
            forcer(n, g.nx[nid] + 30, g.nz[nid], 1);

            happevoiles(n, t, q);
            bourrebouches(n, t, g, q, noeud);
            mimoroches(n, t, g);
            // une bourrebouche dans le nid le plus proche de 200 blocs (à l'horizontale) de la
            // bouche, pour tester la patrouille
            int np = nid;
            // Picks the nest whose horizontal distance from the mouth is closest to 200: one at
            // 180 blocks scores 20, one at 230 scores 30, so the first wins. If there are no
            // nests, np stays at the nearest nest index.
            double ep = 1e9;
            for (int k : g.nids) {
                double e = Math.abs(Math.hypot(g.nx[k] - q[0], g.nz[k] - q[2]) - 200);
                if (e < ep) { ep = e; np = k; }
            }
            // Released 0.7 below the nest centre; clearing its nest below leaves it free to
            // patrol, which suite measures.
            forcer(n, g.nx[np], g.nz[np], 3);
            patrouilleuse = poser(n, FaunePuits.BOURREBOUCHE.get(),
                    new Vec3(g.nx[np], g.ny[np] - 0.7, g.nz[np]));
            patrouilleuse.nid = null;
            departPatrouille = patrouilleuse.position();

            // apparition happevoiles : dans le puits, étalée en hauteur et en largeur
            RandomSource r = RandomSource.create(7);
            // Seeded generator (7) makes the 400 sample points identical on every run around the
            // fixed point (0, 120, 0).
            int dans = 0;
            double ymin = 1e9, ymax = -1e9, dmax = 0;
            Vec3 jp = new Vec3(0, 120, 0);
            for (int k = 0; k < 400; k++) {
                Vec3 a = PopulationPuits.airPuits(t, jp, r);
                dans += t.colonne(Mth.floor(a.x), Mth.floor(a.z)).puits ? 1 : 0;
                ymin = Math.min(ymin, a.y);
                ymax = Math.max(ymax, a.y);
                dmax = Math.max(dmax, Math.hypot(a.x - jp.x, a.z - jp.z));
            }
            // Passes only if all 400 points fall in shaft columns and the samples span more than
            // 120 blocks both vertically and horizontally from the centre.
            verif(dans == 400 && ymax - ymin > 120 && dmax > 120,
                    "apparition happevoiles etalee : " + dans + "/400 dans le puits, y " + f(ymin)
                            + ".." + f(ymax) + ", jusqu'a " + f(dmax) + " blocs");
        } catch (Throwable e) {
            // Any Throwable, including errors, is logged and counted as one failure so the summary
            // still prints.
            HoleMod.LOGGER.error("[puits] exception", e);
            verif(false, "exception " + e);
        }
        return bilan("test");
    }

    private static int nidProche(TunnelsStrate2 g, double[] q) {
        // Returns -1 when g.nids is empty; the nest arrays would then be indexed with -1 and the
        // caller's catch reports it.
        int nid = -1;
        double best = Double.MAX_VALUE;
        for (int i : g.nids) {
            // Compares squared 3D distances, which gives the same nearest nest as true distances
            // without a square root.
            double d = new Vec3(g.nx[i], g.ny[i], g.nz[i]).distanceToSqr(new Vec3(q[0], q[1], q[2]));
            if (d < best) { best = d; nid = i; }
        }
        return nid;
    }

    private static void gabarits(ServerLevel n) {
        // These three are created only to read their boxes and navigation; they are never added to
        // the level.
        Bourrebouche b = FaunePuits.BOURREBOUCHE.get().create(n);
        Mimoroche m = FaunePuits.MIMOROCHE.get().create(n);
        Happevoile h = FaunePuits.HAPPEVOILE.get().create(n);
        // Bourrebouche box must be strictly between 1 and 2 blocks in width and height.
        verif(b.getBbWidth() > 1 && b.getBbWidth() < 2 && b.getBbHeight() > 1 && b.getBbHeight() < 2,
                "bourrebouche un peu plus grosse qu'un bloc : " + b.getBbWidth() + " x "
                        + b.getBbHeight());
        verif(m.getBbWidth() < 0.5f && m.getBbHeight() < 0.3f,
                "mimoroche minuscule : " + m.getBbWidth() + " x " + m.getBbHeight());
        verif(h.getBbWidth() > 2, "happevoile : envergure de boite " + h.getBbWidth());
        // Not pushable yet collidable is what lets a bourrebouche block a tunnel, as the barrage
        // check later relies on.
        verif(!b.isPushable() && b.canBeCollidedWith(), "bourrebouche : solide (non poussable, "
                + "bloque)");
        verif(m.getNavigation() instanceof WallClimberNavigation
                        && !(b.getNavigation() instanceof WallClimberNavigation),
                "seule la mimoroche marche aux parois (navigation d'araignee)");
    }

    // --- happevoiles : vol, accroche, enlèvement -------------------------------------------

    private static void happevoiles(ServerLevel n, TerrainStrate2 t, double[] q) {
        // vol libre, IA active
        Vec3 pv = new Vec3(0.5, 68, -200.5);
        forcer(n, pv.x, pv.z, 3);
        // Placed with AI on, far from the mouth, at (0.5, 68, -200.5) with its chunks forced;
        // suite expects it to have moved.
        vol = poser(n, FaunePuits.HAPPEVOILE.get(), pv);
        departVol = pv;
        verif(vol.isAlive(), "happevoile posee (vol) en " + pv);

        // accroche au-dessus de la bouche choisie
        Vec3 pa = Happevoile.pointAccroche(t, bouche);
        verif(pa != null, "point d'accroche bouche " + bouche + " : " + pa);
        // Six blocks above the mouth, shifted 10 blocks horizontally towards the x = z = 0 axis: a
        // mouth at (100, y, 0) gives (90, y + 6, 0).
        accroche = poser(n, FaunePuits.HAPPEVOILE.get(), new Vec3(q[0], q[1] + 6, q[2])
                .scale(1).add(new Vec3(-q[0], 0, -q[2]).normalize().scale(10)));
        // Anchoring is asked directly; suite checks the state reached 2 and the mob is within 4
        // blocks of pointAccroche.
        accroche.accrocher(bouche);

        // enlèvement : happevoile au-dessus d'un zombie sans IA, 200 PV
        Vec3 ps = new Vec3(-60.5, 8, 0.5);
        forcer(n, ps.x, ps.z, 2);
        otage = poser(n, EntityType.ZOMBIE, ps);
        // No AI so the zombie neither resists nor walks off; 200 health leaves room for suite to
        // see damage without it dying.
        otage.setNoAi(true);
        otage.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        otage.setHealth(200);
        ravisseur = poser(n, FaunePuits.HAPPEVOILE.get(), ps.add(0, 2, 0));
        // Grab must succeed, make the zombie ride the happevoile, and put it in state 3.
        boolean pris = ravisseur.saisir(otage);
        verif(pris && otage.getVehicle() == ravisseur && ravisseur.etat() == 3,
                "saisie du zombie");
        otage.stopRiding(); //la proie tente de descendre : la happevoile ne relache rien
        verif(otage.getVehicle() == ravisseur,
                "la proie ne peut pas descendre tant qu'elle est retenue");
        // Height at the moment of the grab; suite requires the prey to have risen more than 2.4
        // blocks from here.
        departOtage = otage.getY();
    }

    // --- bourrebouches : galerie, poussée, barrage simple ----------------------------------

    private static void bourrebouches(ServerLevel n, TerrainStrate2 t, TunnelsStrate2 g, double[] q,
                                      int noeud) {
        Vec3 m = new Vec3(q[0], q[1], q[2]);
        Vec3 nd = new Vec3(g.nx[noeud], g.ny[noeud], g.nz[noeud]);
        // Unit vector from the mouth towards the linked node, i.e. along the tunnel going inwards.
        Vec3 axe = nd.subtract(m).normalize();
        // sol du boyau à 7 blocs de la bouche, puis 2,5 blocs plus loin vers le noeud
        Vec3 pz = solBoyau(n, g, m, axe, 7);
        // Bourrebouche floor is searched 2.5 blocks further in from the zombie's floor, so the
        // zombie stands between it and the mouth.
        Vec3 pb = pz == null ? null : solBoyau(n, g, pz, axe, 2.5);
        verif(pz != null && pb != null, "sol du boyau pres de la bouche : " + pz + " / " + pb);
        // Without both floors no later tunnel check can be placed, so the rest of this section is
        // skipped.
        if (pz == null || pb == null) return;

        Zombie z = poser(n, EntityType.ZOMBIE, pz);
        z.setNoAi(true);
        Bourrebouche b = poser(n, FaunePuits.BOURREBOUCHE.get(), pb);
        b.setNoAi(true);

        // le guide donne la direction de sortie depuis la position du zombie
        Vec3 dir = GuideGalerie.versSortie(g, z.position());
        // Guide's exit direction must point towards the mouth: a dot product above 0.3 allows up
        // to about 72 degrees off.
        verif(dir != null && dir.dot(m.subtract(z.position()).normalize()) > 0.3,
                "guide : direction de sortie " + dir);

        // poussée : le zombie est placé entre la bourrebouche et la bouche
        z.setPos(b.getX() - axe.x * 1.2, z.getY(), b.getZ() - axe.z * 1.2);
        // Velocity before the push, so only the change caused by pousser is measured.
        Vec3 avant = z.getDeltaMovement();
        float pv = z.getHealth();
        boolean p = b.pousser(z);
        Vec3 dv = z.getDeltaMovement().subtract(avant);
        // Push must report success, add more than 0.01 horizontal velocity, and point towards the
        // mouth.
        verif(p && dv.horizontalDistance() > 0.01 && dv.dot(m.subtract(z.position())) > 0,
                "poussee vers la sortie : dv=" + dv);
        // Pushing must not count as an attack and must leave health unchanged.
        verif(!b.doHurtTarget(z) && z.getHealth() == pv,
                "aucun degat (" + pv + " -> " + z.getHealth() + ")");

        // même bourrade sur un faux joueur : vitesse marquée puis un tic de mouvement
        net.neoforged.neoforge.common.util.FakePlayer fj
                = net.neoforged.neoforge.common.util.FakePlayerFactory.get(n,
                new com.mojang.authlib.GameProfile(UUID.randomUUID(), "Bourre"));
        // Fresh fake player with a random id, at the same spot 1.2 blocks mouthward of the
        // bourrebouche, starting at rest.
        fj.setPos(b.getX() - axe.x * 1.2, z.getY(), b.getZ() - axe.z * 1.2);
        fj.setDeltaMovement(Vec3.ZERO);
        Vec3 depart = fj.position();
        b.tickCount = 0; //remet le compteur de tics à zéro avant la seconde poussée
        boolean pj = b.pousser(fj);
        Vec3 vj = fj.getDeltaMovement();
        fj.move(net.minecraft.world.entity.MoverType.SELF, vj); //simule le tic de mouvement suivant
        Vec3 dep = fj.position().subtract(depart);
        // Player needs more than 0.4 horizontal speed, a one-tick move of over 0.2 towards the
        // mouth, and hurtMarked set, which makes the server send the new velocity to the client.
        verif(pj && vj.horizontalDistance() > 0.4
                        && dep.dot(m.subtract(depart).multiply(1, 0, 1).normalize()) > 0.2
                        && fj.hurtMarked,
                "bourrade du joueur vers la sortie : v=" + vj + " deplacement " + dep);
        // Discarded at once; it is not in POSES, so nettoyer would not remove it.
        fj.discard();

        // barrage : plusieurs bourrebouches côte à côte, en travers du boyau
        Vec3 lat = new Vec3(-axe.z, 0, axe.x).normalize();
        // Adds one bourrebouche on each side, 1.3 blocks sideways from pb, skipping the centre
        // already occupied; a side without floor is left empty.
        for (int k = -1; k <= 1; k++) {
            if (k == 0) continue;
            Vec3 pk = sol(n, pb.add(lat.scale(k * 1.3)));
            if (pk != null) poser(n, FaunePuits.BOURREBOUCHE.get(), pk).setNoAi(true);
        }
        // Zombie goes back to its first floor spot at rest before walking into the wall.
        z.setDeltaMovement(Vec3.ZERO);
        z.setPos(pz.x, pz.y, pz.z);
        // le zombie avance le long du boyau et doit buter contre la bourrebouche
        Vec3 axeH = new Vec3(axe.x, 0, axe.z).normalize();
        // Signed distance from the blocker along the horizontal tunnel axis; negative means
        // mouthward. Ten moves of 0.6 try to carry it up to 6 blocks inwards.
        double d0 = z.position().subtract(pb).dot(axeH);
        for (int k = 0; k < 10; k++) z.move(net.minecraft.world.entity.MoverType.SELF,
                axeH.scale(0.6));
        double d1 = z.position().subtract(pb).dot(axeH);
        // Stopped means the two boxes touch. Head on, with widths 1.5 and 0.6, the zombie centre
        // stays below -1.05 + 0.05 = -1.0 along the axis; the boxes don't turn with a slanting
        // tunnel, so there they can meet nearer than that.
        verif(d1 < -(b.getBbWidth() + z.getBbWidth()) * 0.5 + 0.05
                        || z.getBoundingBox().inflate(0.05).intersects(b.getBoundingBox()),
                "barrage : le zombie bute (" + f(d0) + " -> " + f(d1)
                        + " le long du boyau)");

        // une mimoroche peut achever une bourrebouche affaiblie
        Bourrebouche faible = poser(n, FaunePuits.BOURREBOUCHE.get(), pb.add(0, 0, 0));
        // Three health, so one bite is expected to kill it.
        faible.setNoAi(true);
        faible.setHealth(3);
        Mimoroche l = poser(n, FaunePuits.MIMOROCHE.get(), pz);
        l.setNoAi(true);
        // Bite is called directly; the mimoroche has no AI, so this tests mordre itself.
        l.mordre(faible);
        verif(!faible.isAlive(), "une mimoroche peut achever une bourrebouche");

        // morsure : dégâts + poison sur un cochon
        Pig cochon = poser(n, EntityType.PIG, pz);
        cochon.setNoAi(true);
        float pv2 = cochon.getHealth();
        l.mordre(cochon);
        // Bite must lower health and apply poison.
        verif(cochon.getHealth() < pv2 && cochon.hasEffect(MobEffects.POISON),
                "morsure : degats + poison (" + pv2 + " -> " + cochon.getHealth() + ")");
    }

    /**
     * Retire tous les buts et toutes les cibles de l'IA du mob ; sa navigation reste en place.
     */
    @Nullable
    private static void figer(Mob m) {
        // Accepting every goal empties both selectors; physics and navigation still run on each
        // tick.
        m.goalSelector.removeAllGoals(gl -> true);
        m.targetSelector.removeAllGoals(gl -> true);
    }

    @Nullable
    private static Vec3 solBoyau(ServerLevel n, TunnelsStrate2 g, Vec3 m, Vec3 axe, double d) {
        // Horizontal direction perpendicular to the tunnel axis.
        Vec3 lat = new Vec3(-axe.z, 0, axe.x).normalize();
        // 35 candidates are tried in order of growing offset: along the axis 0, +1, -1, +2, -2 and
        // across it 0, ±1, ±2, ±3.
        for (double dd : new double[]{0, 1, -1, 2, -2}) {
            for (int l : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                Vec3 c = m.add(axe.scale(d + dd)).add(lat.scale(l));
                // Floor search begins 8 blocks above each candidate; a floor counts only if the
                // tunnel set contains it, so rock above or beside the tunnel is rejected.
                net.minecraft.core.BlockPos s = PopulationPuits.sol(n,
                        net.minecraft.core.BlockPos.containing(c).above(8), 20);
                // le sol doit être dans le boyau
                if (s != null && g.contient(s.getX(), s.getY(), s.getZ()))
                    return Vec3.atBottomCenterOf(s);
            }
        }
        // Null when none of the 35 candidates has a floor inside the tunnel.
        return null;
    }

    private static Vec3 sol(ServerLevel n, Vec3 p) {
        // Same floor search from only 2 blocks above, with 10 in place of 20; null when nothing is
        // found.
        net.minecraft.core.BlockPos s = PopulationPuits.sol(n,
                net.minecraft.core.BlockPos.containing(p).above(2), 10);
        return s == null ? null : Vec3.atBottomCenterOf(s);
    }

    // --- mimoroches : camouflage, grimpeur, harceleur ---------------------------------------

    private static void mimoroches(ServerLevel n, TerrainStrate2 t, TunnelsStrate2 g) {
        // Bench centre at (40, 28, 0); its 11 x 11 deepslate top spans x 35 to 45 and z -5 to 5.
        banc = new net.minecraft.core.BlockPos(40, Y_BANC, 0);
        forcer(n, banc.getX(), banc.getZ(), 2);
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                // Flag 2 sends the change to clients without updating neighbours, so nearby blocks
                // do not react.
                n.setBlock(banc.offset(x, 0, z), Blocks.DEEPSLATE.defaultBlockState(), 2);
            }
        }
        // Tuff pillar fills y 29 to 37 on the bench centre; nettoyer clears the same box.
        for (int y = 1; y <= H_PILIER; y++) {
            n.setBlock(banc.offset(0, y, 0), Blocks.TUFF.defaultBlockState(), 2);
        }

        // Lip set to its own block and goals removed so it stays still on deepslate, where suite
        // expects camouflage.
        camo = poser(n, FaunePuits.MIMOROCHE.get(), Vec3.atBottomCenterOf(banc.offset(3, 1, 3)));
        camo.levre = banc.offset(3, 1, 3);
        figer(camo);
        grimpeur = poser(n, FaunePuits.MIMOROCHE.get(), Vec3.atBottomCenterOf(banc.offset(1, 1, 0)));
        // Keeps its AI and gets the pillar top (y 38) as its lip, so reaching it means climbing
        // the tuff.
        grimpeur.levre = banc.offset(0, H_PILIER + 1, 0);

        // bousculade : mimoroche au bord ouest du banc, bourrebouche juste à côté
        bouscule = poser(n, FaunePuits.MIMOROCHE.get(),
                new Vec3(banc.getX() - R + 0.30, banc.getY() + 1, -3.5));
        // Centre at x 35.3, 0.3 inside the west edge; the bourrebouche at x 36.2 is to its east.
        // Both lose their goals but still tick, so only the push can move them.
        figer(bouscule);
        bousculeuse = poser(n, FaunePuits.BOURREBOUCHE.get(),
                new Vec3(banc.getX() - R + 1.2, banc.getY() + 1, -3.5));
        figer(bousculeuse);
        xBouscule = bouscule.getX();

        // harceleur : sur la lèvre de la bouche la plus éloignée en angle de la bouche d'accroche
        double a0 = Math.atan2(g.bouches.get(bouche)[2], g.bouches.get(bouche)[0]);
        // Angle of each mouth around the axis in the x-z plane; the mouth with the largest wrapped
        // difference, up to 180 degrees, wins. With the chosen mouth at 10 degrees, one at 190
        // gives 180.
        int autre = -1;
        double pire = -1;
        for (int k = 0; k < g.bouches.size(); k++) {
            double[] qk = g.bouches.get(k);
            double da = Math.abs(net.minecraft.util.Mth.wrapDegrees(
                    Math.toDegrees(Math.atan2(qk[2], qk[0]) - a0)));
            // Strict comparison from -1 means the first mouth always sets autre, so even a single
            // mouth yields a valid index.
            if (da > pire) { pire = da; autre = k; }
        }
        double[] qa = g.bouches.get(autre);
        forcer(n, qa[0], qa[2], 2);
        // Lip is picked with the level's own random, so it can differ from run to run; null skips
        // the harasser.
        levre = PopulationPuits.levre(n, g, autre, n.random);
        verif(levre != null, "levre de la bouche " + autre + " (" + f(pire) + " degres de "
                + "l'accroche) : " + levre);
        if (levre != null) {
            harceleur = poser(n, FaunePuits.MIMOROCHE.get(), Vec3.atBottomCenterOf(levre));
            harceleur.levre = levre;
            // Target two blocks east of the lip, dropped to its floor, or on the lip itself when
            // no floor is found.
            Vec3 pc = sol(n, Vec3.atBottomCenterOf(levre).add(2, 0, 0));
            cible = poser(n, FaunePuits.BOURREBOUCHE.get(), pc != null ? pc
                    : Vec3.atBottomCenterOf(levre));
            cible.setNoAi(true);
            // Without AI and with bouscule off it stays a passive target that suite checks for
            // lost health.
            cible.bouscule = false;
        }
    }

    // --- suite --------------------------------------------------------------------------

    private static int suite(CommandContext<CommandSourceStack> c) {
        ok = 0;
        ko = 0;
        ServerLevel n = s2(c);
        if (n == null) return 0;
        try {
            TerrainStrate2 t = TerrainStrate2.actuel();

            // patrouille : la bourrebouche a parcouru les galeries et y est restée
            double dp = patrouilleuse.position().distanceTo(departPatrouille);
            // Counts as inside the galleries if either the foot block or the one above is in the
            // tunnel set.
            net.minecraft.core.BlockPos bp = patrouilleuse.blockPosition();
            boolean dedans = t.tunnels().contient(bp.getX(), bp.getY(), bp.getZ())
                    || t.tunnels().contient(bp.getX(), bp.getY() + 1, bp.getZ());
            // Needs more than 15 blocks walked, over 6 from the start, and still inside.
            verif(patrouilleuse.isAlive() && patrouilleuse.parcouru > 15 && dp > 6 && dedans,
                    "patrouille : " + f(patrouilleuse.parcouru) + " blocs parcourus, "
                            + f(dp) + " du depart, dans les galeries " + dedans);

            // vol : a bougé, ne tombe pas
            double dv = vol.position().distanceTo(departVol);
            // Must have moved over 2 blocks and lost less than 25 in height.
            verif(vol.isAlive() && dv > 2 && vol.getY() > departVol.y - 25,
                    "vol : " + f(dv) + " blocs parcourus, y " + f(departVol.y) + " -> "
                            + f(vol.getY()) + " (ne tombe pas)");

            // accroche : au-dessus de la bouche
            Vec3 pa = Happevoile.pointAccroche(t, bouche);
            // Without an anchor point the distance defaults to 99, which fails the 4-block test.
            double da = pa == null ? 99 : accroche.position().distanceTo(pa);
            verif(accroche.etat() == 2 && da < 4,
                    "accroche au-dessus de la bouche : etat " + accroche.etat() + ", " + f(da)
                            + " blocs du point");

            // enlèvement : la proie est montée
            double monte = otage.getY() - departOtage;
            // Rise above 2.4 passes whether or not it is still held; the message only reports
            // which.
            verif(monte > 2.4,
                    "enlevement : proie montee de " + f(monte) + " blocs" + (otage.getVehicle()
                            == ravisseur ? " (encore tenue)" : " (lachee depuis)"));

            // mal de la remontée mesuré sur un faux joueur placé au départ puis à la hauteur
            // de la proie
            FakePlayer fp = FakePlayerFactory.getMinecraft(n);
            // Shared fake player of the level, so effects and stored samples are cleared before
            // and after use.
            fp.removeAllEffects();
            fp.setPos(otage.getX(), departOtage, otage.getZ());
            MalRemontee.oublier(fp);
            // First sample at the grab height; the second at the prey's current height gives the
            // climb.
            MalRemontee.echantillon(fp, departOtage); // échantillon de départ
            fp.setPos(otage.getX(), otage.getY(), otage.getZ());
            double m = MalRemontee.echantillon(fp, otage.getY());
            // Climb above 3.0 must apply both the stratum 1 and stratum 2 sickness effects.
            verif(m > 3.0 && fp.hasEffect(Strate1.MAL_REMONTEE)
                            && fp.hasEffect(Strate2.MAL_REMONTEE),
                    "mal de la remontee declenche par l'enlevement (montee " + f(m)
                            + " > 3.0)");
            // oublie les échantillons et retire les effets du faux joueur
            MalRemontee.oublier(fp);
            fp.removeAllEffects();
            // Health under 200 shows the happevoile hit its prey while holding it.
            verif(otage.getHealth() < 200, "coups pendant la saisie : " + otage.getHealth() + "/200");

            // camouflage : immobile sur l'ardoise du banc, ignorée par la happevoile ;
            // en mouvement, démasquée
            verif(camo.camoufle() && camo.porteur() != null && camo.porteur().is(Blocks.DEEPSLATE),
                    "camouflage au calme sur l'ardoise : " + camo.camoufle() + " porteur "
                            + camo.porteur());
            // Uses the hauling happevoile as the viewer, which must not see the camouflaged
            // mimoroche.
            verif(!ravisseur.visable(camo), "l'happevoile ignore la mimoroche camouflee");
            // Clearing flag 2 removes camouflage; the same viewer must now see it.
            camo.drapeau((byte) 2, false); // retire le camouflage
            verif(ravisseur.visable(camo), "... mais la voit sans camouflage");
            camo.setDeltaMovement(0.30, 0, 0);
            // One manual tick at 0.30 horizontal speed must be enough to drop camouflage.
            camo.tick();
            verif(!camo.camoufle(), "plus de camouflage en courant");

            // grimpeur : a grimpé au pilier de tuf
            verif(grimpeur.grimpes > 0 && grimpeur.paroiVue != null
                            && grimpeur.paroiVue.is(Blocks.TUFF)
                            && grimpeur.hautGrimpe > banc.getY() + 3,
                    "marche a la paroi du pilier : " + grimpeur.grimpes + " tics, paroi "
                            + grimpeur.paroiVue + ", y " + f(grimpeur.hautGrimpe - banc.getY()
                            - 1) + " au plus haut");

            // bousculade : la mimoroche est poussée puis tombe hors du banc
            verif(bousculeuse.bousculades > 0 && bouscule.xMin < xBouscule - 0.5,
                    "bourrebouche : mimoroche bousculee vers l'axe (" + bousculeuse.bousculades
                            + "), x " + f(xBouscule) + " -> " + f(bouscule.xMin));
            // Jostle passes with at least one push and a lowest x under xBouscule - 0.5, i.e.
            // about 34.8; the fall needs a lowest y under 26, two blocks below the bench top.
            verif(bouscule.yMin < banc.getY() - 2, "... et tombee hors du banc dans le vide (y "
                    + f(bouscule.yMin - banc.getY()) + ")");

            // harceleur : boucle course → morsure → retraite, PV de la cible entamés
            if (harceleur != null) {
                // One bite and one return to watch show the full cycle has run at least once.
                verif(harceleur.morsures >= 1 && harceleur.boucles >= 1,
                        "boucle course -> morsure -> retraite : " + harceleur.morsures
                                + " morsure(s), " + harceleur.boucles + " retour(s) au guet, "
                                + "etat " + harceleur.etat());
                verif(cible.getHealth() < cible.getMaxHealth(),
                        "bourrebouche entamee : " + cible.getHealth() + "/" + cible.getMaxHealth());
                // reste près de sa lèvre sans entrer dans les galeries
                double dl = harceleur.position().distanceTo(Vec3.atBottomCenterOf(levre));
                net.minecraft.core.BlockPos hp = harceleur.blockPosition();
                // Being inside a tunnel counts as entering only beyond 3 blocks from the lip; the
                // lip may itself sit in a tunnel block.
                boolean entre = t.tunnels().contient(hp.getX(), hp.getY(), hp.getZ()) && dl > 3;
                // Passes if not inside and within 9 blocks of the lip.
                verif(!entre && dl < 9, "reste sur sa levre (" + f(dl) + " blocs), n'entre pas");
            }
        } catch (Throwable e) {
            HoleMod.LOGGER.error("[puits] exception", e);
            verif(false, "exception " + e);
        }
        return bilan("suite");
    }

    // --- fin ----------------------------------------------------------------------------

    private static int fin(CommandContext<CommandSourceStack> c) {
        ok = 0;
        ko = 0;
        ServerLevel n = s2(c);
        if (n == null) return 0;
        try {
            // Keeps the forced chunks, since population below needs them loaded.
            nettoyer(n, false); // gabarits + proies, chunks gardés pour peupler
            TerrainStrate2 t = TerrainStrate2.actuel();
            TunnelsStrate2 g = t.tunnels();
            // Uses the mouth index set by test; fin is meant to follow test and suite.
            double[] q = g.bouches.get(bouche);

            // apparition : 6 à 14 happevoiles et des mimoroches autour d'un point du puits
            Vec3 u = new Vec3(q[0], 0, q[2]).normalize();
            // Point 30 blocks from the mouth towards the axis: a mouth at (100, y, 0) gives j =
            // (70, y, 0). Its 13 x 13 forced chunks surround it.
            Vec3 j = new Vec3(q[0], q[1], q[2]).subtract(u.scale(30));
            forcer(n, j.x, j.z, 6);
            PopulationPuits.actif = true;
            // Sixty population passes around j, counted in a box 200 wide and 300 high on each
            // side.
            for (int k = 0; k < 60; k++) PopulationPuits.peupler(n, t, j);
            net.minecraft.world.phys.AABB z = new net.minecraft.world.phys.AABB(j, j)
                    .inflate(200, 300, 200);
            int h = PopulationPuits.compter(n, FaunePuits.HAPPEVOILE.get(), z);
            int m = PopulationPuits.compter(n, FaunePuits.MIMOROCHE.get(), z);
            // Happevoile count must land between 6 and 14 inclusive.
            verif(h >= 6 && h <= 14, "apparition happevoiles : " + h);
            verif(m > 0, "apparition mimoroches aux levres : " + m);
            // Cleared again so the nest count below only sees newborn bourrebouches.
            nettoyer(n, false);

            // repeuplement du nid : des bourrebouches y naissent (3 max)
            int nid = nidProche(g, q);
            Vec3 cn = new Vec3(g.nx[nid], g.ny[nid], g.nz[nid]);
            // Population centre 30 blocks east of the nest, where test forced chunks, while
            // counting uses the nest box.
            Vec3 j2 = cn.add(30, 0, 0);
            for (int k = 0; k < 60; k++) PopulationPuits.peupler(n, t, j2);
            // Cube of nest radius plus 4 blocks on each side around the nest centre.
            net.minecraft.world.phys.AABB zn = new net.minecraft.world.phys.AABB(cn, cn)
                    .inflate(g.nr[nid] + 4);
            int b = PopulationPuits.compter(n, FaunePuits.BOURREBOUCHE.get(), zn);
            // Between 1 and 3 passes; zero prints the diagnostic below.
            verif(b > 0 && b <= 3, "repeuplement du nid " + nid + " : " + b
                    + " bourrebouche(s) (max 3)");
            if (b == 0) {
                // diagnostic : que vaut ce nid
                var sol = PopulationPuits.sol(n, net.minecraft.core.BlockPos.containing(cn), 12);
                // Counts nests whose squared distance from j2 lies between 16 and 96 blocks.
                int proches = 0;
                for (int i : g.nids) {
                    double d = new Vec3(g.nx[i], g.ny[i], g.nz[i]).distanceToSqr(j2);
                    proches += d < 96 * 96 && d > 16 * 16 ? 1 : 0;
                }
                info("nid " + cn + " r " + f(g.nr[nid]) + ", sol " + sol + ", bloc "
                        + n.getBlockState(net.minecraft.core.BlockPos.containing(cn)) + ", "
                        + proches + " nids proches, total " + PopulationPuits.compter(n,
                        FaunePuits.BOURREBOUCHE.get(),
                        new net.minecraft.world.phys.AABB(j2, j2).inflate(1024, 512, 1024)));
            }
            // Only the first bourrebouche found is checked, then the loop breaks; none found means
            // no check.
            for (Bourrebouche x : n.getEntitiesOfClass(Bourrebouche.class, zn)) {
                // Its nest must be set and lie inside the tunnel set.
                verif(x.nid != null && g.contient(x.nid.getX(), x.nid.getY(), x.nid.getZ()),
                        "nee au nid, dans la galerie " + x.nid);
                break;
            }
        } catch (Throwable e) {
            HoleMod.LOGGER.error("[puits] exception", e);
            verif(false, "exception " + e);
        } finally {
            // Runs even after an exception: population back on, entities and bench cleared, and
            // chunks released.
            PopulationPuits.actif = true;
            nettoyer(n, true);
        }
        return bilan("fin");
    }

    private static void nettoyer(ServerLevel n, boolean liberer) {
        // Placed mobs are discarded first, wherever they are.
        for (Entity e : POSES) e.discard();
        POSES.clear();
        // puis toute la faune, les objets et les orbes restés dans la zone
        net.minecraft.world.phys.AABB tout = new net.minecraft.world.phys.AABB(
                -1024, -128, -1024, 1024, 400, 1024);
        // Then every shaft mob, dropped item and experience orb in x and z from -1024 to 1024, y
        // -128 to 400.
        for (EntityType<?> ty : java.util.List.of(FaunePuits.HAPPEVOILE.get(),
                FaunePuits.BOURREBOUCHE.get(), FaunePuits.MIMOROCHE.get(),
                net.minecraft.world.entity.EntityType.ITEM,
                net.minecraft.world.entity.EntityType.EXPERIENCE_ORB)) {
            for (Entity e : n.getEntities(ty, tout, e -> true)) e.discard();
        }
        // Clears the bench and pillar box (y 0 to H_PILIER) to air; banc is then null, so a second
        // call skips this.
        if (banc != null) {
            for (int x = -R; x <= R; x++) {
                for (int z = -R; z <= R; z++) {
                    for (int y = 0; y <= H_PILIER; y++) {
                        n.setBlock(banc.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
            banc = null;
        }
        // Forced chunks survive this call unless liberer is set; only the final call in fin passes
        // true.
        if (!liberer) return;
        for (ChunkPos p : FORCES) n.setChunkForced(p.x, p.z, false);
        FORCES.clear();
    }
}
