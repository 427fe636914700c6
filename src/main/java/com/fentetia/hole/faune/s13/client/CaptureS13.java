/*
 * Runs an unattended screenshot tour from the client tick. It opens or creates a dedicated
 * creative world, then builds a script of steps (Etape) in the shared ETAPES list and plays it
 * back one step at a time. A step can queue an action on the integrated server thread, wait a
 * number of ticks, and name a screenshot taken once that wait has run out. The markers "#attendre"
 * and "#barriere" instead hold playback until the player has settled in stratum 13 or until a
 * condition holds. Builder methods such as creature, naturel, desir13 and the escalade series
 * append steps only when the SEUL filter keeps them, and they share static scene state (n,
 * x0/y0/z0, POSES, sujet) that vider() resets. The client stops itself after the last step, or
 * earlier when the watchdog trips.
 */
package com.fentetia.hole.faune.s13.client;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.Onglets;
import com.fentetia.hole.atelier.Tour13;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.BlocAncrageB;
import com.fentetia.hole.escalade.BlocCoinceur;
import com.fentetia.hole.escalade.BlocEchelleBambou;
import com.fentetia.hole.escalade.BlocEchelleCorde;
import com.fentetia.hole.escalade.BlocLueur;
import com.fentetia.hole.escalade.BlocRelais;
import com.fentetia.hole.escalade.CordesPosees;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.escalade.Nacelle;
import com.fentetia.hole.escalade.ObjetCorde;
import com.fentetia.hole.escalade.ObjetEchelleBambou;
import com.fentetia.hole.escalade.ObjetNacelle;
import com.fentetia.hole.escalade.ObjetPoulie;
import com.fentetia.hole.escalade.ObjetTreuil;
import com.fentetia.hole.escalade.PlombLest;
import com.fentetia.hole.escalade.TreuilBE;
import com.fentetia.hole.faune.s13.AncresRouille;
import com.fentetia.hole.faune.s13.Bourrasquin;
import com.fentetia.hole.faune.s13.BourrasquinsS13;
import com.fentetia.hole.faune.s13.Brumivore;
import com.fentetia.hole.faune.s13.BrumivoresS13;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.CerfsS13;
import com.fentetia.hole.faune.s13.Eclairvol;
import com.fentetia.hole.faune.s13.EclairvolsS13;
import com.fentetia.hole.faune.s13.EssaimRouille;
import com.fentetia.hole.faune.s13.EssaimsS13;
import com.fentetia.hole.faune.s13.FaucheuxS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Fulgurophide;
import com.fentetia.hole.faune.s13.FulgurophidesS13;
import com.fentetia.hole.faune.s13.Gouttelin;
import com.fentetia.hole.faune.s13.GouttelinsS13;
import com.fentetia.hole.faune.s13.Grondecroc;
import com.fentetia.hole.faune.s13.GrondecrocsS13;
import com.fentetia.hole.faune.s13.Nimbodrac;
import com.fentetia.hole.faune.s13.NimbodracsS13;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.faune.s13.ParatonnellesS13;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.RegistreOeufs;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.NoeudBE;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.EquipementS13;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.OeufsStrate13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.SangOrage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Galerie S13 : chaque bête posée sur un décor de la strate 13, photographiée
 * sous plusieurs angles, frappée d'un éclair scénique puis relâchée avec son IA.
 *
 * <p>Lancement :</p>
 * <pre>
 * .\gradlew.bat runClient --offline  -Dseroka.capture=s13
 * </pre>
 * Le monde de capture se crée seul et reste : les lancements suivants le réutilisent.
 * Images dans le dossier screenshots du jeu.
 *
 * <p>Filtre des séries avec {@code -Dseroka.capture.seul=cerf,essaim}.
 * Le client s'arrête une fois toutes les étapes passées.</p>
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class CaptureS13 {

    /**
     * Never instantiated: every field and method is static, and the tick handler reaches them
     * directly.
     */
    private CaptureS13() {
    }

    /**
     * The class does nothing unless fentetia.capture is set, whatever its value.
     */
    static final boolean ACTIF = System.getProperty("fentetia.capture") != null;
    /**
     * World folder name, built from the property value with every character other than ASCII
     * letters, digits and underscore removed. A value of "s13" gives "capture_s13_s13", and "a b!"
     * gives "capture_s13_ab". The "x" default is used only when the property is absent, and ACTIF
     * is then false, so the tour never runs.
     */
    static final String MONDE = "capture_s13_"
            + System.getProperty("fentetia.capture", "x").replaceAll("[^A-Za-z0-9_]", "");

    /**
     * One script entry. nom is the screenshot base name, or null for none, or one of the markers
     * "#attendre" and "#barriere". attente is the number of ticks to wait after the step is
     * pulled. action runs on the server thread and may be null. When a step has both an action and
     * a name, the action runs first and the capture comes after the wait.
     */
    record Etape(String nom, int attente, Consumer<MinecraftServer> action) {
    }

    /**
     * The whole script, built by script() on the first in-game tick and read in order through idx.
     */
    static final List<Etape> ETAPES = new ArrayList<>();
    /**
     * Set once the request to open or create the capture world has been sent, so the title-screen
     * branch runs only once.
     */
    static boolean lance;
    /**
     * Set on the first tick that has a level, a player and a server; that tick builds the script.
     */
    static boolean pret;
    /**
     * Volatile because scene() sets it on the server thread while tic() reads and clears it on the
     * client thread.
     */
    static volatile boolean attendreS13;
    /**
     * Consecutive ticks spent in stratum 13 with no screen open; reset to zero by any tick that
     * fails either condition.
     */
    static int enS13;
    /**
     * Ticks spent outside stratum 13 while waiting. It is never reset, so it adds up across every
     * wait, and past 6000 it stops the client.
     */
    static int horsS13;
    /**
     * Index of the next step to pull. It runs one past ETAPES.size() so that a final 40-tick pause
     * comes before the client stops.
     */
    static int idx;
    /**
     * Countdown in ticks. While it is above zero, tic() only decrements it and returns.
     */
    static int attente;
    /**
     * Counts every handled tick from launch, including ticks on the title screen, for the 40-tick
     * start delay and the log.
     */
    static int tics;
    /**
     * Number of screenshots requested. It is part of the watchdog signature and is reported at the
     * end.
     */
    static int vues;
    /**
     * Pending screenshot name. It is set when a named step is pulled and consumed on the first
     * tick after that step's wait.
     */
    static String prise;

    // La scène et ses poses.
    static ServerLevel n;
    /**
     * Centre of the test platform: x0 and z0 are the chosen column, and y0 is the height of the
     * polished andesite floor. scene() sets them, and every creature pose is placed relative to
     * them.
     */
    static int x0, y0, z0;
    /**
     * Entities spawned for the current scene; vider() discards them all, so every scene helper
     * that spawns something adds it here.
     */
    static final List<Entity> POSES = new ArrayList<>();
    /**
     * Most recent posed subject, which centre() and the camera lambdas frame; it is null after
     * vider().
     */
    static Entity sujet;

    /**
     * Garde-fou : quand une suite automatique se bloque en silence, le
     * client s'arrête net. Deux seuils : trente secondes sans aucun
     * progrès de l'étape, du pilote de marées ou des vues, et dix
     * minutes pour la suite entière.
     */
    static long gfSignature = Long.MIN_VALUE;
    /**
     * Time in milliseconds when the signature last changed, i.e. the last moment any progress was
     * seen.
     */
    static long gfDepuis;
    /**
     * Time of the first watched tick, which is the start of the ten-minute budget; zero until
     * then.
     */
    static long gfDebut;
    /**
     * Latched once the watchdog has fired, so later ticks return at once without logging or
     * stopping again.
     */
    static boolean gfArret;

    /**
     * Returns true when the current tick must not go further. It watches only when the filter is
     * non-empty and one of its entries is a prefix of "t300_vrai_pilotes", because retenue tests
     * startsWith. The filter entries "t300", "t300_vrai" and "t300_vrai_pilotes" all switch it on,
     * while "cerf" does not.
     */
    static boolean gardeFou(Minecraft mc) {
        // Seule la suite des pilotes est surveillée.
        if (SEUL.isEmpty() || !retenue("t300_vrai_pilotes")) {
            return false;
        }
        // Arrêt déjà demandé.
        if (gfArret) {
            return true;
        }
        // Wall-clock time is used rather than ticks, so that a client whose ticks have stalled is
        // still measured correctly.
        long now = System.currentTimeMillis();
        // The first watched tick starts the global ten-minute budget.
        if (gfDebut == 0L) {
            gfDebut = now;
        }
        // Folds the step index, VraiUsage.fait, PiloteMaree.idx and the screenshot count into one
        // long, so that a change in any of them changes the value. For example, with idx 5, both
        // counters at 0 and 3 views, the signature is 5 * 1_000_003 + 3 = 5_000_018.
        long sig = idx * 1_000_003L + VraiUsage.fait * 7919L + PiloteMaree.idx * 31L + vues;
        // A new signature counts as progress and restarts the thirty-second window.
        if (sig != gfSignature) {
            gfSignature = sig;
            gfDepuis = now;
        }
        // The stall test comes first, so a suite that is both stalled and over ten minutes logs
        // the thirty-second reason. Otherwise, 600,000 ms after gfDebut the global limit applies,
        // and null means keep going.
        String pourquoi = now - gfDepuis > 30_000L
                ? "30 s sans progres (etape " + idx + ", pilote case " + PiloteMaree.idx + ")"
                : now - gfDebut > 600_000L ? "delai global de 10 min depasse" : null;
        if (pourquoi == null) {
            return false;
        }
        // Latch before stopping, so the remaining ticks before shutdown take the early return at
        // the top.
        gfArret = true;
        journal("garde-fou : " + pourquoi + ", arret du client");
        if (PiloteMaree.actif) {
            PiloteMaree.arreter("garde-fou");
        }
        // Asks the client to shut down; the caller's true return keeps this tick from doing
        // anything further.
        mc.stop();
        return true;
    }

    /**
     * Writes each message both to the mod logger and to capture_journal.txt in the game directory,
     * creating the file if needed and appending otherwise. Any write failure is swallowed, so a
     * journal problem can never break the tour.
     */
    static void journal(String s) {
        HoleMod.LOGGER.info("[capture] " + s);
        try {
            var fichier = new java.io.File(Minecraft.getInstance().gameDirectory,
                    "capture_journal.txt");
            java.nio.file.Files.writeString(fichier.toPath(), s + "\n",
                    java.nio.charset.StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE,
                    java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception ignore) {
        }
    }

    /**
     * Main driver, called after every client tick. The order of checks matters: world start,
     * in-game guard, screen handling, script build, watchdog, wait countdown, barrier, stratum
     * wait, pending capture, then the next step. Each of these gates returns early, so at most one
     * new step is pulled per tick.
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post e) {
        // Without the property the handler returns at once, so normal play is untouched.
        if (!ACTIF) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Counted before any gate, so the title-screen delay below measures real ticks since
        // launch.
        tics++;

        // Waits for the title screen plus more than 40 ticks, then fires once.
        if (!lance && mc.screen instanceof TitleScreen && tics > 40) {
            // Set before the attempt, so a failed open or create is not retried every tick; the
            // journal records the failure instead.
            lance = true;
            // Jamais de pause qui surgit au beau milieu d'une capture.
            mc.options.pauseOnLostFocus = false;
            try {
                // An existing capture world is reopened, so later launches reuse the terrain
                // instead of regenerating it.
                if (mc.getLevelSource().levelExists(MONDE)) {
                    journal("ouvre " + MONDE);
                    mc.createWorldOpenFlows().openWorld(MONDE, () -> journal("ouverture refusee"));
                } else {
                    journal("cree " + MONDE);
                    // Turns off the mob spawning, daylight and weather rules, so the lighting and
                    // population stay the same from one capture to the next.
                    var regles = new GameRules();
                    regles.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, null);
                    regles.getRule(GameRules.RULE_DAYLIGHT).set(false, null);
                    regles.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, null);
                    // A creative, non-hardcore world on easy difficulty with commands allowed,
                    // using the default data configuration.
                    LevelSettings ls = new LevelSettings(MONDE, GameType.CREATIVE, false,
                            Difficulty.EASY, true, regles, WorldDataConfiguration.DEFAULT);
                    // Created with the fixed seed 271271 and normal dimensions, so each fresh
                    // capture world gets the same terrain.
                    mc.createWorldOpenFlows().createFreshLevel(
                            MONDE, ls, new WorldOptions(271271L, false, false),
                            WorldPresets::createNormalWorldDimensions, mc.screen);
                }
            } catch (Exception x) {
                journal("echec monde : " + x);
            }
            // Nothing else this tick: level, player and server are not ready until the world has
            // loaded, and the next gate covers those ticks.
            return;
        }

        // The integrated server is the one that step actions are sent to through srv.execute.
        IntegratedServer srv = mc.getSingleplayerServer();
        // Any tick while loading, on a menu, or after leaving the world does nothing.
        if (mc.level == null || mc.player == null || srv == null) {
            return;
        }

        // HUD masqué, sauf pour les prises de jauge ; les écrans ouverts se
        // ferment, sauf le menu créatif photographié.
        mc.options.hideGui = !(prise != null && prise.contains("jauge"));
        // Any screen that opens, for example a pause or chat screen, is closed at once, unless
        // MENU says the creative inventory is the subject of the shot.
        if (mc.screen != null && !MENU) {
            mc.setScreen(null);
        }

        // The script is built once, after the world is live, because builders such as armures()
        // read game registries while they append steps.
        if (!pret) {
            pret = true;
            script();
            // Laisse le jeu se poser.
            attente = 60;
            journal("en jeu, " + ETAPES.size() + " etapes");
            return;
        }
        // Checked before the wait countdown, so the watchdog can stop the client even in the
        // middle of a long wait.
        if (gardeFou(mc)) {
            return;
        }
        // While a step's wait is running, nothing else happens, not even a pending capture.
        if (attente > 0) {
            attente--;
            return;
        }

        // A barrier holds playback until its condition is true or until 400 failed checks have
        // passed. barriereT only grows on ticks where the condition is false, so a condition that
        // never turns true falls through on the 400th check and logs the timeout.
        if (barriere != null) {
            // When the condition is already true, the && short-circuits, nothing is counted, and
            // the barrier clears this tick.
            if (!barriere.getAsBoolean() && ++barriereT < 400) {
                return;
            }
            // idx has already moved past the barrier step, so idx - 1 names the barrier's own
            // index in the log.
            if (barriereT >= 400) {
                journal("barriere depassee (etape " + (idx - 1) + ")");
            }
            barriere = null;
        }

        // On attend que le client soit réellement installé en S13.
        if (attendreS13) {
            // Settled means: in the STRATE_13 dimension with no screen open, for more than 100
            // ticks in a row.
            if (mc.level.dimension().equals(Strates.STRATE_13) && mc.screen == null) {
                // On the 101st consecutive good tick the wait ends and the next tick goes on with
                // the script.
                if (++enS13 > 100) {
                    attendreS13 = false;
                    journal("client en S13 (" + tics + " tics)");
                }
            } else {
                // Any tick elsewhere restarts the streak, so a brief arrival followed by a loading
                // screen does not count.
                enS13 = 0;
                // The 6000-tick limit is cumulative over every wait in the run, since horsS13 is
                // never cleared.
                if (++horsS13 > 6000) {
                    journal("jamais arrive en S13, arret");
                    mc.stop();
                }
            }
            return;
        }

        // The capture runs on the tick after the wait has run out, so the scene set up by earlier
        // steps has been rendered. With attente 12, the countdown returns on 12 ticks and the shot
        // is taken on the 13th. With attente 0, it is taken on the next tick. The same tick then
        // pulls the following step.
        if (prise != null) {
            String nom = prise + ".png";
            prise = null;
            vues++;
            // Saves the main render target under the game directory as prise + ".png"; the empty
            // callback drops the message the game would otherwise report.
            Screenshot.grab(mc.gameDirectory, nom, mc.getMainRenderTarget(),
                    c -> {
                    });
            journal("vue " + nom + " (" + mc.getFps() + " img/s)");
        }

        // End of the script. The first time idx equals the size, it moves one further and waits 40
        // ticks, so the last screenshot can finish. The next time round, idx is past the size and
        // the client stops.
        if (idx >= ETAPES.size()) {
            if (idx == ETAPES.size()) {
                idx++;
                attente = 40;
                journal("fini : " + vues + " vues");
                return;
            }
            mc.stop();
            return;
        }
        // idx moves forward before the action is queued, so num keeps the step's own index for
        // error messages.
        Etape et = ETAPES.get(idx++);
        final int num = idx - 1;
        if (et.action() != null) {
            // Actions touch server entities and blocks, so they are queued on the server thread.
            // An exception is logged with the step number and swallowed, so the tour carries on
            // with the next step.
            srv.execute(() -> {
                try {
                    et.action().accept(srv);
                } catch (Exception x) {
                    journal("erreur etape " + num + " : " + x);
                    HoleMod.LOGGER.error("[capture]", x);
                }
            });
        }
        // The wait and the name apply right after the action has been queued. The action itself
        // runs later on the server thread, and the wait is what gives it time to take effect
        // before the capture.
        attente = et.attente();
        prise = et.nom();
        // Marker names are never captured. "#attendre" switches on the stratum-13 wait with a
        // fresh streak.
        if ("#attendre".equals(prise)) {
            prise = null;
            attendreS13 = true;
            enS13 = 0;
        } else if ("#barriere".equals(prise)) {
            // "#barriere" looks up the condition stored under this step's index, which barrier()
            // registered as ETAPES.size() at the time it was added.
            prise = null;
            barriere = BARRIERES.get(idx - 1);
            barriereT = 0;
        }
    }

    /**
     * Appends one step; every builder goes through this method or barrier(), so step order is
     * exactly call order.
     */
    static void etape(String nom, int attente, Consumer<MinecraftServer> a) {
        ETAPES.add(new Etape(nom, attente, a));
    }

    /**
     * Barrière : le tour ne passe à la suite que quand la condition
     * tient, ou après 400 tics d'attente.
     */
    static final java.util.Map<Integer, java.util.function.BooleanSupplier> BARRIERES =
            new java.util.HashMap<>();
    /**
     * The condition currently being waited on, or null when no barrier is active.
     */
    static java.util.function.BooleanSupplier barriere;
    /**
     * Failed checks of the active barrier; tic() resets it to zero when a barrier step is pulled.
     */
    static int barriereT;

    /**
     * Registers b under the index the marker is about to take. With twelve steps already in the
     * script, b is stored under 12 and the marker becomes step 12, which is the key tic() reads
     * back as idx - 1.
     */
    static void barriere(java.util.function.BooleanSupplier b) {
        BARRIERES.put(ETAPES.size(), b);
        ETAPES.add(new Etape("#barriere", 0, null));
    }

    /**
     * The capture runs in single player, so the first listed player is the local camera player.
     */
    static ServerPlayer joueur(MinecraftServer s) {
        return s.getPlayerList().getPlayers().get(0);
    }

    /** Le plus haut sol de collision sous cinq points de l'emprise, cherché sur 14 blocs vers le bas. */
    static double sol(ServerLevel n, double x, double z, double y, double demi) {
        // Starts below any real height, so the Math.max below takes the first surface found.
        double h = Double.NEGATIVE_INFINITY;
        // Samples the centre and the four corners of a square of half-side demi, so a wide body
        // rests on the highest block under any part of it.
        double[][] pts = {{0, 0}, {-demi, -demi}, {demi, -demi}, {-demi, demi}, {demi, demi}};
        for (double[] q : pts) {
            // Scans 14 blocks downward, from floor(y) to floor(y) - 13, and stops at the first
            // block with a non-empty collision shape in that column.
            for (int yy = Mth.floor(y); yy > Mth.floor(y) - 14; yy--) {
                BlockPos b = BlockPos.containing(x + q[0], yy, z + q[1]);
                BlockState st = n.getBlockState(b);
                VoxelShape sh = st.getCollisionShape(n, b);
                if (!sh.isEmpty()) {
                    // The top of the block's collision shape, not of the block cell. A bottom slab
                    // at y 64 with a shape top of 0.5 gives 64.5, and a full block there gives
                    // 65.0.
                    h = Math.max(h, b.getY() + sh.max(Direction.Axis.Y));
                    break;
                }
            }
        }
        // When none of the five columns hit anything within range, the starting height is returned
        // unchanged.
        return h == Double.NEGATIVE_INFINITY ? y : h;
    }

    /**
     * Cale le joueur-caméra autour d'un point, selon un azimut (ajouté
     * au lacet du sujet), un rayon et une hauteur, regard vers le point.
     */
    static void camera(MinecraftServer s, Vec3 cible, float lacetSujet, double az, double dist,
            double haut) {
        // The azimuth is measured from the subject's yaw: az 0 places the camera on the side the
        // subject faces, and 180 places it behind.
        double a = Math.toRadians(lacetSujet + az);
        // Le lacet Minecraft : 0° regarde le +Z (sud).
        Vec3 avant = new Vec3(-Math.sin(a), 0, Math.cos(a));
        // Eye point: dist blocks out along that direction, lifted by haut. For lacetSujet 0, az 0,
        // dist 4 and haut 1, the eye is 4 blocks south and 1 block above the target.
        Vec3 oeil = cible.add(avant.scale(dist)).add(0, haut, 0);
        Vec3 d = cible.subtract(oeil);
        // Converts the eye-to-target vector into Minecraft yaw. An eye due south of the target has
        // d = (0, 0, -1), atan2 gives -90 degrees, and -90 - 90 gives -180, which faces north
        // toward the target.
        float lacet = (float) (Mth.atan2(d.z, d.x) * (180f / (float) Math.PI)) - 90f;
        // Pitch is negative when the target is above the eye and positive when the camera looks
        // down, which matches the sign convention of Minecraft pitch.
        float tangage = (float) -(Mth.atan2(d.y, d.horizontalDistance()) * (180f / (float) Math.PI));
        ServerPlayer j = joueur(s);
        // A standing player's eye is 1.62 above the feet, so the feet go 1.62 below oeil for the
        // view to start exactly at the eye point; the teleport also moves the player into level n
        // if needed.
        j.teleportTo(n, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        // The head yaw is set as well, so the rendered view faces the target immediately.
        j.setYHeadRot(lacet);
    }

    /**
     * Discards every posed entity that is still alive and forgets the subject. NATURELS, the
     * client-side climbers and placed blocks are not touched; other helpers clean those up.
     */
    static void vider() {
        for (Entity e : POSES) {
            if (!e.isRemoved()) {
                e.discard();
            }
        }
        POSES.clear();
        sujet = null;
    }

    /**
     * Pose une créature sur le sol exact du point, préparée par le jeu
     * lui-même, avec ou sans IA.
     */
    static <T extends Mob> T poser(EntityType<T> type, double x, double z, float lacet,
            boolean ia, double au) {
        // Created in n without being added yet, so it can be positioned and prepared before it
        // appears.
        T m = type.create(n);
        // The ground is searched from y0 + 8, which covers the stairs and landing, using half the
        // bounding-box width as the footprint. Then au lifts the mob above it, as with 2.2 for the
        // nimbodrac or 2.0 for the fulgurophide.
        double y = sol(n, x, z, y0 + 8, m.getBbWidth() * 0.5) + au;
        m.moveTo(x, y, z, lacet, 0);
        m.setYHeadRot(lacet);
        m.setYBodyRot(lacet);
        // Runs the game's own spawn preparation with the local difficulty and a COMMAND spawn
        // reason, and with no group data.
        m.finalizeSpawn(n, n.getCurrentDifficultyAt(BlockPos.containing(x, y, z)),
                MobSpawnType.COMMAND, null);
        // Persistence keeps the mob from despawning during the long capture waits.
        m.setPersistenceRequired();
        // With ia false the mob is frozen in the set pose; creature() passes true only for the
        // free-roaming shots.
        m.setNoAi(!ia);
        // finalizeSpawn peut changer la pose : on repose après.
        m.moveTo(x, y, z, lacet, 0);
        m.setYHeadRot(lacet);
        m.setYBodyRot(lacet);
        // Added only after the second placement, so it appears already in the final pose.
        n.addFreshEntity(m);
        POSES.add(m);
        // Becomes the subject that centre() and the following camera steps frame.
        sujet = m;
        return m;
    }

    static void eclair(Vec3 p) {
        // Bolts are spawned straight into n at the given point, with no weather check.
        LightningBolt b = EntityType.LIGHTNING_BOLT.create(n);
        b.moveTo(p.x, p.y, p.z);
        // A visual-only bolt shows the flash and the sound without starting fires or hurting
        // entities.
        b.setVisualOnly(true);
        n.addFreshEntity(b);
    }

    /**
     * Le décor : dans la strate 13, sur le vrai terrain, une dalle propre
     * posée à la hauteur du sol, avec des marches, des dalles alternées
     * et un petit pont au-dessus d'une fosse.
     */
    static void scene(MinecraftServer s) {
        // The stratum-13 level becomes the shared level n that every later scene writes into.
        n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        // Pas d'éclair pendant les poses.
        FoudreS13.suspendu = true;
        // Une grille de colonnes à l'est de l'orage : la première qui convient
        // porte le décor.
        Orage o = t.orage;
        // Fallback base, 90 blocks east of the storm centre, used when no candidate column passes
        // the test below.
        int bx = Mth.floor(o.cx) + 90;
        int bz = Mth.floor(o.cz);
        int sy = Integer.MIN_VALUE;
        // Scans a 20 by 10 grid of 200 columns: x from cx + 60 in steps of 9, and z from cz - 90
        // in steps of 18. For example, i = 25 gives column 5 and row 1, so cx + 105 and cz - 72.
        // The first column that passes is used.
        for (int i = 0; i < 200; i++) {
            int cx = Mth.floor(o.cx) + 60 + (i % 20) * 9;
            int cz = Mth.floor(o.cz) - 90 + (i / 20) * 18;
            Orage.Col c = o.col(cx, cz);
            // A column qualifies only if arrivee is false, ravine is at most 0, r is more than 40
            // below rb, nuee is set, and nuee sits more than 30 blocks above the ground height
            // sol.
            if (!c.arrivee && c.ravine <= 0 && c.r < c.rb - 40 && c.nuee != Integer.MAX_VALUE
                    && c.nuee - c.sol > 30) {
                bx = cx;
                bz = cz;
                sy = c.sol;
                break;
            }
        }
        x0 = bx;
        z0 = bz;
        // Forces the chunk at the base to load, so the column query and block writes that follow
        // hit real terrain.
        n.getChunk(x0 >> 4, z0 >> 4);
        // With no qualifying column, the floor height comes from the fallback column's ground.
        y0 = sy != Integer.MIN_VALUE ? sy : o.col(x0, z0).sol;
        journal(String.format(java.util.Locale.ROOT,
                "scene S13 en %d %d %d (orage %.0f %.0f)", x0, y0, z0, o.cx, o.cz));

        // Plateforme de 41x41 blocs à la hauteur du sol, dégagée au-dessus.
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState dalle = Blocks.POLISHED_ANDESITE.defaultBlockState();
        BlockState pierre = Blocks.STONE.defaultBlockState();
        BlockState brique = Blocks.STONE_BRICKS.defaultBlockState();
        // Carves a 41 by 41 block area from y0 - 5 to y0 + 18: stone below, a polished andesite
        // floor at y0 and air above. Flag 2 sends the changes to clients without neighbour
        // updates, so nothing reacts to the new blocks.
        for (int x = x0 - 20; x <= x0 + 20; x++) {
            for (int z = z0 - 20; z <= z0 + 20; z++) {
                for (int y = y0 - 5; y <= y0 + 18; y++) {
                    BlockPos b = new BlockPos(x, y, z);
                    n.setBlock(b, y > y0 ? air : (y == y0 ? dalle : pierre), 2);
                }
            }
        }
        // Escalier qui monte vers l'est jusqu'à un palier de briques.
        for (int z = z0 - 2; z <= z0 + 2; z++) {
            // Four steps climbing east. Column k gets bricks from y0 + 1 to y0 + k, then an
            // east-facing stair on top. For k = 0 that is a single stair at y0 + 1; for k = 3 it
            // is bricks y0 + 1 to y0 + 3 and a stair at y0 + 4, level with the landing.
            for (int k = 0; k < 4; k++) {
                for (int y = y0 + 1; y <= y0 + k; y++) {
                    n.setBlock(new BlockPos(x0 + 2 + k, y, z), brique, 2);
                }
                n.setBlock(new BlockPos(x0 + 2 + k, y0 + k + 1, z),
                        Blocks.STONE_BRICK_STAIRS.defaultBlockState()
                                .setValue(StairBlock.FACING, Direction.EAST), 2);
            }
            // A brick landing five blocks long (x0 + 6 to x0 + 10) and four high, so its top
            // matches the last stair.
            for (int x = x0 + 6; x <= x0 + 10; x++) {
                for (int y = y0 + 1; y <= y0 + 4; y++) {
                    n.setBlock(new BlockPos(x, y, z), brique, 2);
                }
            }
        }

        // Dalles et briques alternées, puis une fosse franchie par un pont
        // de planches bordé de barrières.
        for (int x = x0 - 8; x <= x0 + 2; x++) {
            // Alternates along x by the parity of x - x0: even offsets get a smooth stone slab and
            // odd offsets a full brick, which gives an uneven surface for the "dalles" pose.
            for (int z = z0 + 6; z <= z0 + 10; z++) {
                n.setBlock(new BlockPos(x, y0 + 1, z),
                        ((x - x0) & 1) == 0 ? Blocks.SMOOTH_STONE_SLAB.defaultBlockState() : brique, 2);
            }
        }
        // A pit seven wide (x0 - 3 to x0 + 3), nine long (z0 - 14 to z0 - 6) and four deep (y0 - 3
        // to y0) is cut through the new floor.
        for (int x = x0 - 3; x <= x0 + 3; x++) {
            for (int z = z0 - 14; z <= z0 - 6; z++) {
                for (int y = y0 - 3; y <= y0; y++) {
                    n.setBlock(new BlockPos(x, y, z), air, 2);
                }
            }
            // Three rows of planks at floor height across the middle of the pit form the bridge
            // deck for the "pont" pose.
            for (int z = z0 - 11; z <= z0 - 9; z++) {
                n.setBlock(new BlockPos(x, y0, z), Blocks.SPRUCE_PLANKS.defaultBlockState(), 2);
            }
            // Fence rails stand over the open pit on both sides of the deck, at z0 - 12 and z0 -
            // 8.
            n.setBlock(new BlockPos(x, y0 + 1, z0 - 12), Blocks.SPRUCE_FENCE.defaultBlockState(), 2);
            n.setBlock(new BlockPos(x, y0 + 1, z0 - 8), Blocks.SPRUCE_FENCE.defaultBlockState(), 2);
        }

        // Spectator mode lets the camera player pass through blocks and leaves no body in the
        // shot.
        ServerPlayer j = joueur(s);
        j.setGameMode(GameType.SPECTATOR);
        // Night vision for 72000 ticks with particles and icon hidden, so dark creatures show
        // clearly. creature() removes it briefly for the "naturel" view.
        j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 72000, 0, false, false));
        // Teleports into stratum 13 above the platform centre, looking south and 30 degrees down.
        j.teleportTo(n, x0 + 0.5, y0 + 8, z0 + 0.5, 0f, 30f);
        // Tells the client to wait until it is really in stratum 13; the "#attendre" step right
        // after scene() in script() sets the same wait from the client side.
        attendreS13 = true;
    }

    /** Le centre de la bête pour la caméra (le Fulgurophide : reculé le long de son corps). */
    static Vec3 centre() {
        // Framed 2.6 blocks back along the snake's forward direction from mid-height, so the long
        // body is centred rather than its head.
        if (sujet instanceof Fulgurophide f) {
            return sujet.position().add(0, sujet.getBbHeight() * 0.5, 0)
                    .add(f.avant().scale(-2.6));
        }
        // Every other subject is framed at the middle of its bounding-box height above its
        // position.
        return sujet.position().add(0, sujet.getBbHeight() * 0.5, 0);
    }

    /** Photographie la pose courante sous plusieurs azimuts. */
    static void serie(String nom, Consumer<MinecraftServer> poser,
            double dist, double haut, double[] azimuts) {
        // A pose step with a 10-tick wait clears the previous scene and runs the given pose
        // action. The camera steps below read sujet when they run, so they frame the mob posed
        // here.
        etape(null, 10, s -> {
            vider();
            poser.accept(s);
        });
        // Each azimuth adds an instant camera step plus a capture step with a 12-tick wait. Names
        // carry the azimuth on three digits, so "cerf_plat" at 35 degrees becomes "cerf_plat_035".
        for (double az : azimuts) {
            etape(null, 0, s -> camera(s, centre(), sujet.getYRot(), az, dist, haut));
            etape(nom + String.format(java.util.Locale.ROOT, "_%03d", (int) az), 12, null);
        }
    }

    /**
     * Les séries à montrer (une liste : -Dseroka.capture.seul=cerf,faucheux).
     * Sans filtre, tout tourne.
     */
    static final java.util.List<String> SEUL = java.util.Arrays.stream(
                    System.getProperty("fentetia.capture.seul", "").split(","))
            .map(String::trim).filter(x -> !x.isEmpty()).toList();

    /** Vrai quand le filtre ne retient que des suites directes. */
    static boolean direct() {
        // Needs an exact match of every filter entry against DIRECTES, unlike the prefix match in
        // retenue. "t300_vrai" alone is direct, while "t300" or "t300_vrai,cerf" is not, so those
        // still build the test terrain.
        return !SEUL.isEmpty() && DIRECTES.containsAll(SEUL);
    }

    static boolean retenue(String nom) {
        // Prefix match of the series name against each filter entry. With the entry "essaim", the
        // series "essaim", "essaim_disperse", "essaim_torpeur" and "essaim_ancre" are all kept.
        // With an empty filter every series is kept.
        return SEUL.isEmpty() || SEUL.stream().anyMatch(nom::startsWith);
    }

    /** Une galerie par créature : plat, marches, dalles, pont, pieds, éclair, vue nue, IA libre. */
    static void creature(String nom, EntityType<? extends Mob> type,
            double dist, double haut, double au, Consumer<Mob> etat) {
        // The filter applies per creature variant, so each creature(...) call in script() can be
        // kept or dropped on its own.
        if (!retenue(nom)) {
            return;
        }
        // Four azimuths around the flat pose; the other spots use fewer, chosen for their setting.
        double[] tour = {35, 100, 200, 300};
        // The five spots all fall on the platform built by scene(). Flat ground is at x0 - 10.5,
        // the stairs at x0 + 4, the slab row at z0 + 8.5, and the bridge deck at z0 - 9.5. The
        // "pieds" shot reuses the stair spot with the camera closer, at 0.7 times the distance and
        // 0.2 below the body centre. The lower heights on other spots keep the terrain in frame.
        serie(nom + "_plat", s -> etat.accept(poser(type, x0 - 10.5, z0 + 0.5, 30, false, au)),
                dist, haut, tour);
        serie(nom + "_marches", s -> etat.accept(poser(type, x0 + 4.0, z0 + 0.5, -90, false, au)),
                dist, haut * 0.6, new double[]{90, 270, 40});
        serie(nom + "_dalles", s -> etat.accept(poser(type, x0 - 3.0, z0 + 8.5, -90, false, au)),
                dist, haut * 0.5, new double[]{90, 270});
        serie(nom + "_pont", s -> etat.accept(poser(type, x0 + 0.5, z0 - 9.5, -90, false, au)),
                dist, haut * 0.6, new double[]{90, 270, 20});
        serie(nom + "_pieds", s -> etat.accept(poser(type, x0 + 4.0, z0 + 0.5, -90, false, au)),
                dist * 0.7, -0.2, new double[]{90});

        // Frappée d'un éclair scénique, puis relâchée avec son IA.
        etape(null, 10, s -> {
            vider();
            etat.accept(poser(type, x0 - 10.5, z0 + 0.5, 30, false, au));
            camera(s, centre(), sujet.getYRot(), 60, dist * 1.3, haut);
        });
        // The bolt comes 2 ticks after the camera step. A Paratonnelle is struck directly and told
        // to capter(); every other subject gets the bolt 3 blocks east and 2 south of it. Then
        // each species gets its own reaction call; the faucheux and nimbodrac have none.
        etape(null, 2, s -> {
            // L'éclair visuel, puis la réaction propre à chaque espèce.
            if (sujet instanceof Paratonnelle pa) {
                eclair(sujet.position());
                pa.capter();
            } else {
                eclair(sujet.position().add(3, 0, 2));
            }
            if (sujet instanceof CerfBlanc c) {
                c.charge(1);
            } else if (sujet instanceof Eclairvol ev) {
                Eclairvol.eclair(java.util.List.of(ev), sujet.position());
            } else if (sujet instanceof Bourrasquin b) {
                b.herisser(200, false);
            } else if (sujet instanceof Gouttelin go) {
                go.electriser();
            } else if (sujet instanceof Brumivore bv) {
                bv.eclairer(sujet.position().add(3, 0, 2));
            } else if (sujet instanceof Grondecroc gd) {
                gd.survolter(400);
            } else if (sujet instanceof Fulgurophide fg) {
                Fulgurophide.eclair(java.util.List.of(fg), sujet.position());
            } else if (sujet instanceof EssaimRouille er) {
                er.foudroyer();
            }
        });
        // Two captures: one shortly after the strike and one 10 ticks further on, to catch both
        // the flash and what follows.
        etape(nom + "_eclair_a", 3, null);
        etape(nom + "_eclair_b", 10, null);
        // Vue nue : la lueur propre de la bête, sans vision nocturne.
        etape(null, 3, s -> joueur(s).removeEffect(MobEffects.NIGHT_VISION));
        etape(nom + "_naturel", 6, null);
        etape(null, 2, s -> joueur(s).addEffect(
                new MobEffectInstance(MobEffects.NIGHT_VISION, 72000, 0, false, false)));
        // The last pose is created with AI on. After etat has run, AI is switched on once more, so
        // the mob is free whatever state etat left it in.
        etape(null, 5, s -> {
            vider();
            Mob m = poser(type, x0 - 10.5, z0 + 0.5, 30, true, au);
            etat.accept(m);
            m.setNoAi(false);
        });
        // Six rounds, each of 25 ticks of free movement, then a camera step and a capture. The
        // camera ignores the subject's yaw (0) and walks round in 70-degree steps: 0, 70, 140,
        // 210, 280 and 350. The creature can wander away, and centre() follows it.
        for (int i = 0; i < 6; i++) {
            final int k = i;
            etape(null, 25, null); // laisse la bête se déplacer un court instant
            etape(null, 0, s -> camera(s, centre(), 0f, 70 * k, dist * 1.2, haut));
            etape(nom + "_libre_" + i, 8, null);
        }
    }

    // La faune naturelle : les créatures apparues par les tours d'apparition
    // autour de quelques sites du terrain.
    static final List<Entity> NATURELS = new ArrayList<>();
    /**
     * Up to three spawned creatures of different types, picked per site and read by the camera
     * steps.
     */
    static final List<Entity> CHOIX = new ArrayList<>();
    // Les types déjà photographiés sur un site précédent passent après les autres.
    static final java.util.Set<EntityType<?>> FAITS = new java.util.HashSet<>();
    /**
     * Ground point of the current site, one block above the column's ground; shared by the steps
     * of one site.
     */
    static net.minecraft.world.phys.Vec3 site;
    /**
     * Offsets in x and z from the storm centre; their count sets how many sites naturel() visits.
     */
    static final double[][] SITES = {{-140, 10}, {-20, 220}, {-70, -250}, {-290, 70}};
    /**
     * The test bridge built by ancre(), kept across its pose steps and removed in its last step.
     */
    static Pont pontAncre;

    /** Les tours d'apparition de la faune S13. */
    static java.util.List<com.fentetia.hole.atelier.Tour13> tours() {
        // Eleven spawn routines, one per S13 species, each used as a Tour13 whose f(level, site,
        // random) is called by naturel(); a new list is built on each call.
        return java.util.List.of(
                FaucheuxS13::tour, CerfsS13::tour, EclairvolsS13::tour,
                BourrasquinsS13::tour, NimbodracsS13::tour, ParatonnellesS13::tour,
                GouttelinsS13::tour, BrumivoresS13::tour, GrondecrocsS13::tour,
                FulgurophidesS13::tour, EssaimsS13::tour);
    }

    /**
     * Tells whether an entity is one of the eleven S13 fauna types, so naturel() can count only
     * the creatures the spawn routines add.
     */
    static boolean faune13(Entity e) {
        return e.getType() == FauneS13.FAUCHEUX.get() || e.getType() == FauneS13.CERF.get()
                || e.getType() == FauneS13.ECLAIRVOL.get()
                || e.getType() == FauneS13.BOURRASQUIN.get()
                || e.getType() == FauneS13.NIMBODRAC.get()
                || e.getType() == FauneS13.PARATONNELLE.get()
                || e.getType() == FauneS13.GOUTTELIN.get()
                || e.getType() == FauneS13.BRUMIVORE.get()
                || e.getType() == FauneS13.GRONDECROC.get()
                || e.getType() == FauneS13.FULGUROPHIDE.get()
                || e.getType() == FauneS13.ESSAIM_ROUILLE.get();
    }

    /**
     * Sur chaque site : on fait tourner les tours d'apparition autour du
     * site, on garde les créatures apparues, et on photographie le site
     * puis jusqu'à trois créatures de types distincts.
     */
    static void naturel() {
        // Skipped unless "naturel" matches the filter; all the site steps depend on this one
        // check.
        if (!retenue("naturel")) {
            return;
        }
        // Each site adds the same sequence: reset and teleport, load wait, spawn and pick,
        // overview, then six close-ups.
        for (int si = 0; si < SITES.length; si++) {
            final int k = si;
            // Clears leftovers of the previous site, both posed and natural, then fixes the site
            // from the storm centre plus the offset, one above the column ground. The player goes
            // 30 blocks above it, looking 60 degrees down, so the area around it loads.
            etape(null, 2, s -> {
                vider();
                for (Entity e : NATURELS) {
                    if (!e.isRemoved()) {
                        e.discard();
                    }
                }
                NATURELS.clear();
                CHOIX.clear();
                Orage o = TerrainStrate13.actuel().orage;
                int x = Mth.floor(o.cx + SITES[k][0]);
                int zz = Mth.floor(o.cz + SITES[k][1]);
                Orage.Col c = o.col(x, zz);
                site = new Vec3(x + 0.5, c.sol + 1, zz + 0.5);
                joueur(s).teleportTo(n, site.x, site.y + 30, site.z, 0f, 60f);
            });
            // Le temps que le site se charge.
            etape(null, 220, null);
            // Records which S13 creatures already exist in a box of 130 by 220 by 130 around the
            // site, runs every spawn routine 40 times, and keeps only the entities whose UUID was
            // not there before as this site's NATURELS.
            etape(null, 2, s -> {
                java.util.Set<java.util.UUID> avant = new java.util.HashSet<>();
                AABB zone = new AABB(site, site).inflate(130, 220, 130);
                for (Entity e : n.getEntities((Entity) null, zone, x13 -> faune13(x13))) {
                    avant.add(e.getUUID());
                }
                // Quarante passes des tours d'apparition autour du site.
                var r = n.getRandom();
                for (int i = 0; i < 40; i++) {
                    for (com.fentetia.hole.atelier.Tour13 tt : tours()) {
                        tt.f(n, site, r);
                    }
                }
                for (Entity e : n.getEntities((Entity) null, zone, x13 -> faune13(x13))) {
                    if (!avant.contains(e.getUUID())) {
                        NATURELS.add(e);
                    }
                }
                // Trois types distincts, les plus proches du site, les types
                // déjà photographiés en dernier.
                java.util.List<Entity> tri = new ArrayList<>(NATURELS);
                tri.sort(java.util.Comparator.comparingDouble(
                        e -> (FAITS.contains(e.getType()) ? 1e6 : 0) + e.distanceToSqr(site)));
                var pris = new java.util.HashSet<net.minecraft.world.entity.EntityType<?>>();
                for (Entity e : tri) {
                    // pris.add returns false for a repeated type, so the picks are at most one per
                    // type, and three at most.
                    if (CHOIX.size() < 3 && pris.add(e.getType())) {
                        CHOIX.add(e);
                        FAITS.add(e.getType());
                    }
                }
                // Logs index, entity path and block position of each pick, for example "
                // 0=cerf@12, 70, -40".
                StringBuilder sb = new StringBuilder();
                for (int m = 0; m < CHOIX.size(); m++) {
                    sb.append(" ").append(m).append("=")
                            .append(net.minecraft.world.entity.EntityType
                                    .getKey(CHOIX.get(m).getType()).getPath())
                            .append("@").append(CHOIX.get(m).blockPosition().toShortString());
                }
                journal(String.format(java.util.Locale.ROOT,
                        "naturel site %d (%.0f %.0f %.0f) : %d creatures apparues ;%s",
                        k, site.x, site.y, site.z, NATURELS.size(), sb));
            });
            // 30 ticks for the new creatures to appear on screen before the overview.
            etape(null, 30, null);
            // Overview from 34 blocks out and 18 up at a 35-degree azimuth, ignoring any subject
            // yaw.
            etape(null, 0, s -> camera(s, site, 0f, 35, 34, 18));
            etape("naturel_" + k + "_vue", 15, null);
            // Trois créatures, deux angles chacune.
            for (int m = 0; m < 3; m++) {
                for (double az : new double[]{40, 210}) {
                    final int mm = m;
                    etape(null, 0, s -> {
                        // With nothing spawned, the six close-up slots just frame the site from 20
                        // blocks.
                        if (CHOIX.isEmpty()) {
                            // Rien d'apparu : on cadre le site.
                            camera(s, site, 0f, az, 20, 8);
                            return;
                        }
                        // With fewer than three picks, the slot is clamped to the last one, so a
                        // single creature fills all three slots.
                        Entity e = CHOIX.get(Math.min(mm, CHOIX.size() - 1));
                        // Distance grows with the largest body dimension. A body 0.9 wide and 1.8
                        // tall gives 2.4 * 1.8 + 2.6 = 6.92 blocks, at a height of 0.3 times that,
                        // 2.076.
                        double d = 2.4 * Math.max(e.getBbWidth(), e.getBbHeight()) + 2.6;
                        camera(s, e.position().add(0, e.getBbHeight() * 0.5, 0), e.getYRot(), az,
                                d, d * 0.3);
                    });
                    etape("naturel_" + k + "_" + m + "_" + (int) az, 5, null);
                }
            }
        }
        // After the last site, every naturally spawned creature still alive is discarded and the
        // lists are emptied.
        etape(null, 2, s -> {
            for (Entity e : NATURELS) {
                if (!e.isRemoved()) {
                    e.discard();
                }
            }
            NATURELS.clear();
            CHOIX.clear();
        });
    }

    static void ancre() {
        // Kept by any filter entry that is a prefix of "essaim_ancre", such as "essaim".
        if (!retenue("essaim_ancre")) {
            return;
        }
        // Un pont d'essai sur piliers : l'essaim posé sur le premier noeud.
        serie("essaim_ancre", s -> {
            // The bridge is built only on the first pose of the run. Each node gets two stone
            // bricks at two and three blocks below it, as pillars; flag 3 also updates neighbours.
            if (pontAncre == null) {
                pontAncre = AncresRouille.pontEssai(n, new BlockPos(x0 - 15, y0 + 4, z0 - 17), 9, null);
                for (BlockPos q : pontAncre.noeud) {
                    n.setBlock(q.below(2), Blocks.STONE_BRICKS.defaultBlockState(), 3);
                    n.setBlock(q.below(3), Blocks.STONE_BRICKS.defaultBlockState(), 3);
                }
            }
            // The first four nodes are brought to rust levels 75, 100, 40 and 0 by passing the
            // difference from the current value. A node at 30 aiming for 75 gets +45; one at 100
            // aiming for 0 gets -100.
            for (int i2 = 0; i2 < 4; i2++) {
                NoeudBE be = AncresRouille.noeud(n, pontAncre.noeud[i2]);
                if (be != null) {
                    // Chaque noeud amené à sa rouille voulue.
                    int voulu = i2 == 0 ? 75 : i2 == 1 ? 100 : i2 == 2 ? 40 : 0;
                    AncresRouille.rouiller(n, be, voulu - be.rouille);
                }
            }
            // The swarm is posed with poser() for its spawn handling, then moved so its body is
            // centred 0.28 above the base of the node block, and frozen in state 2 for 100000
            // ticks.
            BlockPos a = pontAncre.noeud[0];
            EssaimRouille e = poser(FauneS13.ESSAIM_ROUILLE.get(), a.getX() + 0.5,
                    a.getZ() + 0.5, 120f, false, 0);
            e.setPos(a.getX() + 0.5, a.getY() + 0.28 - e.getBbHeight() * 0.5,
                    a.getZ() + 0.5);
            e.figer((byte) 2, 100000);
        }, 2.3, 0.5, new double[]{35, 120, 220, 300});
        // Le pont en vue de côté, puis chaque noeud rouillé de près.
        etape(null, 0, s -> camera(s, Vec3.atCenterOf(pontAncre.noeud[0])
                .add(4.5, -0.5, 0.5), 0f, 155, 7.5, 2.6));
        // A side view of the bridge, then a close-up of each of nodes 1 to 3 at its own azimuth,
        // 1.4 blocks away.
        etape("essaim_pont_vue", 12, null);
        for (int i = 1; i <= 3; i++) {
            final int k = i;
            etape(null, 0, s -> camera(s, Vec3.atCenterOf(pontAncre.noeud[k])
                    .add(0, -0.2, 0), 0f, k == 1 ? 210 : k == 2 ? 330 : 30, 1.4, 0.45));
            etape("essaim_croute_" + k, 12, null);
        }
        // Removes the bridge by its id and resets the field, so a later run of ancre() builds a
        // new one.
        etape(null, 2, s -> {
            vider();
            if (pontAncre != null) {
                ActionsPont.retirer(n, pontAncre.id);
                pontAncre = null;
            }
        });
    }

    /**
     * Egg site shared by the lambdas of desir13(), held in a one-element array because captured
     * locals must be effectively final.
     */
    static final BlockPos[] SITE13 = new BlockPos[1];

    static BlockPos solS13(int x, int z) {
        // The block just above the ground of the stratum's storm column at x and z, i.e. the first
        // air block where things stand.
        return new BlockPos(x, TerrainStrate13.actuel().orage.col(x, z).sol + 1, z);
    }

    /**
     * t279 : l'oeuf S13 sur son site, de loin et de près, à côté d'un oeuf
     * S12, puis en objet flottant. Ensuite le sang d'orage : un zombie
     * sous l'effet, frappé trois fois, puis détourné par un pieu.
     */
    static void desir13() {
        // Runs if either the egg or the blood series is kept, because both need the site chosen in
        // the first step.
        if (!retenue("oeuf13") && !retenue("sang")) {
            return;
        }
        BlockPos[] site = SITE13;
        // Uses the first egg site listed by OeufsStrate13, or a spot beside the platform if there
        // is none. The chunk is loaded, the egg is placed again, and the 220-tick wait lets the
        // camera area load.
        etape(null, 220, s -> {
            vider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            site[0] = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(0);
            n.getChunk(site[0].getX() >> 4, site[0].getZ() >> 4);
            RegistreOeufs.reposerS13(n, site[0]);
            journal("t279 site de l'oeuf S13 : "
                    + site[0].toShortString() + " (" + l.size() + " sites)");
            camera(s, Vec3.atCenterOf(site[0]), 0f, 140, 7, 2.6);
        });
        // The egg views: two of the site, one close, four around the egg, and one from above, each
        // a camera step then a capture.
        if (retenue("oeuf13")) {
            // Vues du site autour de l'oeuf.
            for (int az : new int[]{140, 260}) {
                etape(null, 0, s -> camera(s, Vec3.atCenterOf(site[0]).add(0, 0.8, 0), 0f, az, 7, 2.6));
                etape("oeuf13_site_" + az, 14, null);
            }
            etape(null, 0, s -> camera(s, Vec3.atCenterOf(site[0]), 0f, 200, 3, 1.5));
            etape("oeuf13_site_pres", 14, null);
            // Tour de l'oeuf de près.
            for (int az : new int[]{30, 120, 210, 300}) {
                etape(null, 0, s -> camera(s, Vec3.atCenterOf(site[0]).add(0, -0.15, 0), 0f, az, 1.45, 0.35));
                etape("oeuf13_" + String.format(java.util.Locale.ROOT, "%03d", az), 12, null);
            }
            etape(null, 0, s -> camera(s, Vec3.atCenterOf(site[0]).add(0, -0.2, 0), 0f, 75, 0.9, 1.25));
            etape("oeuf13_dessus", 12, null);

            // Un oeuf S12 posé juste à côté, pour la comparaison.
            BlockPos[] cuve = new BlockPos[1];
            // The S12 egg goes one block east. If the ground there is within one block of the
            // egg's height, it sits on that ground. Otherwise it sits level with the egg on a new
            // block of vitrified stone. With the egg at y 70, ground at 71 is used; ground at 74
            // instead puts the egg at 70 on support at 69.
            etape(null, 6, s -> {
                BlockPos q = site[0].east();
                BlockPos g = solS13(q.getX(), q.getZ());
                cuve[0] = Math.abs(g.getY() - site[0].getY()) <= 1 ? g : q;
                if (cuve[0] == q) {
                    n.setBlock(q.below(), Strate13.VITRIFIEE.get().defaultBlockState(), 3);
                }
                n.setBlock(cuve[0], OeufsDesir.BLOC_12.get().defaultBlockState(), 3);
            });
            etape(null, 0, s -> camera(s, Vec3.atCenterOf(site[0]).add(0.5, -0.15, 0), 0f, 180, 2.1, 0.5));
            etape("oeuf13_et_s12", 12, null);
            // L'oeuf S12 retiré, l'objet oeuf S13 flotte au-dessus du site.
            etape(null, 6, s -> {
                // The comparison egg is removed and the S13 egg item is shown floating 1.6 above
                // the site. It has no gravity, no motion, no pickup and no despawn, and it goes
                // into POSES so vider() clears it.
                n.removeBlock(cuve[0], false);
                ItemEntity it = new ItemEntity(n,
                        site[0].getX() + 0.5, site[0].getY() + 1.6, site[0].getZ() + 0.5,
                        new ItemStack(OeufsDesir.OEUF_13.get()));
                it.setNoGravity(true);
                it.setDeltaMovement(Vec3.ZERO);
                it.setNeverPickUp();
                it.setUnlimitedLifetime();
                n.addFreshEntity(it);
                POSES.add(it);
            });
            etape(null, 0, s -> camera(s, new Vec3(site[0].getX() + 0.5, site[0].getY() + 1.8,
                    site[0].getZ() + 0.5), 0f, 20, 1.5, 0.15));
            etape("oeuf13_objet", 12, null);
            etape(null, 2, s -> vider());
        }

        if (retenue("sang")) {
            // The zombie's coordinates, filled by the first step and reused to place the stake
            // beside it.
            double[] zp = new double[3];
            BlockPos[] pieu = new BlockPos[1];
            // The target stands 9 east and 6 south of the egg site. Without AI and with 2000
            // health, it stays in place through four strikes, and its iron helmet and chestplate
            // are in the shot. It becomes the subject, so centre() frames it.
            etape(null, 10, s -> {
                vider();
                // La cible : un zombie immobile et robuste, sous l'effet du sang d'orage.
                BlockPos g = solS13(site[0].getX() + 9, site[0].getZ() + 6);
                zp[0] = g.getX() + 0.5;
                zp[1] = g.getY();
                zp[2] = g.getZ() + 0.5;
                Zombie z = EntityType.ZOMBIE.create(n);
                z.moveTo(zp[0], zp[1], zp[2], 160f, 0);
                z.setYHeadRot(160f);
                z.setYBodyRot(160f);
                z.setPersistenceRequired();
                z.setNoAi(true);
                z.getAttribute(Attributes.MAX_HEALTH).setBaseValue(2000);
                z.setHealth(2000);
                z.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
                z.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
                n.addFreshEntity(z);
                POSES.add(z);
                sujet = z;
                // The storm-blood effect for 100000 ticks, with its particles and icon shown.
                z.addEffect(new MobEffectInstance(SangOrage.EFFET, 100000, 0, false, true, true));
            });
            etape(null, 0, s -> camera(s, centre(), sujet.getYRot(), 20, 4.2, 0.8));
            etape("sang_crepite", 14, null);
            // Trois frappes, chacune photographiée après un délai différent.
            int[] delais = {2, 3, 4};
            // Camera azimuths for the three strikes, paired by index with the delays above.
            int[] azs = {130, 170, 200};
            // Each strike has its own camera step and a 10-tick settle. The capture step carries
            // the strike as its action, so the shot comes 2, 3 or 4 ticks later, depending on the
            // strike. A 30-tick gap follows each strike.
            for (int k = 0; k < 3; k++) {
                final int kk = k;
                etape(null, 0, s -> camera(s, centre().add(0, 1.2, 0), sujet.getYRot(), azs[kk], 5.2, 0.6));
                etape(null, 10, null);
                etape("sang_eclair_" + (k + 1), delais[kk], s -> {
                    SangOrage.oublier((LivingEntity) sujet);
                    SangOrage.frapper((LivingEntity) sujet, null);
                });
                etape(null, 30, null);
            }
            // Un pieu paratonnerre posé à côté, puis une nouvelle frappe.
            etape(null, 6, s -> {
                // A stake block 3 blocks east of the zombie on the local ground, before the fourth
                // strike is filmed.
                pieu[0] = solS13(Mth.floor(zp[0]) + 3, Mth.floor(zp[2]));
                n.setBlock(pieu[0], FauneS13.PIEU.get().defaultBlockState(), 3);
            });
            etape(null, 0, s -> camera(s, centre().add(1.5, 1.2, 0), sujet.getYRot(), 155, 6, 0.8));
            etape(null, 10, null);
            etape("sang_detour_pieu", 3, s -> {
                SangOrage.oublier((LivingEntity) sujet);
                SangOrage.frapper((LivingEntity) sujet, null);
            });
            etape(null, 30, null);
            // The stake and the zombie are removed before the next series.
            etape(null, 2, s -> {
                n.removeBlock(pieu[0], false);
                vider();
            });
        }
    }

    /** Un figurant immobile en chapeau d'explorateur, pour une scène d'objets. */
    static Zombie figurant(double x, double y, double z, float lacet, boolean vole) {
        // A zombie with no AI and with gravity depending on vole. It is silent and persistent,
        // wears the explorer hat and a leather chestplate, and goes into POSES so vider() removes
        // it.
        Zombie m = EntityType.ZOMBIE.create(n);
        m.moveTo(x, y, z, lacet, 0);
        m.setYHeadRot(lacet);
        m.setYBodyRot(lacet);
        m.setNoAi(true);
        m.setNoGravity(vole);
        m.setPersistenceRequired();
        m.setSilent(true);
        // The hat is looked up in the item registry by id on each call.
        Item chapeau = BuiltInRegistries.ITEM.get(HoleMod.id("hole_chapeau_explorateur"));
        m.setItemSlot(EquipmentSlot.HEAD, new ItemStack(chapeau));
        m.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        n.addFreshEntity(m);
        POSES.add(m);
        return m;
    }

    /**
     * t280 : l'encordement entre figurants : corde molle, corde tendue,
     * un figurant suspendu au bord d'un pilier, puis une cordée de trois.
     */
    static void corde() {
        // Every step below reads the same arrays, so the whole series is either kept or dropped at
        // once.
        if (!retenue("corde")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        Entity[] fig = new Entity[3];
        BlockPos[] pilier = new BlockPos[1];
        // Uses the second egg site if there are at least two, otherwise the first, or the platform
        // spot when there are none. It lays a deepslate floor over a 24 by 17 area and writes air
        // up to 12 blocks high only where a block is not already air.
        etape(null, 220, s -> {
            vider();
            Encordement.vitrineVider();
            // Un plateau dégagé près d'un site d'oeuf.
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 1 ? 1 : 0);
            BlockPos g = solS13(b.getX() + 7, b.getZ() + 7);
            ici[0] = g;
            for (int dx = -10; dx <= 13; dx++) {
                for (int dz = -7; dz <= 9; dz++) {
                    n.setBlock(g.offset(dx, -1, dz), Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 2);
                    for (int dy = 0; dy <= 12; dy++) {
                        if (!n.getBlockState(g.offset(dx, dy, dz)).isAir()) {
                            n.setBlock(g.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                }
            }
            journal("t280 corde en " + ici[0].toShortString());
            camera(s, Vec3.atCenterOf(ici[0]), 0f, 0, 8, 3);
        });
        // Deux figurants face à face, encordés.
        etape(null, 10, s -> {
            // Two figures 5 blocks apart, the first facing east (-90) and the second west (90),
            // linked through Encordement.vitrine.
            BlockPos a = ici[0].offset(0, 0, 3);
            fig[0] = figurant(a.getX() + 0.5, a.getY(), a.getZ() + 0.5, -90f, false);
            fig[1] = figurant(a.getX() + 5.5, a.getY(), a.getZ() + 0.5, 90f, false);
            Encordement.vitrine(fig[0], fig[1]);
        });
        // Corde molle, vue sous trois angles.
        for (int az : new int[]{0, 40, 150}) {
            // Each angle frames the midpoint between the two figures, 0.8 above their feet.
            etape(null, 0, s -> camera(s, fig[0].position().add(fig[1].position())
                    .scale(0.5).add(0, 0.8, 0), 0f, az, 6, 1.4));
            etape("corde_molle_" + az, 14, null);
        }
        // Le second figurant s'écarte : la corde se tend.
        etape(null, 10, s -> fig[1].moveTo(fig[0].getX() + 7.9,
                fig[0].getY(), fig[0].getZ(), 90f, 0));
        // The second figure was moved out to 7.9 blocks from the first, and the camera again
        // frames the midpoint.
        etape(null, 0, s -> camera(s, fig[0].position().add(fig[1].position())
                .scale(0.5).add(0, 0.8, 0), 0f, 10, 7, 1.2));
        etape("corde_tendue", 14, null);
        // Un pilier : le premier figurant au sommet, le second suspendu dans le vide.
        etape(null, 10, s -> {
            // A 2 by 2 pillar seven blocks tall. The first figure stands on top, and the second
            // has gravity off and hangs 0.45 blocks east of the pillar's face, 1.6 up.
            BlockPos g = ici[0].offset(-6, 0, -3);
            pilier[0] = g;
            for (int y = 0; y < 7; y++) {
                for (int dx = 0; dx < 2; dx++) {
                    for (int dz = 0; dz < 2; dz++) {
                        n.setBlock(g.offset(dx, y, dz), Blocks.COBBLED_DEEPSLATE.defaultBlockState(), 3);
                    }
                }
            }
            fig[0].moveTo(g.getX() + 0.6, g.getY() + 7, g.getZ() + 1, -90f, 0);
            fig[1].setNoGravity(true);
            fig[1].moveTo(g.getX() + 2.45, g.getY() + 1.6, g.getZ() + 1, 90f, 0);
        });
        for (int az : new int[]{0, 320}) {
            etape(null, 0, s -> camera(s, new Vec3(pilier[0].getX() + 1.8,
                    pilier[0].getY() + 4.8, pilier[0].getZ() + 1), 0f, az, 8, 2.2));
            etape("corde_rebord_" + az, 14, null);
        }
        // Pilier retiré : une cordée de trois figurants au sol.
        etape(null, 10, s -> {
            // The pillar blocks are removed and the links reset. Then the first two figures are
            // set in a line with a third 11 blocks from the first, and linked as 0 to 1 and 1 to
            // 2.
            for (int y = 0; y < 7; y++) {
                for (int dx = 0; dx < 2; dx++) {
                    for (int dz = 0; dz < 2; dz++) {
                        n.removeBlock(pilier[0].offset(dx, y, dz), false);
                    }
                }
            }
            Encordement.vitrineVider();
            BlockPos a = ici[0].offset(-3, 0, 3);
            fig[0].moveTo(a.getX() + 0.5, a.getY(), a.getZ() + 0.5, -90f, 0);
            fig[1].setNoGravity(false);
            fig[1].moveTo(a.getX() + 5.5, a.getY(), a.getZ() + 1, -90f, 0);
            fig[2] = figurant(a.getX() + 11, a.getY(), a.getZ() + 0.5, -90f, false);
            Encordement.vitrine(fig[0], fig[1]);
            Encordement.vitrine(fig[1], fig[2]);
        });
        // The rope team is framed on the middle figure from 9 blocks.
        etape(null, 0, s -> camera(s, fig[1].position().add(0, 0.8, 0), 0f, 20, 9, 2.5));
        etape("corde_cordee", 14, null);
        etape(null, 2, s -> {
            Encordement.vitrineVider();
            vider();
        });
    }

    /**
     * Floats an item stack where it is put: no gravity, no motion, no pickup, no despawn, and
     * listed in POSES so vider() discards it.
     */
    static void flottant(ItemStack st, double x, double y, double z) {
        ItemEntity it = new ItemEntity(n, x, y, z, st);
        it.setNoGravity(true);
        it.setDeltaMovement(Vec3.ZERO);
        it.setNeverPickUp();
        it.setUnlimitedLifetime();
        n.addFreshEntity(it);
        POSES.add(it);
    }

    /**
     * t281 : la keraunite : le minerai dans la roche (natif et chargé),
     * les objets flottants (brute, lingot, bloc, outils), puis l'armure
     * complète portée par un figurant et sur un support.
     */
    static void keraunite() {
        if (!retenue("keraunite")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        // Uses the third egg site if there are at least three, otherwise the first, offset 6 east
        // and 6 north. A 15 by 13 deepslate floor is laid and the space above is cleared to 9
        // blocks.
        etape(null, 220, s -> {
            vider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() + 6, b.getZ() - 6);
            ici[0] = g;
            BlockState roche = com.fentetia.hole.strate13.Strate13.ROCHE.get().defaultBlockState();
            BlockState dalle = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            for (int dx = -7; dx <= 7; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    n.setBlock(g.offset(dx, -1, dz), dalle, 2);
                    for (int dy = 0; dy <= 9; dy++) {
                        if (!n.getBlockState(g.offset(dx, dy, dz)).isAir()) {
                            n.setBlock(g.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                }
            }
            // Un mur de roche avec une veine : minerai natif à gauche, chargé à droite.
            BlockState m = EquipementS13.MINERAI.get().defaultBlockState();
            // The same ore block with its CHARGE property set, which the wall uses on the
            // right-hand side.
            BlockState mc = m.setValue(EquipementS13.CHARGE, true);
            // Vein cells as x and height offsets on the wall. Negative x gets the native ore and
            // positive x the charged one; no cell sits at x 0.
            int[][] veine = {{-3, 0}, {-2, 1}, {-3, 1}, {-2, 2}, {-1, 2},
                    {2, 0}, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}};
            // A wall of stratum rock, seven wide and four high, three blocks north of the spot;
            // the vein is written over it.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = 0; dy < 4; dy++) {
                    n.setBlock(g.offset(dx, dy, -3), roche, 2);
                }
            }
            for (int[] v : veine) {
                n.setBlock(g.offset(v[0], v[1], -3), v[0] < 0 ? m : mc, 2);
            }
            journal("t281 keraunite en " + g.toShortString());
            camera(s, Vec3.atCenterOf(g.offset(0, 2, -3)), 0f, 0, 6, 0.5);
        });
        // Le mur entier, trois angles.
        for (int az : new int[]{0, 30, 330}) {
            // Three angles on the whole wall (0, 30 and 330 degrees), each followed by a 14-tick
            // capture.
            etape(null, 0, s -> camera(s, Vec3.atCenterOf(ici[0].offset(0, 1, -3)), 0f, az, 5, 0.6));
            etape("keraunite_minerai_" + az, 14, null);
        }
        // Gros plans : le minerai natif, puis le chargé.
        etape(null, 0, s -> camera(s, Vec3.atCenterOf(ici[0].offset(-2, 1, -3)), 0f, 10, 2.2, 0.3));
        // Two close-ups follow, centred on x -2 (native side) and x +2 (charged side) of the vein.
        etape("keraunite_minerai_pres", 14, null);
        etape(null, 0, s -> camera(s, Vec3.atCenterOf(ici[0].offset(2, 1, -3)), 0f, 350, 2.2, 0.3));
        etape("keraunite_charge_pres", 14, null);

        // La famille des objets, en rang flottant.
        etape(null, 6, s -> {
            // Eight items in a row, 0.75 apart and 1.5 above the floor, starting 2.6 blocks west
            // of the spot, so the last one sits at 2.65.
            BlockPos g = ici[0];
            String[] ids = {"hole_keraunite_brute", "hole_lingot_keraunite", "hole_bloc_keraunite",
                    "hole_pioche_keraunite", "hole_hache_keraunite", "hole_pelle_keraunite",
                    "hole_houe_keraunite", "hole_epee_keraunite"};
            for (int i = 0; i < ids.length; i++) {
                flottant(new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id(ids[i]))),
                        g.getX() - 2.6 + i * 0.75, g.getY() + 1.5, g.getZ() + 0.5);
            }
        });
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() - 1.1, ici[0].getY() + 1.75,
                ici[0].getZ() + 0.5), 0f, 0, 1.7, 0.15));
        // Two close-ups, on the left and right halves of the row, then one angled view of the
        // whole row.
        etape("keraunite_objets_1", 14, null);
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 1.9, ici[0].getY() + 1.75,
                ici[0].getZ() + 0.5), 0f, 0, 1.7, 0.15));
        etape("keraunite_objets_2", 14, null);
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5, ici[0].getY() + 1.75,
                ici[0].getZ() + 0.5), 0f, 20, 3, 0.5));
        etape("keraunite_objets_biais", 14, null);

        // L'armure complète portée par un figurant armé de l'épée, et sur un support.
        etape(null, 6, s -> {
            // A frozen, silent zombie in the full armour and holding the sword, beside an armour
            // stand with arms shown in the same armour; both go into POSES.
            vider();
            BlockPos g = ici[0];
            Zombie z = EntityType.ZOMBIE.create(n);
            z.moveTo(g.getX() - 0.5, g.getY(), g.getZ() + 1.5, 0f, 0);
            z.setYHeadRot(0f);
            z.setYBodyRot(0f);
            z.setNoAi(true);
            z.setSilent(true);
            z.setPersistenceRequired();
            habiller(z);
            z.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(EquipementS13.EPEE.get()));
            n.addFreshEntity(z);
            POSES.add(z);
            ArmorStand st = EntityType.ARMOR_STAND.create(n);
            st.moveTo(g.getX() + 1.5, g.getY(), g.getZ() + 1.5, 0f, 0);
            st.setYBodyRot(0f);
            st.setShowArms(true);
            habiller(st);
            n.addFreshEntity(st);
            POSES.add(st);
        });
        // Five angles on both figures from 3.6 blocks, and one from behind from slightly higher.
        for (int az : new int[]{0, 40, 320, 90, 270}) {
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5, ici[0].getY() + 1.1,
                    ici[0].getZ() + 1.5), 0f, az, 3.6, 0.3));
            etape("keraunite_armure_" + az, 14, null);
        }
        // Le dos de l'armure.
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5, ici[0].getY() + 1.1,
                ici[0].getZ() + 1.5), 0f, 180, 3.6, 0.6));
        etape("keraunite_armure_dos", 14, null);
        etape(null, 2, s -> vider());
    }

    /** Les quatre pièces de l'armure de keraunite. */
    static void habiller(LivingEntity e) {
        // Fills the four armour slots with the keraunite pieces; used on both the zombie and the
        // stand.
        e.setItemSlot(EquipmentSlot.HEAD, new ItemStack(EquipementS13.CASQUE.get()));
        e.setItemSlot(EquipmentSlot.CHEST, new ItemStack(EquipementS13.PLASTRON.get()));
        e.setItemSlot(EquipmentSlot.LEGS, new ItemStack(EquipementS13.JAMBIERES.get()));
        e.setItemSlot(EquipmentSlot.FEET, new ItemStack(EquipementS13.BOTTES.get()));
    }

    /** Tous les jeux d'armure du mod, quatre supports par prise. */
    static void armures() {
        // Unlike the other builders, the grouping below runs while the script is being built, so
        // it reads the item registry once, before any step plays.
        if (!retenue("armures")) {
            return;
        }
        // Les pièces regroupées par matériau d'armure du mod.
        TreeMap<String, EnumMap<EquipmentSlot, Item>> jeux = new TreeMap<>();
        // Groups every armour item whose material key is in the fentetia_hole namespace and starts
        // with "hole_", by the path without that prefix; for example, "hole_x" becomes the set
        // "x". putIfAbsent keeps the first item found for each slot, and TreeMap keeps the set
        // names in alphabetical order.
        for (Item it : BuiltInRegistries.ITEM) {
            if (it instanceof ArmorItem a) {
                // Only materials registered in the fentetia_hole namespace count. Others map to "",
                // which fails the prefix test.
                String k = a.getMaterial().unwrapKey().map(ResourceKey::location)
                        .filter(r -> r.getNamespace().equals("fentetia_hole"))
                        .map(ResourceLocation::getPath).orElse("");
                if (k.startsWith("hole_")) {
                    jeux.computeIfAbsent(k.substring(5), x -> new EnumMap<>(EquipmentSlot.class))
                            .putIfAbsent(a.getEquipmentSlot(), it);
                }
            }
        }
        // The material names, in sorted order; groups of four stands walk through this list.
        List<String> noms = new ArrayList<>(jeux.keySet());
        BlockPos[] ici = new BlockPos[1];
        // Clears a 19 by 17 floor 10 blocks high and places level-15 light blocks at height 3
        // wherever dx and dz are multiples of 4. The & 3 test works for negative offsets too: -4 &
        // 3 is 0, while -3 & 3 is 1.
        etape(null, 200, s -> {
            vider();
            List<BlockPos> l = OeufsStrate13.sites(TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() - 14, b.getZ() + 10);
            ici[0] = g;
            BlockState dalle = Blocks.SMOOTH_STONE.defaultBlockState();
            BlockState lum = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
            for (int dx = -9; dx <= 9; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    n.setBlock(g.offset(dx, -1, dz), dalle, 2);
                    for (int dy = 0; dy <= 10; dy++) {
                        n.setBlock(g.offset(dx, dy, dz),
                                dy == 3 && (dx & 3) == 0 && (dz & 3) == 0 ? lum : Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
            HoleMod.LOGGER.info("[capture] armures : {} jeux {}", noms.size(), noms);
        });
        // One pose step per group of four sets, named by the group index on two digits. With 10
        // sets, groups "00" and "01" hold four each and "02" holds two.
        for (int g0 = 0; g0 < noms.size(); g0 += 4) {
            int debut = g0;
            String grp = String.format("%02d", g0 / 4);
            etape(null, 24, s -> {
                vider();
                BlockPos g = ici[0];
                // Stands are spaced 1.6 apart and centred on the spot: offsets -2.4, -0.8, 0.8 and
                // 2.4. The last group stops at the end of the list.
                for (int i = 0; i < 4 && debut + i < noms.size(); i++) {
                    String m = noms.get(debut + i);
                    ArmorStand st = EntityType.ARMOR_STAND.create(n);
                    st.moveTo(g.getX() + 0.5 + (i - 1.5) * 1.6, g.getY(), g.getZ() + 0.5, 0f, 0);
                    st.setYBodyRot(0f);
                    st.setYHeadRot(0f);
                    st.setShowArms(true);
                    // Each stand gets only the slots present for its material, so an incomplete
                    // set shows bare slots.
                    for (Map.Entry<EquipmentSlot, Item> e : jeux.get(m).entrySet()) {
                        st.setItemSlot(e.getKey(), new ItemStack(e.getValue()));
                    }
                    n.addFreshEntity(st);
                    POSES.add(st);
                }
            });
            // The front view frames the group from 4.3 blocks; the angled view comes from 35
            // degrees and 4.6 blocks.
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5, ici[0].getY() + 1.0,
                    ici[0].getZ() + 0.5), 0f, 0, 4.3, 0.2));
            etape("armures_" + grp + "_face", 14, null);
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5, ici[0].getY() + 1.0,
                    ici[0].getZ() + 0.5), 0f, 35, 4.6, 0.6));
            etape("armures_" + grp + "_biais", 14, null);
        }
        etape(null, 2, s -> vider());
    }

    // Identifiants des grimpeurs, joueurs fictifs créés côté client.
    static final List<Integer> GRIMPEURS = new ArrayList<>();
    static final String E_ = "com.fentetia.hole.escalade.";

    /**
     * The same as the full overload, with nothing on the feet.
     */
    static void grimpeur(double x, double y, double z, float lacet, ItemStack main, ItemStack jambieres,
            ItemStack gauche) {
        grimpeur(x, y, z, lacet, main, jambieres, gauche, ItemStack.EMPTY);
    }

    /** Un joueur fictif équipé, ajouté au monde client. */
    static void grimpeur(double x, double y, double z, float lacet, ItemStack main, ItemStack jambieres,
            ItemStack gauche, ItemStack pieds) {
        // The climber is a client-side RemotePlayer, so creating it is queued on the client thread
        // with mc.execute even when a server-thread step calls it. Calls queued from one step run
        // in call order, after any grimpeursVider() queued before them.
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.level == null) {
                return;
            }
            // The UUID comes from "grimpeur" plus the current list size, so each climber in a
            // scene gets its own. The same numbering restarts after grimpeursVider() clears the
            // list.
            RemotePlayer rp = new RemotePlayer(mc.level,
                    new GameProfile(UUID.nameUUIDFromBytes(("grimpeur" + GRIMPEURS.size())
                            .getBytes(StandardCharsets.UTF_8)), "Grimpeur"));
            rp.moveTo(x, y, z, lacet, 0f);
            rp.setYHeadRot(lacet);
            rp.setYBodyRot(lacet);
            // The previous-frame body and head yaws are set too, so the first rendered frame does
            // not swing in from another angle.
            rp.yBodyRotO = lacet;
            rp.yHeadRotO = lacet;
            rp.setItemSlot(EquipmentSlot.MAINHAND, main);
            rp.setItemSlot(EquipmentSlot.OFFHAND, gauche);
            rp.setItemSlot(EquipmentSlot.LEGS, jambieres);
            rp.setItemSlot(EquipmentSlot.FEET, pieds);
            rp.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
            mc.level.addEntity(rp);
            // The entity id is recorded so grimpeursVider() can remove exactly these players
            // later.
            GRIMPEURS.add(rp.getId());
        });
    }

    /**
     * Removes every recorded climber from the client level and clears the list, on the client
     * thread, so the removal stays in order with any grimpeur() calls queued after it.
     */
    static void grimpeursVider() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.level != null) {
                for (int id : GRIMPEURS) {
                    mc.level.removeEntity(id, Entity.RemovalReason.DISCARDED);
                }
            }
            GRIMPEURS.clear();
        });
    }

    /**
     * Looks up a mod item by id and wraps one of it in a new stack.
     */
    static ItemStack objet(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id(id)));
    }

    /**
     * t282 : l'escalade : descendeurs, bloqueurs, baudriers, longes et
     * anneaux de rappel portés chacun par un grimpeur, puis des grimpeurs
     * en situation sur un mur équipé de pitons.
     */
    static void escalade() {
        if (!retenue("escalade")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        // Same placement rule as the other studios: the third egg site or the first, then 18 east
        // and 22 south. A 21 by 17 studio is cleared to 14 blocks high, with light blocks on two
        // offset grids at heights 3 and 1. A brick wall 6 wide and 13 high is added at the north
        // edge for the climbing scenes.
        etape(null, 200, s -> {
            vider();
            grimpeursVider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() + 18, b.getZ() + 22);
            ici[0] = g;
            // Un studio dégagé et éclairé.
            BlockState dalle = Blocks.SMOOTH_STONE.defaultBlockState();
            BlockState mur = Blocks.STONE_BRICKS.defaultBlockState();
            BlockState lum = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
            for (int dx = -10; dx <= 10; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    n.setBlock(g.offset(dx, -1, dz), dalle, 2);
                    for (int dy = 0; dy <= 14; dy++) {
                        BlockState st = dy == 3 && (dx & 3) == 0 && (dz & 3) == 0
                                || dy == 1 && (dx & 3) == 2 && (dz & 3) == 2 ? lum : Blocks.AIR.defaultBlockState();
                        n.setBlock(g.offset(dx, dy, dz), st, 2);
                    }
                }
            }
            // Le mur au nord, pour les situations.
            for (int dx = 5; dx <= 10; dx++) {
                for (int dy = 0; dy <= 12; dy++) {
                    n.setBlock(g.offset(dx, dy, -7), mur, 2);
                }
            }
            journal("t282 escalade en " + g.toShortString());
            camera(s, Vec3.atCenterOf(g), 0f, 0, 6, 2);
        });
        String[][] fam = {
                {"hole_descendeur", "hole_descendeur_solcite", "hole_descendeur_prismite",
                        "hole_descendeur_cryolite", "hole_descendeur_keraunite"},
                {"hole_bloqueur", "hole_bloqueur_mycorite", "hole_bloqueur_rhizorite",
                        "hole_bloqueur_nimbite", "hole_bloqueur_virescite"},
                {"hole_baudrier", "hole_baudrier_arpenteur", "hole_baudrier_tisseuse",
                        "hole_baudrier_medullite", "hole_baudrier_keraunite"},
                {"hole_longe", "hole_longe_prismite", "hole_longe_cryolite", "hole_longe_nimbite"},
                {"hole_anneau_rappel", "hole_anneau_rappel_corne", "hole_anneau_rappel_prismite"},
        };
        // Every item of every family gets a pose step and five views; the item is held in the main
        // hand.
        for (String[] f : fam) {
            for (String id : f) {
                // A harness is shown fitted on the climber's leggings, not held as an extra item.
                boolean baud = id.startsWith("hole_baudrier");
                etape(null, 8, s -> {
                    vider();
                    grimpeursVider();
                    BlockPos g = ici[0];
                    ItemStack st = objet(id);
                    ItemStack jamb = new ItemStack(Items.LEATHER_LEGGINGS);
                    // Le baudrier monté sur les jambières ; s'il porte du
                    // matériel, on le garnit.
                    ItemStack monte = baud ? st.copy() : objet("hole_baudrier");
                    // The cast to Baudrier applies to whatever is being fitted: the item itself
                    // when it is a harness, otherwise the plain "hole_baudrier". When that harness
                    // carries gear, its container component is filled with two pitons, a carabiner
                    // and a descender.
                    if (!monte.isEmpty() && ((com.fentetia.hole.escalade.Baudrier) monte.getItem()).porteMateriel()) {
                        java.util.List<ItemStack> mat = new java.util.ArrayList<>(java.util.List.of(
                                objet("hole_piton"), objet("hole_mousqueton"), objet("hole_descendeur"), objet("hole_piton")));
                        monte.set(com.fentetia.hole.escalade.Escalade.PORTE_MATERIEL.get(),
                                net.minecraft.world.item.component.ItemContainerContents.fromItems(mat));
                    }
                    // The harness is fitted on leather leggings through the accessory recipe, and
                    // the result is what the climber wears on the legs.
                    jamb = com.fentetia.hole.escalade.RecetteAccessoire.monter(jamb, monte);
                    grimpeur(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, 0f, st, jamb, ItemStack.EMPTY);
                });
                // Face, trois-quarts, côté, dos, puis gros plan sur la main
                // (sur la taille pour un baudrier).
                double[][] vues = {{0, 2.2, 0.15}, {35, 2.2, 0.35}, {90, 2, 0.15},
                        {180, 2.2, 0.25}, {320, 1.25, 0.05}};
                String[] nomv = {"face", "34", "cote", "dos", "main"};
                // The fifth view is the hand close-up, from 1.25 blocks. It is shifted 0.36 west
                // and framed at height 0.75 toward the held item; for a harness it is centred at
                // waist height 0.85. Names drop the "hole_" prefix, so "hole_longe_prismite" gives
                // "escalade_longe_prismite_face" and so on.
                for (int k = 0; k < vues.length; k++) {
                    double[] v = vues[k];
                    double hx = (k == 4 && !baud) ? -0.36 : 0;
                    double hy = k == 4 ? (baud ? 0.85 : 0.75) : 1.0;
                    etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5 + hx,
                            ici[0].getY() + hy, ici[0].getZ() + 0.5), 0f, v[0], v[1], v[2]));
                    etape("escalade_" + id.substring(5) + "_" + nomv[k], 14, null);
                }
            }
        }
        // Les situations : trois pitons cordés en haut du mur, deux pitons
        // plus bas, et trois grimpeurs accrochés.
        etape(null, 10, s -> {
            // Pitons go one block in front of the north wall (z -6, wall at -7).
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            // Trois pitons cordés, un anneau différent chacun.
            int[][] pit = {{6, 9, 1}, {8, 9, 2}, {10, 9, 3}};
            // Three roped pitons at height 9, two blocks apart, each facing north with MATIERE 2
            // and a different ANNEAU value (1, 2 and 3), then given a rope with corder.
            for (int[] q : pit) {
                BlockPos p = g.offset(q[0], q[1], -6);
                n.setBlock(p, Cordes.PITON.get().defaultBlockState()
                        .setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.NORTH)
                        .setValue(BlocPiton.MATIERE, 2)
                        .setValue(com.fentetia.hole.corde.Ancrage.ANNEAU, q[2]), 3);
                com.fentetia.hole.corde.BlocPiton.corder(n, p);
            }
            // Les deux points de la longe.
            n.setBlock(g.offset(7, 5, -6), Cordes.PITON.get().defaultBlockState()
                    .setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.NORTH), 3);
            // The two lower pitons at height 5 carry no rope; they are the points the lanyard
            // below refers to.
            n.setBlock(g.offset(9, 5, -6), Cordes.PITON.get().defaultBlockState()
                    .setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.NORTH), 3);
            // One fitted harness, copied per climber so each has its own stack.
            ItemStack ba = com.fentetia.hole.escalade.RecetteAccessoire.monter(
                    new ItemStack(Items.LEATHER_LEGGINGS), objet("hole_baudrier_arpenteur"));
            grimpeur(g.getX() + 6.5, g.getY() + 4, g.getZ() - 5.45, 180f,
                    objet("hole_descendeur_cryolite"), ba.copy(), ItemStack.EMPTY);
            grimpeur(g.getX() + 8.5, g.getY() + 2.5, g.getZ() - 5.45, 180f,
                    objet("hole_bloqueur_nimbite"), ba.copy(), ItemStack.EMPTY);
            // The lanyard's POINTS component lists both lower pitons as positions in this
            // dimension.
            ItemStack lo = objet("hole_longe_prismite");
            lo.set(com.fentetia.hole.escalade.Escalade.POINTS.get(), java.util.List.of(
                    net.minecraft.core.GlobalPos.of(n.dimension(), g.offset(7, 5, -6)),
                    net.minecraft.core.GlobalPos.of(n.dimension(), g.offset(9, 5, -6))));
            grimpeur(g.getX() + 8.0, g.getY() + 2.6, g.getZ() - 4.6, 180f, lo, ba.copy(),
                    ItemStack.EMPTY);
        });
        double[][] sit = {{0, 7.5, 1.0}, {30, 7.0, 1.5}, {330, 7.0, 0.5}};
        // The three whole-scene views share one target on the wall and differ in angle, distance
        // and height.
        for (int k = 0; k < sit.length; k++) {
            double[] v = sit[k];
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 8.5, ici[0].getY() + 5,
                    ici[0].getZ() - 5.5), 0f, v[0], v[1], v[2]));
            etape("escalade_situation_" + (int) v[0], 16, null);
        }
        // Gros plan sur chacun des trois pitons du haut.
        for (int k = 0; k < 3; k++) {
            // The close-up targets x 6.5, 8.5 and 10.5, the centres of the three roped pitons,
            // just above them at 9.4.
            double tx = 6.5 + 2 * k;
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + tx, ici[0].getY() + 9.4,
                    ici[0].getZ() - 5.6), 0f, 25, 1.5, 0.25));
            etape("escalade_situation_anneau_" + (k + 1), 16, null);
        }
        // Le grimpeur à la longe.
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 8.0, ici[0].getY() + 4.4,
                ici[0].getZ() - 5.0), 0f, 20, 2.8, 0.4));
        // The last close-up frames the lanyard climber from 2.8 blocks.
        etape("escalade_situation_longe", 16, null);
        // Client climbers and posed entities are cleared; the pitons stay in the world.
        etape(null, 2, s -> {
            grimpeursVider();
            vider();
        });
    }

    /** Pose un ancrage d'une famille, face au nord, corde optionnelle. */
    static void ancrageCap(int famille, int rang, BlockPos p, boolean corde) {
        // Places the anchor block of the given family facing north with the given RANG; with corde
        // set, that family's corder adds a rope.
        n.setBlock(p, Ancrages.bloc(famille).defaultBlockState()
                .setValue(BlocAncrageB.FACING, Direction.NORTH)
                .setValue(BlocAncrageB.RANG, rang), 3);
        if (corde) {
            ((BlocAncrageB) Ancrages.bloc(famille)).corder(n, p);
        }
    }

    /**
     * t283 : sangles, coinceurs, spits, relais et marteaux
     * portés par un grimpeur, puis une rangée de chaque ancrage posé et
     * cordé, avec deux grimpeurs en situation.
     */
    static void escaladeAncrages() {
        // Kept by any filter entry that is a prefix of "escaladeb".
        if (!retenue("escaladeb")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        // The brick state, shared by the studio build, the family walls and the coinceur caps
        // below.
        BlockState mur = Blocks.STONE_BRICKS.defaultBlockState();
        // Same spot as escalade(), but 25 wide. Light blocks are placed only where dz > -5, so the
        // rows by the wall get none.
        etape(null, 200, s -> {
            vider();
            grimpeursVider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() + 18, b.getZ() + 22);
            ici[0] = g;
            BlockState dalle = Blocks.SMOOTH_STONE.defaultBlockState();
            BlockState lum = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
            for (int dx = -12; dx <= 12; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    n.setBlock(g.offset(dx, -1, dz), dalle, 2);
                    for (int dy = 0; dy <= 14; dy++) {
                        BlockState st = dy == 3 && (dx & 3) == 0 && (dz & 3) == 0 && dz > -5
                                || dy == 1 && (dx & 3) == 2 && (dz & 3) == 2 && dz > -5
                                ? lum : Blocks.AIR.defaultBlockState();
                        n.setBlock(g.offset(dx, dy, dz), st, 2);
                    }
                }
            }
            journal("t283 escalade lot B en " + g.toShortString());
            camera(s, Vec3.atCenterOf(g), 0f, 0, 6, 2);
        });
        String[][] fam = {
                {"hole_sangle", "hole_sangle_ruban", "hole_sangle_sporale", "hole_sangle_cerf"},
                {"hole_coinceur", "hole_coinceur_mycorite", "hole_coinceur_prismite", "hole_coinceur_virescite"},
                {"hole_spit", "hole_spit_pyrocite", "hole_spit_medullite", "hole_spit_keraunite"},
                {"hole_relais", "hole_relais_solcite", "hole_relais_virescite"},
                {"hole_marteau_pitons", "hole_marteau_rhizorite", "hole_marteau_pyrocite"},
        };
        // Every item is held by a climber in a plain harness, with the same five views as
        // escalade().
        for (String[] f : fam) {
            for (String id : f) {
                etape(null, 8, s -> {
                    vider();
                    grimpeursVider();
                    BlockPos g = ici[0];
                    ItemStack jamb = com.fentetia.hole.escalade.RecetteAccessoire.monter(
                            new ItemStack(Items.LEATHER_LEGGINGS), objet("hole_baudrier"));
                    grimpeur(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, 0f,
                            objet(id), jamb, ItemStack.EMPTY);
                });
                double[][] vues = {{0, 2.2, 0.15}, {35, 2.2, 0.35}, {90, 2, 0.15},
                        {180, 2.2, 0.25}, {320, 1.25, 0.05}};
                String[] nomv = {"face", "34", "cote", "dos", "main"};
                for (int k = 0; k < vues.length; k++) {
                    double[] v = vues[k];
                    // The hand view is always shifted toward the held item here; this series has
                    // no harness case.
                    double hx = k == 4 ? -0.36 : 0;
                    double hy = k == 4 ? 0.75 : 1.0;
                    etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5 + hx,
                            ici[0].getY() + hy, ici[0].getZ() + 0.5), 0f, v[0], v[1], v[2]));
                    etape("escaladeb_" + id.substring(5) + "_" + nomv[k], 14, null);
                }
            }
        }
        // Les points posés : une rangée par famille.
        String[] nomf = {"sangle", "coinceur", "spit", "relais"};
        // One scene per family. The relay family has 3 anchors spaced 4 apart; the others have 4
        // spaced 3. All rows start at x -4, so a four-anchor row sits at x -4, -1, 2 and 5.
        for (int f = 0; f < 4; f++) {
            final int ff = f;
            int nb = f == 3 ? 3 : 4;
            int pas = f == 3 ? 4 : 3;
            int x0f = f == 3 ? -4 : -4;
            // Each family rebuilds the north wall across the full width at z -7 and clears z -6 to
            // -2 in front, which erases the previous family's anchors, logs and extra blocks.
            etape(null, 10, s -> {
                vider();
                grimpeursVider();
                BlockPos g = ici[0];
                // Le mur reposé, l'espace devant dégagé, à chaque famille.
                for (int dx = -12; dx <= 12; dx++) {
                    for (int dy = 0; dy <= 14; dy++) {
                        n.setBlock(g.offset(dx, dy, -7), mur, 2);
                        for (int dz = -6; dz <= -2; dz++) {
                            n.setBlock(g.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
                        }
                    }
                }
                // Anchors go at height 7 on the wall face. For straps, an oak log is stood from 0
                // to 8 and the anchor moves one block south onto it. For chocks, a wall block is
                // set above the anchor. The anchor's rank is the row index r.
                for (int r = 0; r < nb; r++) {
                    BlockPos p = g.offset(x0f + pas * r, 7, -6);
                    if (ff == 0) {
                        // Sangle autour d'un tronc dressé devant le mur.
                        for (int dy = 0; dy <= 8; dy++) {
                            n.setBlock(g.offset(x0f + pas * r, dy, -6), Blocks.OAK_LOG.defaultBlockState(), 2);
                        }
                        p = p.south();
                    } else if (ff == 1) {
                        // Le coinceur : un bloc de mur au-dessus de lui.
                        n.setBlock(p.above(), mur, 2);
                    }
                    ancrageCap(ff, r, p, true);
                    // Relays get three roll calls, a fourth from rank 1 up and a fifth at rank 2,
                    // so ranks 0, 1 and 2 end with 3, 4 and 5 calls; rank 0 also gets ring 1. In
                    // the other families except straps, rank 3 gets ring 3.
                    if (ff == 3) {
                        // Le relais : plusieurs tours de rouleau selon le rang.
                        BlocRelais rb = Ancrages.RELAIS_B.get();
                        rb.rouleau(n, p, n.getBlockState(p), null);
                        rb.rouleau(n, p, n.getBlockState(p), null);
                        rb.rouleau(n, p, n.getBlockState(p), null);
                        if (r >= 1) rb.rouleau(n, p, n.getBlockState(p), null);
                        if (r == 2) rb.rouleau(n, p, n.getBlockState(p), null);
                        if (r == 0) Ancrage.poserAnneau(n, p, 1);
                    } else if (r == 3 && ff != 0) {
                        Ancrage.poserAnneau(n, p, 3);
                    }
                }
                // Un coinceur de plus, position basse.
                if (ff == 1) {
                    // A fifth chock in the next slot along (x -4 + 12 = 8), lower at height 4,
                    // resting on a wall block with HAUT false.
                    BlockPos q = g.offset(x0f + pas * 4, 4, -6);
                    n.setBlock(q.below(), mur, 2);
                    n.setBlock(q, Ancrages.COINCEUR_B.get().defaultBlockState()
                            .setValue(BlocAncrageB.FACING, Direction.NORTH)
                            .setValue(BlocCoinceur.HAUT, false), 3);
                }
            });
            // La rangée entière, cadrée en son milieu.
            double cy = 7.5;
            // Straps sit one block further south on their logs, so their camera plane is one block
            // further out.
            double cz = ff == 0 ? -4.5 : -5.5;
            // Frames the middle of the row. Four anchors spaced 3 give -4 + 9/2 + 0.5 = 1.0; three
            // relays spaced 4 give -4 + 4 + 0.5 = 0.5.
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX()
                    + x0f + pas * (nb - 1) / 2.0 + 0.5, ici[0].getY() + 6, ici[0].getZ() + cz), 0f, 0, 8.5, 1.5));
            etape("escaladeb_pose_" + nomf[f] + "_rangee", 16, null);
            // Gros plan de chaque point, nommé par son objet.
            for (int r = 0; r < nb; r++) {
                double ax = x0f + pas * r + 0.5;
                String id = fam[f][r];
                double[][] vues = {{0, 1.6, 0.1}, {35, 1.6, 0.3}, {75, 1.5, 0.1}};
                String[] nomv = {"face", "34", "cote"};
                for (int k = 0; k < vues.length; k++) {
                    double[] v = vues[k];
                    // Le relais, plus grand, est cadré de plus loin.
                    etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                            ici[0].getY() + cy - (ff == 3 ? 0 : 0.1), ici[0].getZ() + cz), 0f, v[0], v[1] * (ff == 3 ? 1.5 : 1.0), v[2]));
                    etape("escaladeb_pose_" + id.substring(5) + "_" + nomv[k], 14, null);
                }
            }
            // Deux grimpeurs : un au premier point, un à la longe sur le second.
            etape(null, 6, s -> {
                // The first climber hangs 2.5 up at the first anchor, holding an ascender for
                // relays and a descender otherwise. The second, 4.6 up at the second anchor, holds
                // a lanyard pointing at that anchor (on the log face for straps). In the off hand
                // it holds the piton hammer for the spit family, a descender otherwise.
                grimpeursVider();
                BlockPos g = ici[0];
                ItemStack ba = com.fentetia.hole.escalade.RecetteAccessoire.monter(
                        new ItemStack(Items.LEATHER_LEGGINGS), objet("hole_baudrier_arpenteur"));
                double zc = g.getZ() + cz + 0.55;
                grimpeur(g.getX() + x0f + 0.5, g.getY() + 2.5, zc, 180f,
                        objet(ff == 3 ? "hole_bloqueur" : "hole_descendeur"), ba.copy(), ItemStack.EMPTY);
                BlockPos a2 = g.offset(x0f + pas, 7, ff == 0 ? -5 : -6);
                ItemStack lo = objet("hole_longe");
                lo.set(com.fentetia.hole.escalade.Escalade.POINTS.get(),
                        java.util.List.of(net.minecraft.core.GlobalPos.of(n.dimension(), a2)));
                grimpeur(g.getX() + x0f + pas + 0.5, g.getY() + 4.6, zc + 0.7, 180f, lo, ba.copy(),
                        objet(ff == 2 ? "hole_marteau_pitons" : "hole_descendeur"));
            });
            // Two wider views of both climbers from the midpoint between them, then a close-up of
            // the lanyard climber.
            double[][] sit = {{0, 7.5, 0.5}, {30, 6.5, 1.5}};
            for (int k = 0; k < sit.length; k++) {
                double[] v = sit[k];
                etape(null, 0, s -> camera(s, new Vec3(ici[0].getX()
                                + x0f + pas * 0.5 + 0.5, ici[0].getY() + 5.5, ici[0].getZ() + cz), 0f,
                        v[0], v[1], v[2]));
                etape("escaladeb_situation_" + nomf[ff] + "_" + (int) v[0], 16, null);
            }
            // Gros plan sur le grimpeur à la longe.
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + x0f + pas + 0.5, ici[0].getY() + 6.4, ici[0].getZ() + cz + 0.3), 0f, 25, 2.6, 0.3));
            etape("escaladeb_situation_" + nomf[ff] + "_longe", 16, null);
        }
        // Final cleanup of climbers and posed entities; the last family's wall and anchors stay.
        etape(null, 2, s -> {
            grimpeursVider();
            vider();
        });
    }

    /** Le studio de t284 et t285 : plateau éclairé, mur au nord, corniche optionnelle. */
    static void studioMur(BlockPos g, boolean corniche) {
        // The brick state used for the north wall and the optional ledge.
        BlockState mur = Blocks.STONE_BRICKS.defaultBlockState();
        BlockState lum = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15);
        // Rewrites every block of a 27 by 16 area, up to 14 blocks high, so leftovers of earlier
        // scenes vanish. The z -7 row is solid wall. With corniche, z -6 and -5 are solid up to
        // height 5, a two-block ledge whose top is walked at height 6. Elsewhere are lights on two
        // grids away from the wall, a row of lights at height 13 along z -2, and air.
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -7; dz <= 8; dz++) {
                n.setBlock(g.offset(dx, -1, dz), Blocks.SMOOTH_STONE.defaultBlockState(), 2);
                for (int dy = 0; dy <= 14; dy++) {
                    BlockState st;
                    if (dz == -7) {
                        st = mur;
                    } else if (corniche && dz <= -5 && dy <= 5) {
                        // Corniche de deux blocs au pied du mur.
                        st = mur;
                    } else if (dy == 3 && (dx & 3) == 0 && (dz & 3) == 0 && dz > -3
                            || dy == 1 && (dx & 3) == 2 && (dz & 3) == 2 && dz > -3
                            || dy == 13 && (dx & 3) == 1 && dz == -2) {
                        st = lum;
                    } else {
                        st = Blocks.AIR.defaultBlockState();
                    }
                    n.setBlock(g.offset(dx, dy, dz), st, 2);
                }
            }
        }
        // Les objets tombés lors des scènes précédentes sont retirés.
        for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class,
                new AABB(g).inflate(16, 18, 16))) {
            // Dropped items inside a box 16 by 18 by 16 around the studio are discarded, including
            // the floating items of earlier scenes.
            it.discard();
        }
    }

    /**
     * A new leggings stack with the surveyor's harness fitted, built afresh on each call so no two
     * climbers share a stack.
     */
    static ItemStack baudrierArpenteur() {
        return com.fentetia.hole.escalade.RecetteAccessoire.monter(
                new ItemStack(Items.LEATHER_LEGGINGS), objet("hole_baudrier_arpenteur"));
    }

    // Inscrit la nacelle posée pour que vider() la retire.
    static void inscrireNacelle(Nacelle c) {
        // Placing can fail and return null, which is skipped; a placed basket goes into POSES so
        // vider() removes it.
        if (c != null) {
            POSES.add(c);
        }
    }

    /** Les trois vues (face, trois-quarts, côté) d'une pose, nommée par son objet. */
    static void posesCordes(String nom, BlockPos[] ici, double ax, double ay, double az,
            double dist, double haut) {
        // The three views start from the front (a0 = 0).
        posesCordes(nom, ici, ax, ay, az, dist, haut, 0);
    }

    /**
     * Adds three camera-plus-capture pairs around one point given relative to ici[0].
     */
    static void posesCordes(String nom, BlockPos[] ici, double ax, double ay, double az,
            double dist, double haut, double a0) {
        // The angles are a0, a0 + 35 from 0.2 higher, and a0 + 75 from 5% closer; a0 = 22 gives
        // 22, 57 and 97 degrees.
        double[][] vues = {{a0, dist, haut}, {a0 + 35, dist, haut + 0.2}, {a0 + 75, dist * 0.95, haut}};
        String[] nomv = {"face", "34", "cote"};
        for (int k = 0; k < vues.length; k++) {
            double[] v = vues[k];
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                    ici[0].getY() + ay, ici[0].getZ() + az), 0f, v[0], v[1], v[2]));
            etape("escaladec_pose_" + nom + "_" + nomv[k], 14, null);
        }
    }

    /** Une vue unique du studio. */
    static void vueCordes(String nom, BlockPos[] ici, double ax, double ay, double az,
            double ang, double dist, double haut) {
        // A single camera step and a 16-tick capture, named with the "escaladec_" prefix.
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                ici[0].getY() + ay, ici[0].getZ() + az), 0f, ang, dist, haut));
        etape("escaladec_" + nom, 16, null);
    }

    /**
     * t284 : cordes statiques et dynamiques, kits d'épissure,
     * poulies, treuils, paniers, sacs de hissage et cordelettes lestées,
     * portés par un grimpeur, puis posés et mis en situation.
     */
    static void escaladeCordes() {
        // Kept by any filter entry that is a prefix of "escaladec".
        if (!retenue("escaladec")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        // The usual studio spot, built without a ledge.
        etape(null, 200, s -> {
            vider();
            grimpeursVider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() + 18, b.getZ() + 22);
            ici[0] = g;
            studioMur(g, false);
            journal("t284 escalade lot C en " + g.toShortString());
            camera(s, Vec3.atCenterOf(g), 0f, 0, 6, 2);
        });
        String[][] fam = {
                {"hole_corde_statique", "hole_corde_statique_soie", "hole_corde_rhizome", "hole_corde_fil_or"},
                {"hole_corde_dynamique", "hole_corde_dynamique_ruban", "hole_corde_tendon", "hole_corde_ozone"},
                {"hole_kit_epissure", "hole_kit_epissure_soie", "hole_kit_epissure_resine"},
                {"hole_poulie", "hole_poulie_solcite", "hole_poulie_prismite", "hole_poulie_succinite"},
                {"hole_treuil", "hole_treuil_rhizorite", "hole_treuil_pyrocite", "hole_treuil_keraunite"},
                {"hole_panier", "hole_panier_soie", "hole_panier_coeur"},
                {"hole_sac_hissage", "hole_sac_hissage_karkadann", "hole_sac_hissage_cerf",
                        "hole_sac_hissage_leopacide"},
                {"hole_cordelette_lest", "hole_cordelette_prismite", "hole_cordelette_nimbite"},
        };
        // Worn-item views as in the other series, every climber in the surveyor's harness.
        for (String[] f : fam) {
            for (String id : f) {
                etape(null, 8, s -> {
                    vider();
                    grimpeursVider();
                    BlockPos g = ici[0];
                    grimpeur(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, 0f,
                            objet(id), baudrierArpenteur(), ItemStack.EMPTY);
                });
                double[][] vues = {{0, 2.2, 0.15}, {35, 2.2, 0.35}, {90, 2, 0.15},
                        {180, 2.2, 0.25}, {320, 1.25, 0.05}};
                String[] nomv = {"face", "34", "cote", "dos", "main"};
                for (int k = 0; k < vues.length; k++) {
                    double[] v = vues[k];
                    double hx = k == 4 ? -0.36 : 0;
                    double hy = k == 4 ? 0.75 : 1.0;
                    etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5 + hx,
                            ici[0].getY() + hy, ici[0].getZ() + 0.5), 0f, v[0], v[1], v[2]));
                    etape("escaladec_" + id.substring(5) + "_" + nomv[k], 14, null);
                }
            }
        }
        // Les quatre cordes statiques posées depuis des spits, deux grimpeurs en situation.
        etape(null, 10, s -> {
            // Four spits at height 10, four blocks apart from x -6, placed without a rope; each
            // gets the static rope of the same index hung from it. Two climbers are then placed,
            // one on a descender against the wall and one splicing on the ground.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            for (int r = 0; r < 4; r++) {
                BlockPos p = g.offset(-6 + 4 * r, 10, -6);
                ancrageCap(2, 0, p, false);
                ItemStack st = objet(fam[0][r]);
                ((ObjetCorde) st.getItem()).poser(n, p, Direction.SOUTH, Direction.NORTH, st);
            }
            grimpeur(g.getX() - 1.5, g.getY() + 3, g.getZ() - 5.45, 180f,
                    objet("hole_descendeur_cryolite"), baudrierArpenteur(), ItemStack.EMPTY);
            grimpeur(g.getX() + 7.0, g.getY(), g.getZ() - 4.3, 200f,
                    objet("hole_kit_epissure_resine"), baudrierArpenteur(), ItemStack.EMPTY);
        });
        vueCordes("statique_rangee", ici, 0.5, 6, -5.5, 0, 9, 1);
        // Each rope gets three close-ups; the first and last also get views of their spit at the
        // top.
        for (int r = 0; r < 4; r++) {
            double ax = -6 + 4 * r + 0.5;
            posesCordes(fam[0][r].substring(5), ici, ax, 7, -5.5, 1.7, 0.1);
            if (r == 0 || r == 3) {
                // Le point d'attache en haut de la corde.
                posesCordes(fam[0][r].substring(5) + "_spit", ici, ax, 10, -5.5, 1.4, 0.2);
            }
        }
        vueCordes("situation_statique_descendeur", ici, -1.5, 4, -5.4, 25, 2.6, 0.4);
        vueCordes("situation_statique_epissure", ici, 6.5, 1.2, -5.0, 20, 2.4, 0.5);

        // Les cordes posées sont reprises.
        etape(null, 2, s -> {
            // The hung ropes are taken back at the same four spit positions before the studio is
            // rebuilt.
            BlockPos g = ici[0];
            for (int r = 0; r < 4; r++) {
                CordesPosees.rendre(n, g.offset(-6 + 4 * r, 10, -6));
            }
        });
        // Quatre paires de grimpeurs pour les cordes dynamiques.
        etape(null, 10, s -> {
            // Four pairs: a belayer on the ground two blocks from the wall and a leader 3.2 up
            // against it, every 4 blocks from x -6.5.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            for (int r = 0; r < 4; r++) {
                double x = g.getX() - 6.5 + 4 * r;
                grimpeur(x, g.getY(), g.getZ() - 2, 180f,
                        objet("hole_bloqueur"), baudrierArpenteur(), ItemStack.EMPTY);
                grimpeur(x + 0.5, g.getY() + 3.2, g.getZ() - 5.45, 180f,
                        objet("hole_marteau_pitons"), baudrierArpenteur(), ItemStack.EMPTY);
            }
        });
        // L'encordement côté client entre les grimpeurs, une sorte de corde par paire.
        etape(null, 6, s -> {
            // The client rope display is set on the client thread. GRIMPEURS is read inside that
            // queued task, after the climbers queued by the previous step have been added, so all
            // eight ids are present. Kinds 5 to 8 are listed for the rope display.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            mc.execute(() -> {
                Encordement.CLIENT_SORTES = java.util.List.of(5, 6, 7, 8);
                Encordement.CLIENT = java.util.List.copyOf(GRIMPEURS);
            });
        });
        vueCordes("dynamique_rangee", ici, 0.0, 2.5, -3.5, 0, 9, 1.5);
        // Per pair, one view of the rope team from 3.6 blocks and one low close-up of the knot,
        // named after the dynamic rope of that index.
        for (int r = 0; r < 4; r++) {
            double ax = -6.25 + 4 * r;
            final int rr = r;
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                    ici[0].getY() + 2, ici[0].getZ() - 3.6), 0f, 30, 3.6, 0.6));
            etape("escaladec_pose_" + fam[1][rr].substring(5) + "_cordee", 16, null);
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                    ici[0].getY() + 1.2, ici[0].getZ() - 2.4), 0f, 300, 1.8, 0.3));
            etape("escaladec_pose_" + fam[1][rr].substring(5) + "_noeud", 14, null);
        }
        // The client rope display is emptied before the next studio.
        etape(null, 2, s -> {
            // L'encordement client est retiré avant la scène suivante.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            mc.execute(() -> {
                Encordement.CLIENT = java.util.List.of();
                Encordement.CLIENT_SORTES = java.util.List.of();
            });
        });
        // Les poulies : quatre murales, quatre suspendues sous un piton,
        // deux nacelles et un grimpeur.
        etape(null, 10, s -> {
            // Four wall pulleys at height 9 along the wall. Then four hanging ones, each under a
            // piton at height 11, are placed downward. A pulley gets a rope only when placement
            // returned a position. Two baskets hang from the wall and one climber stands on the
            // floor.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            BlocAncrageB pb = (BlocAncrageB) Levage.POULIE_B.get();
            for (int r = 0; r < 4; r++) {
                BlockPos p = ObjetPoulie.poser(n, g.offset(-10 + 3 * r, 9, -7), Direction.SOUTH, r);
                if (p != null) pb.corder(n, p);
                // Le piton d'abord, la poulie pendue dessous.
                BlockPos pi = g.offset(2 + 3 * r, 11, -6);
                n.setBlock(pi, Cordes.PITON.get().defaultBlockState()
                        .setValue(com.fentetia.hole.corde.BlocPiton.FACING, Direction.NORTH), 3);
                BlockPos q = ObjetPoulie.poser(n, pi, Direction.DOWN, r);
                if (q != null) pb.corder(n, q);
            }
            inscrireNacelle(ObjetNacelle.poser(n, g.offset(-7, 4, -6), Direction.SOUTH, objet("hole_sac_hissage_karkadann")));
            inscrireNacelle(ObjetNacelle.poser(n, g.offset(11, 5, -6), Direction.SOUTH, objet("hole_panier_coeur")));
            grimpeur(g.getX() - 5.6, g.getY(), g.getZ() - 4.6, 160f, ItemStack.EMPTY, baudrierArpenteur(), ItemStack.EMPTY);
        });
        // The whole wall from 13 blocks, then three views of every pulley in both mountings, then
        // the two basket scenes.
        vueCordes("poulie_rangee", ici, 1.0, 7, -5.5, 0, 13, 1);
        for (int r = 0; r < 4; r++) {
            posesCordes(fam[3][r].substring(5) + "_murale", ici, -10 + 3 * r + 0.5, 9.4, -5.5, 1.4, 0.1);
            posesCordes(fam[3][r].substring(5) + "_suspendue", ici, 2 + 3 * r + 0.5, 10.6, -5.5, 1.5, 0.1);
        }
        vueCordes("situation_poulie_sac", ici, -6.5, 4.0, -5.2, 25, 4.0, 0.6);
        vueCordes("situation_poulie_panier", ici, 11.5, 7, -5.2, 340, 4.5, 0.6);
        // Quatre treuils figés, chargés de corde, chacun avec sa nacelle
        // déroulée, plus un treuil vide.
        etape(null, 10, s -> {
            // The studio is rebuilt with the ledge and TreuilBE.FIGE is raised. Four winches stand
            // on the ledge every 5 blocks from x -9. Each is loaded with its rope, twice from rank
            // 1 up; ranks 2 and 3 also get 128 or 256 and are switched on. Each gets its own
            // unrolled length and an attached basket. A winch that fails to place is logged and
            // skipped.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, true);
            TreuilBE.FIGE = true;
            String[][] reglage = {{"hole_corde_statique", "hole_panier"}, {"hole_corde_statique_soie", "hole_sac_hissage_karkadann"}, {"hole_corde_rhizome", "hole_panier_coeur"}, {"hole_corde_fil_or", "hole_sac_hissage_leopacide"}};
            double[] der = {3.0, 4.0, 2.5, 3.5};
            for (int r = 0; r < 4; r++) {
                BlockPos p = ObjetTreuil.poser(n, g.offset(-9 + 5 * r, 6, -5), Direction.SOUTH, r);
                TreuilBE be = p == null ? null : TreuilBE.de(n, p);
                if (be == null) {
                    journal("t284 treuil " + r + " non pose");
                    continue;
                }
                // Plus de corde selon le rang, et les deux derniers en marche.
                be.charger(objet(reglage[r][0]));
                if (r >= 1) be.charger(objet(reglage[r][0]));
                if (r >= 2) { be.charger(r == 3 ? 256 : 128); be.marche = true; }
                be.deroule = der[r];
                be.majBlocs();
                be.maj();
                Nacelle nc = Nacelle.creer(n, objet(reglage[r][1]));
                be.accrocher(nc);
                n.addFreshEntity(nc);
                inscrireNacelle(nc);
            }
            // Un cinquième treuil, vide.
            ObjetTreuil.poser(n, g.offset(11, 6, -5), Direction.SOUTH, 0);
            // Le grimpeur du côté de la manivelle.
            grimpeur(g.getX() - 7.2, g.getY() + 6, g.getZ() - 5.5, 90f, ItemStack.EMPTY, baudrierArpenteur(), ItemStack.EMPTY);
        });
        // The winch close-ups start at 22 degrees, so the crank side is in view.
        vueCordes("treuil_rangee", ici, 1.5, 5, -4.5, 0, 12, 1.5);
        for (int r = 0; r < 4; r++) {
            posesCordes(fam[4][r].substring(5), ici, -9 + 5 * r + 0.5, 6.5, -4.6, 1.7, 0.3, 22);
        }
        posesCordes("treuil_vide", ici, 11.5, 6.5, -4.6, 1.6, 0.3, 22);
        vueCordes("situation_treuil_manivelle", ici, -8, 6.6, -4.8, 40, 2.8, 0.6);
        for (int r = 0; r < 4; r++) {
            vueCordes("situation_treuil_nacelle_" + r, ici, -9 + 5 * r + 0.5, 3.4, -3.5, 20, 3.2, 0.8);
        }
        // TreuilBE.FIGE is dropped again only after every winch view has been taken.
        etape(null, 2, s -> TreuilBE.FIGE = false);
        // Les sept nacelles posées au sol.
        etape(null, 10, s -> {
            // Seven baskets and bags stand on the floor, three blocks apart from x -9, placed
            // against the floor block below with Direction.UP.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            String[] ids = {"hole_panier", "hole_panier_soie", "hole_panier_coeur",
                    "hole_sac_hissage", "hole_sac_hissage_karkadann", "hole_sac_hissage_cerf",
                    "hole_sac_hissage_leopacide"};
            for (int k = 0; k < ids.length; k++) {
                inscrireNacelle(ObjetNacelle.poser(n, g.offset(-9 + 3 * k, -1, 1), Direction.UP, objet(ids[k])));
            }
        });
        vueCordes("nacelles_sol_rangee", ici, 0.5, 0.6, 1.5, 0, 11, 3);
        String[] nac = {"panier", "panier_soie", "panier_coeur", "sac_hissage",
                "sac_hissage_karkadann", "sac_hissage_cerf", "sac_hissage_leopacide"};
        // Names drop "hole_" by hand here, so each view is named as in nac plus "_sol".
        for (int k = 0; k < nac.length; k++) {
            posesCordes(nac[k] + "_sol", ici, -9 + 3 * k + 0.5, 0.6, 1.5, 1.9, 0.6);
        }
        // Trois grimpeurs sur la corniche, une cordelette chacun.
        etape(null, 10, s -> {
            // The ledge studio, with three climbers standing on the ledge four blocks apart, each
            // holding the weighted cord of the same index.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, true);
            for (int r = 0; r < 3; r++) {
                grimpeur(g.getX() - 3.5 + 4 * r, g.getY() + 6, g.getZ() - 4.35, 0f,
                        objet(fam[7][r]), baudrierArpenteur(), ItemStack.EMPTY);
            }
        });
        // Un plomb lancé devant chaque grimpeur, arrêté 3,2 blocs plus bas.
        etape(null, 4, s -> {
            // One weight is thrown from 6.6 up, 0.35 west of each climber, and stops 3.2 lower;
            // the other arguments are passed as they stand. The returned entity goes into POSES.
            BlockPos g = ici[0];
            for (int r = 0; r < 3; r++) {
                double y = g.getY() + 6.6;
                POSES.add(PlombLest.lancer(n, g.getX() - 3.85 + 4 * r, y, g.getZ() - 3.7,
                        y - 3.2, 64, r, null, net.minecraft.network.chat.Component.empty()));
            }
        });
        vueCordes("cordelette_rangee", ici, 0.5, 5, -3.7, 20, 6.5, 0.8);
        for (int r = 0; r < 3; r++) {
            double ax = -3.85 + 4 * r;
            final int rr = r;
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                    ici[0].getY() + 4.6, ici[0].getZ() - 3.7), 0f, 25, 1.6, 0.2));
            etape("escaladec_pose_" + fam[7][rr].substring(5) + "_plomb", 12, null);
        }

        etape(null, 2, s -> {
            grimpeursVider();
            vider();
        });
    }

    /** Une botte de fer, crampons montés s'il y en a. */
    static ItemStack botteFer(String crampons) {
        // Without crampons, plain iron boots; otherwise the crampons are fitted onto the boots
        // through the crampon recipe.
        ItemStack b = new ItemStack(Items.IRON_BOOTS);
        return crampons == null ? b : com.fentetia.hole.escalade.RecetteCrampons.monter(
                b, objet(crampons));
    }

    /**
     * A single camera step and a 16-tick capture, named with the "escaladed_" prefix.
     */
    static void vueProgression(String nom, BlockPos[] ici, double ax, double ay, double az,
            double ang, double dist, double haut) {
        etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                ici[0].getY() + ay, ici[0].getZ() + az), 0f, ang, dist, haut));
        etape("escaladed_" + nom, 16, null);
    }

    /**
     * The same three angles as posesCordes, under the "escaladed_pose_" prefix.
     */
    static void posesProgression(String nom, BlockPos[] ici, double ax, double ay, double az,
            double dist, double haut, double a0) {
        double[][] vues = {{a0, dist, haut}, {a0 + 35, dist, haut + 0.2}, {a0 + 75, dist * 0.95, haut}};
        String[] nomv = {"face", "34", "cote"};
        for (int k = 0; k < vues.length; k++) {
            double[] v = vues[k];
            etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + ax,
                    ici[0].getY() + ay, ici[0].getZ() + az), 0f, v[0], v[1], v[2]));
            etape("escaladed_pose_" + nom + "_" + nomv[k], 14, null);
        }
    }

    /** Une prise de matière r et de variante v, tournée vers le sud. */
    static net.minecraft.world.level.block.state.BlockState etatPrise(int r, int v) {
        // A hold block of matter r from Grimpe.PRISES, set through the ladder's FACING property to
        // face south, with variant v.
        return Grimpe.PRISES.get(r).get().defaultBlockState()
                .setValue(net.minecraft.world.level.block.LadderBlock.FACING, Direction.SOUTH)
                .setValue(com.fentetia.hole.escalade.BlocPrise.VARIANTE, v);
    }

    /**
     * t285 : piolets, piolets techniques, crampons, chaussons,
     * sacs à magnésie, griffes, prises, échelles de corde et de bambou,
     * perches, portés par un grimpeur puis posés et mis en situation.
     */
    static void escaladeProgression() {
        // Kept by any filter entry that is a prefix of "escaladed".
        if (!retenue("escaladed")) {
            return;
        }
        BlockPos[] ici = new BlockPos[1];
        etape(null, 200, s -> {
            vider();
            grimpeursVider();
            List<BlockPos> l = OeufsStrate13.sites(
                    com.fentetia.hole.strate13.TerrainStrate13.actuel());
            BlockPos b = l.isEmpty() ? solS13(x0 - 8, z0 - 2) : l.get(l.size() > 2 ? 2 : 0);
            BlockPos g = solS13(b.getX() + 18, b.getZ() + 22);
            ici[0] = g;
            studioMur(g, false);
            journal("t285 escalade lot D en " + g.toShortString());
            camera(s, Vec3.atCenterOf(g), 0f, 0, 6, 2);
        });
        String[][] fam = {
                {"hole_piolet", "hole_piolet_mycorite", "hole_piolet_cryolite", "hole_piolet_medullite"},
                {"hole_piolets_techniques", "hole_piolets_prismite", "hole_piolets_pyrocite", "hole_piolets_nimbite", "hole_piolets_keraunite"},
                {"hole_crampons", "hole_crampons_cryolite", "hole_crampons_succinite", "hole_crampons_virescite"},
                {"hole_chaussons", "hole_chaussons_ventouse", "hole_chaussons_grimpe", "hole_chaussons_cuivargot"},
                {"hole_sac_magnesie", "hole_sac_magnesie_sel", "hole_sac_magnesie_lucilose", "hole_sac_magnesie_ozone"},
                {"hole_griffes_grimpe", "hole_griffes_griffaile", "hole_griffes_squamegivre", "hole_griffes_raptor"},
                {"hole_prises", "hole_prises_cristal", "hole_prises_ambre"},
                {"hole_echelle_corde", "hole_echelle_soie", "hole_echelle_fil_or"},
                {"hole_echelle_bambou", "hole_echelle_solcite", "hole_echelle_nimbite"},
                {"hole_perche_crochet", "hole_perche_karkadann", "hole_perche_virescite"},
        };
        for (int fi = 0; fi < fam.length; fi++) {
            for (String id : fam[fi]) {
                // Crampons (sur une botte) et chaussons se portent aux pieds :
                // deux vues de plus.
                boolean pieds = fi == 2 || fi == 3;
                // Copied to a final local so the step lambda can use the family index.
                final int ff = fi;
                // The item is held in the main hand. Crampons (family 2) also go on an iron boot
                // on the feet, and slippers (family 3) are worn directly; other families leave the
                // feet empty.
                etape(null, 8, s -> {
                    vider();
                    grimpeursVider();
                    BlockPos g = ici[0];
                    ItemStack bo = ff == 2 ? botteFer(id) : ff == 3 ? objet(id) : ItemStack.EMPTY;
                    grimpeur(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, 0f,
                            objet(id), baudrierArpenteur(), ItemStack.EMPTY, bo);
                });
                // The first five views match the other series; the last two, used only for
                // footwear, frame the feet at height 0.15.
                double[][] vues = {{0, 2.2, 0.15}, {35, 2.2, 0.35}, {90, 2, 0.15},
                        {180, 2.2, 0.25}, {320, 1.25, 0.05}, {25, 1.2, 0.35}, {110, 1.1, 0.2}};
                String[] nomv = {"face", "34", "cote", "dos", "main", "pieds", "pieds_cote"};
                // Footwear gets seven views, everything else five.
                for (int k = 0; k < (pieds ? 7 : 5); k++) {
                    double[] v = vues[k];
                    double hx = k == 4 ? -0.36 : 0;
                    double hy = k == 4 ? 0.75 : k >= 5 ? 0.15 : 1.0;
                    etape(null, 0, s -> camera(s, new Vec3(ici[0].getX() + 0.5 + hx,
                            ici[0].getY() + hy, ici[0].getZ() + 0.5), 0f, v[0], v[1], v[2]));
                    // "escalade" + "d_" builds the same "escaladed_" prefix as the other helpers
                    // of this series.
                    etape("escalade" + "d_" + id.substring(5) + "_" + nomv[k], 14, null);
                }
            }
        }
        // Les prises au mur : deux colonnes par matière, deux lueurs, une
        // colonne de plus, et un grimpeur en chaussons.
        etape(null, 10, s -> {
            // For each of three matters, two columns of four holds: at x -6 + 4r in variant order
            // 0 to 3, and one block east in reverse order 3 - v. For r = 1 that is x -2 and -1.
            // Two glow blocks, a third column of matter 1 at x 9, and a climber in suction
            // slippers.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            for (int r = 0; r < 3; r++) {
                for (int v = 0; v < 4; v++) {
                    // Deux colonnes par matière, variantes en sens inverses.
                    n.setBlock(g.offset(-6 + 4 * r, 1 + v, -6), etatPrise(r, v), 2);
                    n.setBlock(g.offset(-5 + 4 * r, 1 + v, -6), etatPrise(r, 3 - v), 2);
                }
            }
            n.setBlock(g.offset(7, 2, -6), Grimpe.LUEUR_B.get().defaultBlockState()
                    .setValue(BlocLueur.FACING, Direction.SOUTH), 2);
            n.setBlock(g.offset(8, 3, -6), Grimpe.LUEUR_B.get().defaultBlockState()
                    .setValue(BlocLueur.FACING, Direction.SOUTH), 2);
            for (int v = 0; v < 4; v++) {
                n.setBlock(g.offset(9, 1 + v, -6), etatPrise(1, v), 2);
            }
            grimpeur(g.getX() - 5.0, g.getY() + 1.6, g.getZ() - 5.45, 180f,
                    ItemStack.EMPTY, baudrierArpenteur(), ItemStack.EMPTY,
                    objet("hole_chaussons_ventouse"));
        });
        vueProgression("prises_rangee", ici, 1.5, 3, -5.5, 0, 9, 1);
        // Each matter gets a column view and a close-up of one hold, named from the hold item ids.
        for (int r = 0; r < 3; r++) {
            posesProgression(fam[6][r].substring(5) + "_colonne", ici, -5.0 + 4 * r, 3.0, -5.5, 2.6, 0.2, 0);
            posesProgression(fam[6][r].substring(5), ici, -5.5 + 4 * r, 1.5, -5.6, 1.3, 0.1, 0);
        }
        posesProgression("lueur_lucilose", ici, 7.5, 2.5, -5.6, 1.8, 0.1, 0);
        vueProgression("situation_prises_grimpeur", ici, -5.0, 2.6, -5.4, 30, 3, 0.4);

        // Les trois échelles de corde déroulées depuis la corniche.
        etape(null, 10, s -> {
            // Rope ladders are unrolled from the ledge top at height 5, five blocks apart from x
            // -6, one per rank.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, true);
            for (int r = 0; r < 3; r++) {
                BlocEchelleCorde.derouler(n, g.offset(-6 + 5 * r, 5, -5), Direction.SOUTH, r);
            }
            grimpeur(g.getX() + 4.5, g.getY() + 2, g.getZ() - 3.55, 180f,
                    objet("hole_perche_crochet"), baudrierArpenteur(), ItemStack.EMPTY, objet("hole_chaussons"));
        });
        vueProgression("echelle_rangee", ici, -1, 3, -3.5, 0, 9, 1.5);
        // Each ladder is framed at its top and near its bottom, from a 20-degree start.
        for (int r = 0; r < 3; r++) {
            posesProgression(fam[7][r].substring(5) + "_haut", ici, -5.5 + 5 * r, 5.4, -3.6, 1.5, 0.3, 20);
            posesProgression(fam[7][r].substring(5) + "_bout", ici, -5.5 + 5 * r, 0.5, -3.6, 1.5, 0.4, 20);
        }
        vueProgression("situation_echelle_grimpeur", ici, 4.5, 3, -3.5, 30, 3.2, 0.4);

        // Les échelles de bambou : debout contre le mur, à plat en pont
        // entre deux piliers, et une en biais ; deux grimpeurs.
        etape(null, 10, s -> {
            // For each rank, a bamboo ladder stands against the wall. A bridge ladder lies flat
            // across two brick pillars two blocks tall, placed len + 1 apart, where len is the
            // rank's length from BAMBOU_L; the rows are at z -3, 0 and 3. A slanted ladder of rank
            // 2 stands further west, and two climbers are added.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            for (int r = 0; r < 3; r++) {
                ObjetEchelleBambou.deplier(n, g.offset(-10 + 2 * r, -1, -6),
                        Direction.NORTH, BlocEchelleBambou.Forme.DEBOUT, r);
                int len = Grimpe.BAMBOU_L[r];
                int dz = -3 + 3 * r;
                for (int y = 0; y <= 1; y++) {
                    n.setBlock(g.offset(0, y, dz), Blocks.STONE_BRICKS.defaultBlockState(), 2);
                    n.setBlock(g.offset(len + 1, y, dz), Blocks.STONE_BRICKS.defaultBlockState(), 2);
                }
                // Le pont posé à plat sur les deux piliers.
                ObjetEchelleBambou.deplier(n, g.offset(0, 1, dz),
                        Direction.EAST, BlocEchelleBambou.Forme.PLAT, r);
            }
            ObjetEchelleBambou.deplier(n, g.offset(-12, -1, 6), Direction.EAST,
                    BlocEchelleBambou.Forme.BIAIS, 2);
            grimpeur(g.getX() + 3.5, g.getY() + 2, g.getZ() + 3.5, 270f,
                    ItemStack.EMPTY, baudrierArpenteur(), ItemStack.EMPTY);
            grimpeur(g.getX() + 6.5, g.getY() + 2, g.getZ() + 3.5, 270f,
                    objet("hole_echelle_nimbite"), baudrierArpenteur(), ItemStack.EMPTY);
        });
        vueProgression("bambou_rangee", ici, 0, 2, 0, 20, 14, 5);
        String[] nb = {"echelle_bambou", "echelle_solcite", "echelle_nimbite"};
        // The standing ladders are framed at x -9.5, -7.5 and -5.5.
        for (int r = 0; r < 3; r++) {
            posesProgression(nb[r] + "_debout", ici, -9.5 + 2 * r, 2, -5.5, 2.4, 0.4, 15);
            // Le pont cadré en son milieu, de plus loin s'il est long.
            int len = Grimpe.BAMBOU_L[r];
            // Each bridge is framed at its midpoint, from further away as it gets longer: a length
            // of 6 gives x 4 and distance 3.1. The second bridge is seen from 180 degrees.
            posesProgression(nb[r] + "_pont", ici, 1 + len / 2.0, 2, -2.5 + 3 * r,
                    1 + len * 0.35, 0.8, r == 1 ? 180 : 0);
        }
        posesProgression("echelle_nimbite_biais", ici, -7, 4, 6.5, 4, 0.3, 330);
        vueProgression("situation_pont_deux", ici, 5, 2.8, 3.5, 20, 4.0, 0.6);

        // Un mur de quatre matières (glace, terre, pierre, briques), une
        // colonne de prises, et un grimpeur équipé par matière.
        etape(null, 10, s -> {
            // The wall is rebuilt in four materials by x: packed ice up to -7, coarse dirt from -6
            // to -1, stone from 0 to 5, bricks from 6. A column of eight holds at x 9 cycles
            // matter v % 3 and variant v & 3, so v = 5 gives matter 2, variant 1. One climber is
            // placed on each material.
            vider();
            grimpeursVider();
            BlockPos g = ici[0];
            studioMur(g, false);
            for (int dx = -12; dx <= 12; dx++) {
                BlockState m = dx <= -7 ? Blocks.PACKED_ICE.defaultBlockState()
                        : dx <= -1 ? Blocks.COARSE_DIRT.defaultBlockState()
                        : dx <= 5 ? Blocks.STONE.defaultBlockState()
                        : Blocks.STONE_BRICKS.defaultBlockState();
                for (int dy = 0; dy <= 13; dy++) {
                    n.setBlock(g.offset(dx, dy, -7), m, 2);
                }
            }
            for (int v = 0; v < 8; v++) {
                n.setBlock(g.offset(9, v, -6), etatPrise(v % 3, v & 3), 2);
            }
            grimpeur(g.getX() - 9.5, g.getY() + 3, g.getZ() - 5.6, 180f,
                    objet("hole_piolet_cryolite"), baudrierArpenteur(), ItemStack.EMPTY,
                    botteFer("hole_crampons_cryolite"));
            grimpeur(g.getX() - 3.5, g.getY() + 2.5, g.getZ() - 5.6, 180f,
                    objet("hole_griffes_griffaile"), baudrierArpenteur(), ItemStack.EMPTY,
                    objet("hole_chaussons_grimpe"));
            grimpeur(g.getX() + 2.5, g.getY() + 4, g.getZ() - 5.6, 180f,
                    objet("hole_piolets_keraunite"), baudrierArpenteur(), ItemStack.EMPTY,
                    botteFer("hole_crampons"));
            grimpeur(g.getX() + 9.5, g.getY() + 2, g.getZ() - 5.45, 180f,
                    objet("hole_sac_magnesie_lucilose"), baudrierArpenteur(), ItemStack.EMPTY,
                    objet("hole_chaussons_cuivargot"));
        });
        // The crampon-sole view uses a negative height, so the camera sits below the target and
        // looks up at the boot.
        vueProgression("situation_rangee", ici, 0, 4, -5.5, 0, 13, 1.5);
        vueProgression("situation_piolet_glace", ici, -9.5, 4, -5.5, 30, 3, 0.3);
        vueProgression("situation_griffes_terre", ici, -3.5, 3.5, -5.5, 30, 3, 0.3);
        vueProgression("situation_techniques_pierre", ici, 2.5, 5, -5.5, 330, 3, 0.3);
        vueProgression("situation_crampons_semelle", ici, -9.5, 3.3, -5.5, 20, 2, -0.7);
        vueProgression("situation_chaussons_prises", ici, 9.5, 3, -5.5, 25, 3, 0.3);

        etape(null, 2, s -> {
            grimpeursVider();
            vider();
        });
    }

    /** Ouvre un onglet du menu créatif, défilé d'un nombre de rangées. */
    static void ouvrirOnglet(String nom, int rangs) {
        // Always queued on the client thread, because it opens a client screen; the calling step
        // runs on the server thread.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.execute(() -> {
            try {
                if (mc.player == null) {
                    return;
                }
                // Looks up the mod tab by id in the creative tab registry.
                CreativeModeTab t = BuiltInRegistries.CREATIVE_MODE_TAB.get(HoleMod.id(nom));
                // The static selectedTab field is written by reflection, with a null target, so
                // the screen opens on this tab instead of the last one used.
                java.lang.reflect.Field f = CreativeModeInventoryScreen.class.getDeclaredField("selectedTab");
                f.setAccessible(true);
                f.set(null, t);
                CreativeModeInventoryScreen e = new CreativeModeInventoryScreen(
                        mc.player, mc.player.connection.enabledFeatures(), true);
                // MENU is raised before the screen is set, so tic() does not close it on the next
                // tick.
                MENU = true;
                mc.setScreen(e);
                // Curseur au coin : pas de cellule survolée, pas de bulle d'aide.
                org.lwjgl.glfw.GLFW.glfwSetCursorPos(mc.getWindow().getWindow(), 1.0, 1.0);
                // The mouse handler's stored x and y are set as well, so its record of the cursor
                // matches the corner.
                for (String c : new String[]{"xpos", "ypos"}) {
                    java.lang.reflect.Field m = net.minecraft.client.MouseHandler.class.getDeclaredField(c);
                    m.setAccessible(true);
                    m.setDouble(mc.mouseHandler, 1.0);
                }
                // A negative vertical scroll moves the grid down by that many rows.
                if (rangs > 0) {
                    e.mouseScrolled(0, 0, 0, -rangs);
                }
                journal("t286 onglet " + nom + " +" + rangs + " : "
                        + e.getMenu().items.size()
                        + " objets");
            } catch (ReflectiveOperationException | RuntimeException x) {
                // Reflection and runtime failures are logged for the tab; the tour carries on to
                // its capture step.
                journal("t286 menu creatif " + nom + " : " + x);
            }
        });
    }

    // Vrai tant que le menu créatif photographié doit rester ouvert.
    static boolean MENU;

    // Les suites qui se lancent sans le terrain de test S13.
    static final List<String> DIRECTES = List.of("t297b_vrai", "t298_vrai", "t300_vrai", "t300_vrai_vues",
            "t300_vrai_pilotes", "t301_drac", "t302_cloche");

    /** t286 : chaque onglet du mod dans le menu créatif, page par page. */
    static void menuCreatif() {
        // Kept by any filter entry that is a prefix of "menu".
        if (!retenue("menu")) {
            return;
        }
        // Creative mode is needed for the creative inventory screen; the closing step puts
        // spectator back.
        etape(null, 10, s -> {
            vider();
            grimpeursVider();
            joueur(s).setGameMode(GameType.CREATIVE);
        });
        // Inside this loop, n is the tab's item count, shadowing the level field of the same name.
        for (String nom : Onglets.noms()) {
            int n = Onglets.contenu(nom).size();
            // Rows of nine rounded up: 40 items give (40 + 8) / 9 = 5 rows.
            int rangees = (n + 8) / 9;
            // Cinq rangées par page, la dernière page calée sur la fin.
            int pages = rangees <= 5 ? 1 : (rangees - 5 + 4) / 5 + 1;
            for (int k = 0; k < pages; k++) {
                // Scroll offsets are 5k, capped at rows - 5, so the last page ends on the last
                // row. With 12 rows the pages scroll 0, 5 and 7.
                int r = Math.min(5 * k, Math.max(0, rangees - 5));
                etape(null, 0, s -> ouvrirOnglet(nom, r));
                // The first five characters of the tab name are dropped and the page is numbered
                // from 01, so a tab named "hole_x" gives "menu_x_p01".
                etape("menu_" + nom.substring(5) + "_p" + String.format(java.util.Locale.ROOT, "%02d", k + 1), 8, null);
            }
        }
        // MENU is cleared and the screen closed on the client thread; the player goes back to
        // spectator on the server thread.
        etape(null, 4, s -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            mc.execute(() -> {
                MENU = false;
                mc.setScreen(null);
            });
            joueur(s).setGameMode(GameType.SPECTATOR);
        });
    }

    /**
     * The lists are cleared first, so the script holds exactly the steps below.
     */
    static void script() {
        ETAPES.clear();
        BARRIERES.clear();
        // In direct mode no platform is built and no stratum wait is queued; only natural
        // lightning is suspended.
        if (direct()) {
            // Suites directes : pas de terrain de test, seulement la foudre
            // naturelle suspendue.
            etape(null, 20, s -> FoudreS13.suspendu = true);
            journal("direct : pas de terrain de test S13 (" + SEUL + ")");
        } else {
            // Builds the platform in stratum 13 and moves the camera there, then "#attendre" holds
            // the script until the client has settled in the stratum.
            etape(null, 20, CaptureS13::scene);
            etape("#attendre", 0, null);
            // A general view of the whole set from 18 blocks out and 9 up, at 200 degrees, with a
            // 30-tick capture.
            etape(null, 0, s -> camera(s, new Vec3(x0 + 0.5, y0 + 1.0, z0 - 2.0),
                    0f, 200, 18, 9));
            etape("scene_vue", 30, null);
        }

        // Les galeries par créature et par état.
        creature("faucheux", FauneS13.FAUCHEUX.get(), 7.5, 3.5, 0, m -> {
        });
        // Each line is one series with its camera distance, height and lift, and a lambda that
        // puts the mob in a state. Variants reuse a type under a new name, so a filter entry such
        // as "cerf" keeps both "cerf" and "cerf_charge".
        creature("cerf", FauneS13.CERF.get(), 4.5, 1.6, 0, m -> {
        });
        creature("cerf_charge", FauneS13.CERF.get(), 4.5, 1.6, 0,
                m -> ((CerfBlanc) m).charge(1));
        creature("eclairvol", FauneS13.ECLAIRVOL.get(), 3.2, 1.4, 0,
                m -> ((Eclairvol) m).reveler(2000));
        creature("eclairvol_cache", FauneS13.ECLAIRVOL.get(), 3.2, 1.4, 0, m -> {
        });
        creature("bourrasquin", FauneS13.BOURRASQUIN.get(), 3.2, 1.3, 0, m -> {
        });
        creature("bourrasquin_herisse", FauneS13.BOURRASQUIN.get(), 3.2, 1.3, 0,
                m -> ((Bourrasquin) m).herisser(4000, false));
        // The nimbodrac, brumivore_vol, fulgurophide and essaim variants use a non-zero lift, so
        // they are posed above the ground.
        creature("nimbodrac", FauneS13.NIMBODRAC.get(), 3.6, 0.8, 2.2, m -> {
        });
        creature("nimbodrac_ouvert", FauneS13.NIMBODRAC.get(), 3.0, 0.5, 2.2,
                m -> ((Nimbodrac) m).etourdir(100000));
        creature("paratonnelle", FauneS13.PARATONNELLE.get(), 3.0, 1.3, 0, m -> {
        });
        creature("paratonnelle_chargee", FauneS13.PARATONNELLE.get(), 3.0, 1.3, 0, m -> {
            ((Paratonnelle) m).charge(3);
            ((Paratonnelle) m).appeler();
        });
        creature("paratonnelle_rentree", FauneS13.PARATONNELLE.get(), 2.8, 1.1, 0,
                m -> ((Paratonnelle) m).rentrer(100000));
        creature("gouttelin", FauneS13.GOUTTELIN.get(), 1.75, 0.75, 0,
                m -> ((Gouttelin) m).eau(6));
        creature("gouttelin_fulgure", FauneS13.GOUTTELIN.get(), 1.75, 0.75, 0, m -> {
            ((Gouttelin) m).eau(6);
            ((Gouttelin) m).electriser();
        });
        creature("brumivore", FauneS13.BRUMIVORE.get(), 2.1, 0.9, 0, m -> {
            ((Brumivore) m).brume(8);
            ((Brumivore) m).atterrir();
        });
        creature("brumivore_vol", FauneS13.BRUMIVORE.get(), 2.3, 0.6, 1.4,
                m -> ((Brumivore) m).brume(4));
        creature("brumivore_abri", FauneS13.BRUMIVORE.get(), 2.0, 0.9, 0, m -> {
            ((Brumivore) m).brume(2);
            ((Brumivore) m).atterrir();
            ((Brumivore) m).abriter(100000);
        });
        creature("grondecroc", FauneS13.GRONDECROC.get(), 4.3, 1.7, 0, m -> {
        });
        creature("grondecroc_survolte", FauneS13.GRONDECROC.get(), 4.3, 1.7, 0,
                m -> ((Grondecroc) m).survolter(100000));
        creature("grondecroc_rugit", FauneS13.GRONDECROC.get(), 4.8, 1.6, 0, m -> {
            ((Grondecroc) m).survolter(100000);
            ((Grondecroc) m).figer(4, 100000);
        });
        creature("grondecroc_gratte", FauneS13.GRONDECROC.get(), 4.3, 1.5, 0, m -> {
            ((Grondecroc) m).survolter(100000);
            ((Grondecroc) m).figer(1, 100000);
        });
        creature("grondecroc_sonne", FauneS13.GRONDECROC.get(), 4.2, 1.5, 0,
                m -> ((Grondecroc) m).figer(3, 100000));
        creature("fulgurophide", FauneS13.FULGUROPHIDE.get(), 6.2, 0.4, 2.0,
                m -> ((Fulgurophide) m).charge(1));
        creature("fulgurophide_crepite", FauneS13.FULGUROPHIDE.get(), 5.4, 0.4, 2.0, m -> {
            ((Fulgurophide) m).charge(3);
            ((Fulgurophide) m).figer((byte) 2, 100000);
        });
        creature("fulgurophide_arc", FauneS13.FULGUROPHIDE.get(), 6.4, 0.2, 2.4, m -> {
            ((Fulgurophide) m).charge(3);
            ((Fulgurophide) m).figer((byte) 3, 100000);
            ((Fulgurophide) m).viser(-2);
        });
        creature("fulgurophide_sec", FauneS13.FULGUROPHIDE.get(), 6.2, 0.4, 2.0,
                m -> ((Fulgurophide) m).mouille(0));
        creature("essaim", FauneS13.ESSAIM_ROUILLE.get(), 3.4, 0.7, 1.0, m -> {
        });
        creature("essaim_disperse", FauneS13.ESSAIM_ROUILLE.get(), 4.4, 0.8, 1.2,
                m -> ((EssaimRouille) m).figer((byte) 3, 100000));
        creature("essaim_torpeur", FauneS13.ESSAIM_ROUILLE.get(), 2.8, 1.3, 0,
                m -> ((EssaimRouille) m).figer((byte) 4, 100000));
        // The remaining builders follow in a fixed order, each checking its own filter, so
        // screenshots appear in the same order on every run.
        ancre();
        naturel();
        desir13();
        corde();
        keraunite();
        armures();
        escalade();
        escaladeAncrages();
        escaladeCordes();
        escaladeProgression();
        // The VraiUsage series are appended after the test-terrain series; they are the ones
        // DIRECTES can run without the platform.
        VraiUsage.serie();
        VraiUsage.animations();
        VraiUsageChutes.serie();
        VraiUsageLumieresReperes.serie();
        VraiUsageBivouac.serie();
        VraiUsageCarnetsS13.serie();
        VraiUsagePassageS14.serie();
        VraiUsageRacinesS14.serie();
        VraiUsageS14.serie();
        VraiUsageAlguesS14.serie();
        VraiUsageMareeS14.serie();
        VraiUsageDracS14.serie();
        VraiUsageClocheS14.serie();
        // Le menu créatif du mod, une prise par page d'onglet.
        menuCreatif();
        // The last step clears what is still posed and lets natural lightning strike again.
        etape(null, 5, s -> {
            vider();
            FoudreS13.suspendu = false;
        });
    }

}
