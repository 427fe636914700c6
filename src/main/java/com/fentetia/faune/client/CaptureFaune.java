/*
 * Runs an unattended screenshot session of the mod's sea creatures when a system property is set.
 * From the title screen it creates a new spectator world, and on the first in-game tick it builds
 * a step list chosen by SEUL. Steps go one at a time to the server thread through lancer, which
 * bumps the volatile jetons counter when a step is done; the client compares that counter with
 * vus, waits a set number of ticks, grabs the pending screenshot and sends the next step. The
 * film, duel, encounter, whale and walrus scenes take over the tick with their own follower
 * methods, and most of them freeze server time and step it one tick per photo. A session ends by
 * stopping the client.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Cachalot;
import com.fentetia.faune.betes.CalmarGeant;
import com.fentetia.faune.essai.EssaiCalmar;
import com.fentetia.faune.essai.EssaiMorse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Photographe du modèle. Joue les poses du calmar géant dans un monde
 * dédié, un bassin vidé pour la lisibilité, et pour chacune : commande la pose,
 * envoie un jeton au client, attend qu'il ait affiché l'image, photographie.
 *
 * Sur les scènes de mouvement (descente, montée, virage), un module d'essai
 * ({@link EssaiCalmar}) juge la réussite. Les notes d'essai tombent dans le
 * journal à la fin du passage.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class CaptureFaune {
    /**
     * Everything here is static state and static handlers, so the class is never instantiated.
     */
    private CaptureFaune() {}

    /**
     * Only the presence of the property matters, not its value; without it every tick handler
     * returns at once and nothing else in the class runs.
     */
    static final boolean ACTIF = System.getProperty("fentetia.faune.capture") != null;

    /** Scène à jouer seule ; vide pour la scène générale du calmar. */
    static final String SEUL = System.getProperty("fentetia.faune.capture.seul", "");

    /** Un monde neuf par capture. */
    static final String MONDE = "capture_faune_"
            + System.getProperty("fentetia.faune.capture", "x").replaceAll("[^A-Za-z0-9_]", "");

    /**
     * One scripted step. nom is the screenshot file name taken after the step, and null means no
     * photo. mouvement marks steps whose token comes back only when the EssaiCalmar trial ends.
     * action runs on the server thread and may be null.
     */
    record Etape(String nom, boolean mouvement, Consumer<MinecraftServer> action) {}

    /**
     * Filled once by script() on the first in-game tick and walked in order through idx.
     */
    static final List<Etape> ETAPES = new ArrayList<>();
    /**
     * Set as soon as world creation is attempted, so the title-screen branch runs only once, even
     * when creation fails or the scene name is rejected.
     */
    static boolean lance;
    /**
     * The script is built, and step 0 sent, only on the first tick where a level, a player and the
     * integrated server all exist.
     */
    static boolean pret;
    /** Étape envoyée au serveur, attendue ; l'indice avance à l'envoi. */
    static int idx;
    /**
     * Counts client ticks while capture is active; it is read only for the 40-tick delay on the
     * title screen.
     */
    static int tics;
    /** Photos enregistrées, celle en attente comprise. */
    static int vues;
    /**
     * Client ticks left before the pending photo is grabbed and the next step is sent; zero means
     * no countdown is running.
     */
    static int pause;
    /** Jetons reçus du serveur ; chaque étape en consomme exactement un. */
    static volatile int jetons;
    /**
     * Token count the client last acted on; a step counts as finished when jetons differs from
     * this value.
     */
    static int vus;
    /**
     * Set after the last step or at the end of a film; the next time pause reaches zero, the
     * client stops instead of sending anything.
     */
    static boolean fini;
    /**
     * Photo name of the step in flight, set on the client when the step is sent and cleared just
     * before the grab; null means that step takes no photo.
     */
    static String prise;

    /** Attente d'un rythme d'images stable avant de lancer le coup. */
    static boolean attenteStable;
    /**
     * Consecutive client ticks that arrived less than 80 ms apart; any slower tick resets it to
     * zero.
     */
    static int stables;
    /**
     * Ticks spent in the frame-rate wait, which caps that wait at 200.
     */
    static int attenteTics;
    /**
     * nanoTime of the previous waiting tick; zero means there is none yet, so the first gap counts
     * as slow.
     */
    static long dernierNano;

    /**
     * Scene world and main squid, set by whichever scene builder ran last and read by every camera
     * method.
     */
    static ServerLevel niveau;
    static CalmarGeant calmar;
    /**
     * Scene origin block: the player's column when the scene was built, with a height that depends
     * on the scene.
     */
    static int cx, cy, cz;

    // Proie du film d'attaque.
    static LivingEntity saumon;
    /**
     * Sperm whale of the duel scene; it is also the clock of the duel's first part.
     */
    static Cachalot baleine;

    /**
     * Each line goes to the mod logger and is appended to capture_journal.txt in the game
     * directory, which is created if missing. A write failure is swallowed so logging cannot stop
     * the session.
     */
    static void journal(String s) {
        FauneMod.LOGGER.info("[faune-capture] " + s);
        try {
            java.nio.file.Files.writeString(
                    new java.io.File(Minecraft.getInstance().gameDirectory, "capture_journal.txt").toPath(),
                    s + "\n", java.nio.charset.StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception ignore) {
            // un journal manqué ne doit pas couper la capture
        }
    }

    /**
     * The single client tick handler. It checks, in order, world creation from the title screen,
     * the one-time script launch, the active special scene, the running film, the frame-rate wait,
     * the pause countdown and finally the token wait. Each branch returns, so only one of them
     * acts per tick.
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post e) {
        if (!ACTIF) return;
        Minecraft mc = Minecraft.getInstance();

        tics++;

        // Depuis l'écran-titre : création du monde de capture.
        if (!lance && mc.screen instanceof net.minecraft.client.gui.screens.TitleScreen && tics > 40) {
            // Set before the scene-name check, so a rejected name or a failed creation is not
            // retried on later ticks.
            lance = true;
            mc.options.pauseOnLostFocus = false; // pas de pause quand la fenêtre perd le focus
            // Any non-empty SEUL outside the known scene names stops the client instead of falling
            // back to the general squid scene. For example, "balein" stops at once, while an empty
            // value runs the general script.
            if (!SEUL.isEmpty() && !SEUL.equals("calmar") && !SEUL.equals("libre") && !SEUL.equals("attaque") && !SEUL.equals("jeu") && !SEUL.equals("duel") && !SEUL.equals("rencontre") && !SEUL.equals("baleine") && !SEUL.equals("morse")) {
                journal("scène ignorée : " + SEUL);
                mc.stop();
                return;
            }
            try {
                journal("crée " + MONDE);
                // No mob spawning, a stopped daylight cycle and no weather cycle keep every scene
                // lit the same way and free of stray mobs.
                net.minecraft.world.level.GameRules regles = new net.minecraft.world.level.GameRules();
                regles.getRule(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING).set(false, null);
                regles.getRule(net.minecraft.world.level.GameRules.RULE_DAYLIGHT).set(false, null);
                // pas de cycle météo
                regles.getRule(net.minecraft.world.level.GameRules.RULE_WEATHER_CYCLE).set(false, null);

                // Spectator game mode, not hardcore, peaceful difficulty, commands allowed, with
                // the rules built just above.
                net.minecraft.world.level.LevelSettings ls = new net.minecraft.world.level.LevelSettings(
                        MONDE,
                        net.minecraft.world.level.GameType.SPECTATOR,
                        false,
                        net.minecraft.world.Difficulty.PEACEFUL,
                        true,
                        regles,
                        net.minecraft.world.level.WorldDataConfiguration.DEFAULT);

                // Fixed seed with no structures and no bonus chest. The world opens over later
                // ticks, which is why the next branch waits for level, player and server.
                mc.createWorldOpenFlows().createFreshLevel(
                        MONDE,
                        ls,
                        new net.minecraft.world.level.levelgen.WorldOptions(164164L, false, false),
                        net.minecraft.world.level.levelgen.presets.WorldPresets::createNormalWorldDimensions,
                        mc.screen);
            } catch (Exception x) {
                // A failure to create the world ends the session instead of leaving the client on
                // the title screen.
                journal("échec monde : " + x);
                mc.stop();
            }
            return;
        }

        // Until the integrated world has loaded, these stay null and the tick does nothing.
        net.minecraft.server.MinecraftServer server = mc.getSingleplayerServer();
        if (mc.level == null || mc.player == null || server == null) return;

        // Re-applied on every tick, so any screen opened later is closed and the HUD stays hidden
        // before the next photo.
        mc.options.hideGui = true;
        if (mc.screen != null) mc.setScreen(null);

        // Step 0 is sent on this same tick. It sets up the scene and has no photo, so its token
        // runs through the ordinary token and pause branches below.
        if (!pret) {
            pret = true;
            script();
            journal("en jeu, " + ETAPES.size() + " étapes");
            lancer(server);
            return;
        }

        // Special scenes own the tick completely until they stop the client or end themselves; the
        // step machinery below is idle while they run.
        if (rencontreActive) {
            suivreRencontre(mc);
            return;
        }
        if (baleineActive) {
            suivreBaleine(mc, server);
            return;
        }
        if (morseActif) {
            suivreMorse(mc, server);
            return;
        }

        if (filmer) {
            // Tokens that arrive during a film, such as the one from the arming step, are absorbed
            // here so that the token branch does not fire after the film.
            if (jetons != vus) vus = jetons;
            if ("duel".equals(SEUL)) filmDuel(mc, server); else film(mc, server);
            return;
        }

        // Set by sceneJeu and sceneDuel on the server thread; it holds back the arming step until
        // client frames come quickly.
        if (attenteStable) {
            long t = System.nanoTime();
            // The first waiting tick has no earlier timestamp, so it is given a gap of one second
            // and counts as slow.
            long dt = dernierNano == 0 ? 1_000_000_000 : t - dernierNano;
            dernierNano = t;
            attenteTics++;
            if (dt < 80_000_000) { // image moins de 80 ms après la précédente : rythme rapide
                stables++;
            } else {
                stables = 0;
            }
            // Progress goes to the log every 20 waiting ticks.
            if (attenteTics % 20 == 0) journal("attente rythme, images rapides d'affilée : " + stables);
            // Dix images rapides d'affilée suffisent ; passé 200 tics, le coup part quand même.
            if (stables < 10 && attenteTics < 200) return;
            if (jetons == vus) return; // le jeton du serveur n'est pas encore arrivé
            // Consumes the token of the scene-building step; that step has no photo, so no pause
            // follows it.
            vus = jetons;
            attenteStable = false;
            journal(stables >= 10 ? "rythme stable, le coup part" : "rythme encore lent, le coup part quand même");
            // Sends the arming step (armerFilm or armerDuel), which switches the session into film
            // mode.
            lancer(server);
            return;
        }

        // Counts down and acts only on the tick where pause reaches zero: it grabs the pending
        // photo, then stops, finishes the script, or sends the next step.
        if (pause > 0) {
            pause--;
            if (pause != 0) return;

            if (prise != null) {
                // The "jeu" scene also logs combat state with its photo; dist is -1 when the squid
                // has no target.
                if ("jeu".equals(SEUL) && calmar != null) {
                    LivingEntity visee = calmar.getTarget();
                    double dist = visee == null ? -1 : visee.distanceTo(calmar);
                    double dz = visee == null ? 0 : visee.getZ() - calmar.getZ();
                    journal(String.format(java.util.Locale.ROOT, "image %s fouet=%d morsure=%d dist=%.2f dz=%.2f",
                            prise, calmar.fouet(), calmar.morsure(), dist, dz));
                }
                // prise is cleared before the grab so the same photo cannot be taken twice; vues
                // counts every saved image, this one included.
                String nom = prise + ".png";
                prise = null;
                vues++;
                Screenshot.grab(mc.gameDirectory, nom, mc.getMainRenderTarget(), c -> {});
                journal("vue " + nom);
            }

            // fini was set on an earlier countdown, so the client stops 40 ticks after the last
            // step or the end of a film.
            if (fini) {
                mc.stop();
                return;
            }
            // All steps have been sent: the EssaiCalmar notes go to the log, then a 40-tick
            // countdown leads to the stop above.
            if (idx >= ETAPES.size()) {
                for (String ligne : EssaiCalmar.lignes()) journal(ligne);
                journal("fini : " + vues + " vues");
                fini = true;
                pause = 40;
                return;
            }
            lancer(server);
            return;
        }

        if (jetons == vus) return; // l'étape n'est pas encore jouée côté serveur

        // Chooses the wait before the photo. A pending photo gets 30 ticks, 20 in "libre" and 1 in
        // "jeu". A step without a photo gets the rendu value, 30 or 20, except in "libre" when idx
        // is 1: sceneLibre has just run, so the first free-swim photo waits 140 ticks. Example: in
        // the general script, "calmar_repos_cote" leads to pause = 30.
        vus = jetons;
        int rendu = "libre".equals(SEUL) ? 20 : 30;
        if ("libre".equals(SEUL) && prise == null && idx == 1) rendu = 140;
        pause = prise == null ? rendu : ("jeu".equals(SEUL) ? 1 : ("libre".equals(SEUL) ? 20 : 30));
    }

    /** Envoie l'étape suivante au thread serveur. */
    static void lancer(net.minecraft.server.MinecraftServer server) {
        // idx advances before the action runs, so while a step is in flight idx - 1 is its index.
        // prise is set on the client thread before the task is queued.
        Etape e = ETAPES.get(idx++);
        prise = e.nom();
        // The action runs later, on the server thread; the lambda keeps its own reference to the
        // step.
        server.execute(() -> {
            try {
                if (e.action() != null) e.action().accept(server);
                // Les étapes de mouvement ne rendent leur jeton qu'à la fin de l'essai.
                if (e.mouvement()) EssaiCalmar.aLaFin(CaptureFaune::jeton); else jeton();
            } catch (Exception x) {
                // An exception still returns a token, so the client does not wait forever for a
                // step that failed.
                journal("erreur étape " + (idx - 1) + " : " + x);
                jeton();
            }
        });
    }

    /** Le serveur a joué l'étape : le client peut photographier. */
    static void jeton() {
        // Called from server-side tasks. jetons is volatile so the client tick reads the latest
        // count.
        jetons++;
    }

    static void etape(String nom, Consumer<MinecraftServer> action) {
        // A plain step whose token returns as soon as its action finishes; a null nom means no
        // photo after it.
        ETAPES.add(new Etape(nom, false, action));
    }

    /** Étape de mouvement, dont le jeton part à la fin de l'essai {@link EssaiCalmar}. */
    static void mouvement(Consumer<MinecraftServer> action) {
        // The name is always null, so the trial itself takes no photo; the steps that follow frame
        // and photograph the squid where the trial left it.
        ETAPES.add(new Etape(null, true, action));
    }

    static void script() {
        // Each special scene adds only its setup step, plus an arming step for "jeu" and "duel",
        // because everything after that runs in its own follower method. The default script is the
        // general scene, four rest views, then three trials, each followed by a conclusion step
        // and its photos.
        if ("jeu".equals(SEUL)) {
            etape(null, CaptureFaune::sceneJeu);
            etape(null, CaptureFaune::armerFilm);
            return;
        }
        if ("duel".equals(SEUL)) {
            etape(null, CaptureFaune::sceneDuel);
            etape(null, CaptureFaune::armerDuel);
            return;
        }
        if ("rencontre".equals(SEUL)) {
            etape(null, CaptureFaune::sceneRencontre);
            return;
        }
        if ("baleine".equals(SEUL)) {
            etape(null, CaptureFaune::sceneBaleine);
            return;
        }
        if ("morse".equals(SEUL)) {
            etape(null, CaptureFaune::sceneMorse);
            return;
        }
        if ("attaque".equals(SEUL)) {
            etape(null, CaptureFaune::scene);
            // Each attack pose sets a different one of the three poserCombat arguments and is
            // framed by a different camera.
            etape("attaque_fouet", s -> { calmar.poserCombat(8, 0, 0); camera(90, 14, 2); });
            etape("attaque_morsure", s -> { calmar.poserCombat(0, 10, 0); camera(90, 12, 2); });
            etape("attaque_encre", s -> { calmar.poserCombat(0, 0, 12); camera(70, 16, 3); });
            return;
        }

        if ("libre".equals(SEUL)) {
            etape(null, CaptureFaune::sceneLibre);
            // Eight free-swim photos. Each step logs the squid's height, pitch, yaw and velocity,
            // then reframes, so every image has a matching log line.
            for (int i = 0; i < 8; i++) {
                // The lambda needs a final copy of the loop index.
                final int n = i;
                etape("libre_" + n, s -> {
                    net.minecraft.world.phys.Vec3 v = calmar.getDeltaMovement();
                    journal(String.format(java.util.Locale.ROOT,
                            "libre %d y=%.2f xRot=%.1f yaw=%.1f v=%.3f,%.3f,%.3f",
                            n, calmar.getY(), calmar.getXRot(), calmar.getYRot(), v.x, v.y, v.z));
                    camera(90, 18, 3);
                });
            }
            return;
        }

        etape(null, CaptureFaune::scene);

        // Views are built from azimut, distance and height: 90/14/2 from the side, 40/16/4 at
        // three quarters, 0/18/2 from the front, 80/6/18 from high above.
        etape("calmar_repos_cote", s -> camera(90, 14, 2));
        etape("calmar_repos_trois_quarts", s -> camera(40, 16, 4));
        etape("calmar_repos_face", s -> camera(0, 18, 2));
        etape("calmar_repos_dessus", s -> camera(80, 6, 18));

        // This step's token returns only when the descent trial ends. The next step records the
        // result on the server thread before any photo is taken.
        mouvement(s -> EssaiCalmar.commencer(EssaiCalmar.Phase.DESCENTE));
        etape(null, s -> EssaiCalmar.conclure("descente", false));
        etape("calmar_descente_cote", s -> camera(90, 14, 2));
        etape("calmar_descente_trois_quarts", s -> camera(40, 16, 4));

        mouvement(s -> EssaiCalmar.commencer(EssaiCalmar.Phase.MONTEE));
        etape(null, s -> EssaiCalmar.conclure("montée", true));
        etape("calmar_montee_cote", s -> camera(90, 14, 2));
        etape("calmar_montee_trois_quarts", s -> camera(40, 16, 4));

        // The turn trial has its own conclusion call without a name or flag, and is photographed
        // from above first.
        mouvement(s -> EssaiCalmar.commencer(EssaiCalmar.Phase.VIRAGE));
        etape(null, s -> EssaiCalmar.conclureVirage());
        etape("calmar_virage_dessus", s -> camera(70, 8, 16));
        etape("calmar_virage_cote", s -> camera(90, 14, 3));
    }

    /**
     * Same player setup as scene(), but the origin is at y 52 in the large basin, and the squid is
     * placed with the last poser argument set to true.
     */
    static void sceneLibre(MinecraftServer server) {
        niveau = server.overworld();
        net.minecraft.server.level.ServerPlayer j =
                server.getPlayerList().getPlayers().get(0);
        j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        // 20 * 60 * 30 = 36000 ticks of night vision, thirty minutes of game time, with no
        // particles and no icon.
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 20 * 60 * 30, 0, false, false));
        // Time 6000 is noon; with the daylight rule off, it stays noon.
        niveau.setDayTime(6000L);
        cx = j.getBlockX();
        cz = j.getBlockZ();
        cy = 52;

        // Earlier trial state is cleared before the new basin is built.
        EssaiCalmar.vider();
        EssaiCalmar.grandBassin(niveau, cx, cz);
        calmar = EssaiCalmar.poser(niveau, cx + 0.5, cy, cz + 0.5, true);
        journal("grand bassin " + cx + " " + cy + " " + cz);
        camera(90, 18, 3);
    }

    /**
     * Décor du film d'attaque : le calmar au centre du bassin, un saumon
     * immobile à six blocs devant lui.
     */
    static void sceneJeu(MinecraftServer server) {
        // Builds the general scene, then a larger basin, then replaces the squid four blocks
        // higher with the last poser argument set to false.
        scene(server);
        EssaiCalmar.bassin(niveau, cx, cy, cz, 18, 14, 28);
        calmar.discard();
        calmar = EssaiCalmar.poser(niveau, cx + 0.5, cy + 4.0, cz + 0.5, false);
        net.minecraft.world.entity.animal.Salmon chair =
                        net.minecraft.world.entity.EntityType.SALMON.create(niveau);
        // The salmon sits at the squid's height, six blocks toward negative z.
        chair.moveTo(cx + 0.5, cy + 4.0, cz + 0.5 - 6.0, 0f, 0f);
        // Flottant sur place pour la photo : aucun but, pas de gravité.
        chair.goalSelector.removeAllGoals(g -> true);
        chair.targetSelector.removeAllGoals(g -> true);
        chair.setNoGravity(true);
        chair.setPersistenceRequired();
        // The attribute is raised before setHealth because health is clamped to the current
        // maximum.
        chair.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                .setBaseValue(40.0);
        chair.setHealth(40.0f);
        // Lueur pour repérer le saumon à l'image.
        chair.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.GLOWING, 20 * 60 * 5, 0, false, false));
        niveau.addFreshEntity(chair);
        saumon = chair;
        // Zero for dernierNano makes the first waiting tick count as slow. attenteStable is set
        // here on the server thread, and the client sees it on a later tick.
        stables = 0; attenteTics = 0; dernierNano = 0;
        attenteStable = true;
        journal("saumon en place à 6 blocs, le coup attend un rythme stable");
        // The extra argument moves the aim point four blocks along the squid's axis, between squid
        // and salmon.
        camera(90, 11, 1.2, 4.0);
    }

    // Le film d'attaque : le temps serveur est gelé et n'avance que d'un tic
    // sur commande, une photo par tic.
    static boolean filmer;
    /** 1 = tic demandé, en attente ; 2 = photo à prendre. */
    static int phaseFilm;
    /** Images à laisser passer avant la photo. */
    static int attenteImage;
    /**
     * Clock entity's tickCount when the last tick was requested; a different value means that tick
     * has run.
     */
    static int tickVu;
    /**
     * Combat counters read after the last tick; the end test and the photo log use these values,
     * not live ones.
     */
    static int fouetVu;
    static int morsureVu;
    /**
     * Photos taken in the current film; it also numbers the file names.
     */
    static int photos;
    /** Images client passées sans que le tic demandé n'arrive. */
    static int sansPas;
    /** La morsure a commencé : quand fouet et morsure retombent à zéro, le film s'arrête. */
    static boolean morsureCommencee;

    /**
     * Runs on the server thread as the step after sceneJeu. Yaw 0 points the squid's axis, (sin
     * yaw, 0, -cos yaw), toward negative z, where the salmon sits six blocks away.
     */
    static void armerFilm(MinecraftServer server) {
        calmar.setNoAi(false);
        calmar.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        calmar.setYRot(0f); calmar.yBodyRot = 0f; calmar.yHeadRot = 0f;
        calmar.figerProie(saumon);
        calmar.poserCombat(16, 0, 0);
        calmar.filmer(true);
        camera(90, 11, 1.2, 4.0);
        // From here on the world advances only through stepGameIfPaused calls from film().
        server.tickRateManager().setFrozen(true);
        filmer = true;
        phaseFilm = 2; // première photo avant le premier tic
        attenteImage = 15;
        // Baselines taken before the first tick, so the first change can be detected.
        tickVu = calmar.tickCount;
        fouetVu = calmar.fouet();
        morsureVu = calmar.morsure();
        photos = 0;
        sansPas = 0;
        morsureCommencee = false;
        journal("film gelé, première vue avant le premier tic");
    }

    /** Champ de vision réglé une seule fois. */
    static boolean fovPose;

    static void film(Minecraft mc, MinecraftServer server) {
        // The FOV is forced to 90 only once per session, at the first film tick.
        if (!fovPose) { mc.options.fov().set(90); fovPose = true; }
        // Phase 2 counts frames down and then photographs. With attenteImage at 15, the photo
        // comes on the 16th call; with 4, on the 5th.
        if (phaseFilm == 2) {
            if (attenteImage-- > 0) return;
            photographier(mc);
            // Fin du film : trop de photos, ou la morsure est retombée.
            if (photos > 42 || (morsureCommencee && fouetVu == 0 && morsureVu == 0)) {
                finFilm(mc);
                return;
            }
            // Recorded before the step is queued, so the tick's arrival shows up as a change.
            tickVu = calmar.tickCount;
            // Un seul tic, puis le temps reste gelé jusqu'à la photo suivante.
            server.execute(() -> server.tickRateManager().stepGameIfPaused(1));
            phaseFilm = 1;
            sansPas = 0;
            return;
        }
        // Phase 1 waits for the requested tick and counts frames without it.
        sansPas++;
        if (calmar.tickCount == tickVu) {
            // Quatre-vingts images sans tic : on abandonne.
            if (sansPas > 80) {
                journal("le tic n'est pas arrivé, fouet=" + calmar.fouet() + " morsure=" + calmar.morsure());
                finFilm(mc);
            }
            return;
        }
        // Counters are read only after a real tick. A bite value above zero arms the end test, so
        // the film cannot end while both counters still read zero before the bite starts.
        fouetVu = calmar.fouet();
        morsureVu = calmar.morsure();
        if (morsureVu > 0) morsureCommencee = true;
        // La caméra suit le calmar.
        camera(90, 11, 1.2, 4.0);
        phaseFilm = 2;
        attenteImage = 4; // laisse le rendu s'installer
    }

    /** Une photo du film, avec l'état du combat au journal. */
    static void photographier(Minecraft mc) {
        // Logs the target's distance (-1 with no target), its z offset, and the salmon's health
        // (-1 when there is none) alongside the last seen counters. Locale.ROOT keeps dots as
        // decimal marks, and names run jeu_00, jeu_01 and so on.
        LivingEntity visee = calmar.getTarget();
        double dist = visee == null ? -1 : visee.distanceTo(calmar);
        double dz = visee == null ? 0 : visee.getZ() - calmar.getZ();
        float vie = saumon == null ? -1 : saumon.getHealth();
        String nom = String.format(java.util.Locale.ROOT, "jeu_%02d", photos);
        journal(String.format(java.util.Locale.ROOT,
                "image %s fouet=%d morsure=%d dist=%.2f dz=%.2f vie=%.1f",
                nom, fouetVu, morsureVu, dist, dz, vie));
        Screenshot.grab(mc.gameDirectory, nom + ".png", mc.getMainRenderTarget(), c -> {});
        photos++;
        vues++;
    }

    // =====================================================================
    // Rencontre naturelle
    // =====================================================================

    static boolean rencontreActive;

    /**
     * Same player setup as sceneLibre. The encounter runs at normal speed without freezing, and
     * suivreRencontre follows it on every client tick.
     */
    static void sceneRencontre(MinecraftServer server) {
        niveau = server.overworld();
        net.minecraft.server.level.ServerPlayer j = server.getPlayerList().getPlayers().get(0);
        j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 20 * 60 * 30, 0, false, false));
        niveau.setDayTime(6000L);
        cx = j.getBlockX();
        cz = j.getBlockZ();
        cy = 52;
        EssaiCalmar.vider();
        EssaiCalmar.grandBassin(niveau, cx, cz);
        EssaiCalmar.commencerRencontre(niveau, cx, cz);
        photos = 0;
        // Photos restart at zero because this scene numbers its images from that counter.
        rencontreActive = true;
        journal("rencontre naturelle, distance " + String.format(java.util.Locale.ROOT, "%.1f", EssaiCalmar.distanceRencontre()));
        cameraRencontre();
    }

    static void suivreRencontre(Minecraft mc) {
        // Photo k is due once the encounter reaches tick 20k, up to six photos at ticks 0, 20, …,
        // 100. If t jumps ahead, one overdue photo is taken per client tick: with t = 45 and
        // photos = 1, this tick takes photo 1 and the next tick takes photo 2.
        int t = EssaiCalmar.ticksRencontre();
        // Une photo tous les vingt tics, jusqu'à six.
        if (photos < 6 && t >= photos * 20) {
            cameraRencontre();
            String nom = String.format(java.util.Locale.ROOT, "rencontre_%02d", photos);
            journal(String.format(java.util.Locale.ROOT, "image %s t=%d dist=%.2f",
                    nom, t, EssaiCalmar.distanceRencontre()));
            Screenshot.grab(mc.gameDirectory, nom + ".png", mc.getMainRenderTarget(), c -> {});
            photos++;
        }
        // The run ends on failure, after 160 encounter ticks, or on success with all six photos;
        // it may end with fewer than six photos. It then prints the trial notes and stops the
        // client.
        boolean finiCourse = EssaiCalmar.echecRencontre() || t >= 160
                || (EssaiCalmar.reussiteRencontre() && photos >= 6);
        if (finiCourse && (photos >= 6 || EssaiCalmar.echecRencontre() || t >= 160)) {
            for (String l : com.fentetia.faune.essai.EssaiCalmar.lignes()) journal(l);
            journal("fini : " + photos + " vues");
            rencontreActive = false;
            mc.stop();
        }
    }

    /** Caméra à vingt-deux blocs au sud du milieu des deux bêtes. */
    static void cameraRencontre() {
        // Aims at the midpoint of squid and whale, one block up, or at the basin origin when
        // either beast is missing. The eye is one block higher and 22 blocks toward positive z.
        if (niveau == null) return;
        com.fentetia.faune.betes.CalmarGeant c = EssaiCalmar.calmarRencontre();
        com.fentetia.faune.betes.Cachalot b = EssaiCalmar.baleineRencontre();
        double mx = c != null && b != null ? (c.getX() + b.getX()) * 0.5 : cx;
        double my = c != null && b != null ? (c.getY() + b.getY()) * 0.5 + 1.0 : cy + 1.0;
        double mz = c != null && b != null ? (c.getZ() + b.getZ()) * 0.5 : cz;
        net.minecraft.world.phys.Vec3 oeil = new net.minecraft.world.phys.Vec3(mx, my + 1.0, mz + 22.0);
        net.minecraft.world.phys.Vec3 vers = new net.minecraft.world.phys.Vec3(mx, my, mz).subtract(oeil);
        // atan2 on x and z minus 90 gives the game's yaw, where 0 faces positive z. For vers = (0,
        // -1, -22), atan2 gives -90°, so the yaw is -180 and the view faces negative z. The pitch
        // is -atan2(-1, 22), about 2.6° downward.
        float lacet = (float) (net.minecraft.util.Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90.0F;
        float tangage = (float) (-net.minecraft.util.Mth.atan2(vers.y, vers.horizontalDistance()) * Mth.RAD_TO_DEG);
        net.minecraft.server.level.ServerPlayer j =
                niveau.getServer().getPlayerList().getPlayers().get(0);
        // teleportTo takes the feet position, so subtracting the 1.62 standing eye height puts the
        // eye at oeil; head yaw and pitch are then set as well.
        j.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        j.setYHeadRot(lacet);
        j.setXRot(tangage);
    }

    // Duel : le cachalot mord le calmar, puis le calmar riposte.
    static void sceneDuel(MinecraftServer server) {
        // Reuses scene() for the player and the basin at y 180, then widens the basin to the
        // duel's size.
        scene(server);
        EssaiCalmar.bassin(niveau, cx, cy, cz, 22, 14, 32);
        calmar.discard();
        // The squid sits four blocks toward positive z, turned to yaw 90 so it lies across the
        // whale's path.
        calmar = EssaiCalmar.poser(niveau, cx + 0.5, cy + 0.2, cz + 0.5 + 4.0, false);
        calmar.setYRot(90f); calmar.yBodyRot = 90f; calmar.yHeadRot = 90f;
        // Le cachalot au centre, la gueule vers le calmar.
        baleine = com.fentetia.faune.betes.Cachalots.TYPE.get().create(niveau);
        // The whale sits at the basin centre with yaw 0, facing positive z toward the squid, and
        // is finalized as a command spawn with no group data.
        baleine.moveTo(cx + 0.5, cy + 1.0, cz + 0.5, 0f, 0f);
        baleine.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(
                net.minecraft.core.BlockPos.containing(cx, cy, cz)),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        baleine.setPersistenceRequired();
        baleine.setNoGravity(true);
        baleine.filmer(true);
        niveau.addFreshEntity(baleine);
        // Same frame-rate wait as sceneJeu. Both duel phase fields are reset because this scene
        // sets them again.
        stables = 0; attenteTics = 0; dernierNano = 0;
        attenteStable = true;
        partie = 0; etreintePlacee = false;
        journal("cachalot face au calmar, calmar en travers de la gueule");
        cameraGueule();
    }

    /**
     * The second duel step, sent once frames are fast. Time is frozen, and the first photo comes
     * after 15 frames and before any tick. During part 0 the whale's tickCount is the clock.
     */
    static void armerDuel(MinecraftServer server) {
        baleine.filmer(true);
        baleine.setYRot(0f); baleine.yBodyRot = 0f;
        baleine.engagerMorsure(calmar);
        cameraGueule();
        server.tickRateManager().setFrozen(true);
        filmer = true; partie = 0; phaseFilm = 2; attenteImage = 15;
        tickVu = baleine.tickCount; photos = 0; sansPas = 0;
        morsureCommencee = false;
        journal("morsure du cachalot gelée");
    }

    /** 0 : morsure du cachalot ; 1 : attaque du calmar. */
    static int partie;
    /** Le calmar a été reposé contre le melon pour l'étreinte. */
    static boolean etreintePlacee;

    static void filmDuel(Minecraft mc, MinecraftServer server) {
        // The duel uses a 70 FOV, set once.
        if (!fovPose) { mc.options.fov().set(70); fovPose = true; }
        // Ticks are detected on the whale during the bite and on the squid during its attack,
        // since those are the entities being stepped and watched.
        net.minecraft.world.entity.LivingEntity horloge = partie == 0 ? baleine : calmar;
        if (phaseFilm == 2) {
            if (attenteImage-- > 0) return;
            photoDuel(mc);
            // The bite part ends after more than eight photos once the whale's animated phase is
            // back to NAGE.
            boolean morsureFinie = partie == 0 && photos > 8 && baleine.phaseAnimee() == Cachalot.NAGE;
            // The squid part ends once its bite has been seen and both of its counters read zero.
            boolean fouetFini = partie == 1 && morsureCommencee && calmar.fouet() == 0 && calmar.morsure() == 0;
            // At most 91 photos, because photos is already incremented when this test runs.
            if (photos > 90 || fouetFini) { finFilm(mc); return; }
            // Switches to the squid's attack: the squid is laid flat 14.5 blocks south of centre,
            // its AI is turned on, the whale becomes its prey, and the first poserCombat argument
            // is set to 16.
            if (morsureFinie) {
                partie = 1;
                etreintePlacee = false;
                poserAttaque(14.5);
                calmar.setNoAi(false);
                calmar.filmer(true);
                calmar.figerProie(baleine);
                calmar.poserCombat(16, 0, 0);
                morsureCommencee = false;
                journal("le calmar attaque, tentacules vers le melon");
            }
            // On the first photo where the whip counter reads zero during part 1, the squid moves
            // 10.6 blocks south and the second poserCombat argument is set to 20. This happens
            // only once.
            if (partie == 1 && !etreintePlacee && calmar.fouet() == 0) {
                poserAttaque(10.6);
                calmar.poserCombat(0, 20, 0);
                etreintePlacee = true;
                journal("étreinte contre la surface du melon");
            }
            // Read after any part switch above, so the clock matches the part that is now running.
            tickVu = (partie == 0 ? baleine : calmar).tickCount;
            // Pendant la morsure, le calmar reste tenu en travers ; un tic, puis le temps regèle.
            server.execute(() -> {
                // partie is read when the task runs on the server. The rotation is pinned,
                // including yRotO, so the squid keeps lying across during the bite tick.
                if (partie == 0) {
                    calmar.setYRot(90f); calmar.yRotO = 90f; calmar.yBodyRot = 90f; calmar.yHeadRot = 90f;
                }
                server.tickRateManager().stepGameIfPaused(1);
            });
            // Waits for that tick with a fresh frame count.
            phaseFilm = 1; sansPas = 0;
            return;
        }
        sansPas++;
        // The duel waits up to 600 frames for a tick, far longer than the attack film's 80.
        if (horloge.tickCount == tickVu) {
            if (sansPas > 600) {
                journal("le tic du duel n'est pas arrivé");
                finFilm(mc);
            }
            return;
        }
        // Arms the squid's end test once its bite counter has been seen above zero.
        if (partie == 1 && calmar.morsure() > 0) morsureCommencee = true;
        // La caméra suit la partie en cours.
        if (partie == 0) cameraGueule(); else cameraAttaque();
        phaseFilm = 2; attenteImage = 4;
    }

    static void photoDuel(Minecraft mc) {
        String nom = String.format(java.util.Locale.ROOT, "duel_%02d", photos);
        if (partie == 0) {
            // Mouth point taken as the whale's position plus 0.875 up and 5.25 along positive z;
            // touche tests it against the squid's box widened by 1.3, 0.9 and 1.3.
            net.minecraft.world.phys.Vec3 gueule = baleine.position().add(0, 0.875, 5.25);
            boolean touche = calmar.getBoundingBox().inflate(1.3, 0.9, 1.3).contains(gueule);
            float machoire = -1;
            if (mc.level != null) {
                // Jaw value comes from the client-side entity list; if several whales are found,
                // the last one read wins, and -1 means none.
                for (net.minecraft.world.entity.Entity ent : mc.level.entitiesForRendering()) {
                    if (ent instanceof com.fentetia.faune.betes.Cachalot b) machoire = b.machoire(0f);
                }
            }
            journal(String.format(java.util.Locale.ROOT,
                    "image %s phase=%d etape=%d machoire=%.2f touche=%s vie=%.0f tentee=%s blesse=%s",
                    nom, baleine.phaseAnimee(), baleine.etapeAnimee(), machoire, touche, calmar.getHealth(),
                    baleine.morsureTentee, baleine.morsureTouchee));
        } else {
            // Alignement des tentacules vers le cachalot.
            float yaw = calmar.getYRot() * (float) (Math.PI / 180.0);
            net.minecraft.world.phys.Vec3 tentacules = new net.minecraft.world.phys.Vec3(
                    net.minecraft.util.Mth.sin(yaw), 0, -net.minecraft.util.Mth.cos(yaw));
            // face is the cosine between the squid's axis and the direction to the whale. With yaw
            // 0, the squid 14.5 blocks south and one block higher, vers is (0, -1, -14.5) and face
            // ≈ 0.998. It stays 0 when the two almost coincide, to avoid normalizing a zero
            // vector.
            net.minecraft.world.phys.Vec3 vers = baleine.position().subtract(calmar.position());
            double face = vers.lengthSqr() < 1e-4 ? 0 : tentacules.normalize().dot(vers.normalize());
            journal(String.format(java.util.Locale.ROOT,
                    "image %s fouet=%d morsure=%d yaw=%.0f face=%.2f dist=%.2f",
                    nom, calmar.fouet(), calmar.morsure(), calmar.getYRot(), face, calmar.distanceTo(baleine)));
        }
        // Grabbed directly, since filmDuel runs on the client tick.
        Screenshot.grab(mc.gameDirectory, nom + ".png", mc.getMainRenderTarget(), c -> {});
        photos++;
        vues++;
    }

    /**
     * With filmer false, the main tick's pause branch counts down 40 ticks and stops the client;
     * prise is null after the arming step, so no extra photo is grabbed.
     */
    static void finFilm(Minecraft mc) {
        filmer = false;
        journal("fini : " + vues + " vues");
        fini = true;
        pause = 40;
    }

    // Décor général : bassin à y 180 autour du joueur, le calmar au centre.
    static void scene(MinecraftServer server) {
        // The first connected player is the camera for every scene: spectator mode, thirty minutes
        // of night vision, and noon.
        niveau = server.overworld();
        net.minecraft.server.level.ServerPlayer j =
                server.getPlayerList().getPlayers().get(0);
        j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 20 * 60 * 30, 0, false, false));
        niveau.setDayTime(6000L);
        cx = j.getBlockX();
        cz = j.getBlockZ();
        cy = 180;
        // Block coordinates shifted right by 4 give chunk coordinates, for example x = 37 gives
        // chunk 2.
        niveau.getChunk(cx >> 4, cz >> 4); // charge le chunk avant de bâtir
        // Earlier trial state is cleared before the basin is built and the squid placed four
        // blocks above the origin.
        EssaiCalmar.vider();
        EssaiCalmar.bassin(niveau, cx, cy, cz);
        calmar = EssaiCalmar.poser(niveau, cx + 0.5, cy + 4, cz + 0.5);
        journal("bassin " + cx + " " + cy + " " + cz);
        camera(90, 24, 3);
    }

    /** Pose le calmar à plat, à {@code avance} blocs au sud du centre du bassin. */
    static void poserAttaque(double avance) {
        // Two blocks above the origin, yaw 0 and pitch 0, motion zero. For example, avance 14.5
        // puts the squid at z = cz + 15.0.
        calmar.moveTo(cx + 0.5, cy + 2.0, cz + 0.5 + avance, 0f, 0f);
        calmar.setYRot(0f); calmar.yBodyRot = 0f; calmar.yHeadRot = 0f; calmar.setXRot(0f);
        calmar.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    /** Caméra de l'attaque, à seize blocs à l'ouest du point visé. */
    static void cameraAttaque() {
        if (niveau == null) return;
        // The aim point is 11 blocks south of centre during the whip and 9.2 after the embrace has
        // been placed, tracking where the squid was moved.
        double gx = cx + 0.5, gy = cy + 2.6, gz = cz + 0.5 + (etreintePlacee ? 9.2 : 11.0);
        // The eye is 16 blocks toward negative x and one block up, so vers = (16, -1, 0) gives yaw
        // -90 and the view faces positive x.
        net.minecraft.world.phys.Vec3 oeil = new net.minecraft.world.phys.Vec3(gx - 16, gy + 1.0, gz);
        net.minecraft.world.phys.Vec3 vers = new net.minecraft.world.phys.Vec3(gx, gy, gz).subtract(oeil);
        float lacet = (float) (net.minecraft.util.Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90.0F;
        float tangage = (float) (-net.minecraft.util.Mth.atan2(vers.y, vers.horizontalDistance()) * Mth.RAD_TO_DEG);
        net.minecraft.server.level.ServerPlayer j =
                niveau.getServer().getPlayerList().getPlayers().get(0);
        j.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        j.setYHeadRot(lacet);
        j.setXRot(tangage);
    }

    /** Caméra sur la gueule du cachalot, à neuf blocs au sud. */
    static void cameraGueule() {
        if (niveau == null) return;
        // Aims at the squid's spot four blocks south of centre; the eye is 1.5 blocks east, 1.4 up
        // and 9 further south.
        double gx = cx + 0.5, gy = cy + 1.6, gz = cz + 0.5 + 4.0;
        net.minecraft.world.phys.Vec3 oeil = new net.minecraft.world.phys.Vec3(gx + 1.5, gy + 1.4, gz + 9);
        net.minecraft.world.phys.Vec3 vers = new net.minecraft.world.phys.Vec3(gx, gy, gz).subtract(oeil);
        float lacet = (float) (net.minecraft.util.Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90.0F;
        float tangage = (float) (-net.minecraft.util.Mth.atan2(vers.y, vers.horizontalDistance()) * Mth.RAD_TO_DEG);
        net.minecraft.server.level.ServerPlayer j =
                niveau.getServer().getPlayerList().getPlayers().get(0);
        j.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        j.setYHeadRot(lacet);
        j.setXRot(tangage);
    }

    /** Caméra dans le référentiel du calmar : l'azimut est relatif à son lacet. */
    static void camera(double azimut, double distance, double haut) {
        // A zero recul aims at the squid's mid-height.
        camera(azimut, distance, haut, 0.0);
    }

    /** {@code recul} déplace le point visé le long de l'axe du calmar, en blocs. */
    static void camera(double azimut, double distance, double haut, double recul) {
        // Does nothing until a scene has set both squid and level.
        if (calmar == null || niveau == null) return;
        float yaw = calmar.getYRot() * (float) (Math.PI / 180.0);
        // The aim point is the squid's mid-height, shifted by recul along (sin yaw, 0, -cos yaw).
        // With yaw 0 and recul 4, it moves four blocks toward negative z.
        net.minecraft.world.phys.Vec3 cible = calmar.position()
                .add(0, calmar.getBbHeight() * 0.5, 0)
                .add(net.minecraft.util.Mth.sin(yaw) * recul, 0, -net.minecraft.util.Mth.cos(yaw) * recul);
        // The eye lies on a circle of radius distance at angle yaw + azimut, raised by haut. With
        // yaw 0, azimut 90, distance 14 and haut 2, the direction is (-1, 0, 0), so the eye is 14
        // blocks toward negative x and two blocks up.
        double a = Math.toRadians(calmar.getYRot() + azimut);
        net.minecraft.world.phys.Vec3 oeil = cible
                .add(new net.minecraft.world.phys.Vec3(-Math.sin(a), 0, Math.cos(a)).scale(distance))
                .add(0, haut, 0);

        net.minecraft.world.phys.Vec3 vers = cible.subtract(oeil);
        float lacet = (float) (Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90.0F;
        float tangage = (float) (-Mth.atan2(vers.y, vers.horizontalDistance()) * Mth.RAD_TO_DEG);
        net.minecraft.server.level.ServerPlayer j =
                niveau.getServer().getPlayerList().getPlayers().get(0);
        // Eye height is removed because teleportTo places the feet.
        j.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        j.setYHeadRot(lacet);
        j.setXRot(tangage);
    }

    // =====================================================================
    // Baleines : le saut, le filet, puis la bleue.
    // =====================================================================

    static boolean baleineActive;
    /**
     * Humpback used for the jump and the net, then discarded when the blue whale is armed.
     */
    static com.fentetia.faune.betes.Baleine bosse;
    static com.fentetia.faune.betes.BaleineBleue bleue;
    /** -1 repos, 0 saut, 1 filet, 2 bleue, 3 fini. */
    static volatile int stadeBaleine;
    /**
     * One bit per whale photo, so each is taken once: bits 1 to 16 for the jump, 32 to 1024 for
     * the net, 2048 and 4096 for the blue whale.
     */
    static int masqueBaleine;
    /**
     * Consecutive stepped ticks with vol 2; below 2 resets it, and higher values keep it.
     */
    static int ticsAir;
    /**
     * Humpback tick at which vol 4 was first seen; zero means not yet.
     */
    static int tickReprise;
    /**
     * Tick at which the current chase began, for the net and blue-whale timeouts.
     */
    static int tickChasse;
    static int crevettesDepart;
    static int dernierLogBaleine;
    /**
     * The weak-dive failure is logged once per jump.
     */
    static boolean echecPlongee;
    /** Phase de vol vue au tic précédent. */
    static int volVu;
    /** Laisse le rendu s'installer avant le coup de départ. */
    static int calmeBaleine;
    /**
     * Humpback tick at launch; it stays zero until the launch, so no timeout is counted before it.
     */
    static int tickSaut;
    /**
     * Humpback tick already handled or already stepped from; -1 clears it at launch.
     */
    static int tickGele = -1;
    /** Tenue d'une photo sur plusieurs images : le temps ne repart qu'au zéro. */
    static int poseTenue;
    /**
     * Photo held by tenirPhoto until its countdown ends.
     */
    static String photoNom;
    static String photoDetail;

    /**
     * Sets up the whale scene at sea level in the large basin, with the air cleared above it. The
     * humpback waits 13 blocks under the surface with AI off until the launch.
     */
    static void sceneBaleine(MinecraftServer srv) {
        niveau = srv.overworld();
        ServerPlayer j = srv.getPlayerList().getPlayers().get(0);
        j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 20 * 60 * 30, 0, false, false));
        niveau.setDayTime(6000L);
        // Clear weather for 6000 ticks, with no rain or thunder.
        niveau.setWeatherParameters(6000, 0, false, false);
        cx = j.getBlockX();
        cz = j.getBlockZ();
        cy = niveau.getSeaLevel();
        EssaiCalmar.grandBassin(niveau, cx, cz);
        // Le saut quitte l'eau : on dégage le ciel au-dessus du bassin.
        ouvrirCiel();
        // Placed at the basin centre, facing yaw 0, finalized as a command spawn.
        bosse = com.fentetia.faune.betes.Baleines.TYPE.get().create(niveau);
        // Sous l'eau, treize blocs sous la surface.
        bosse.moveTo(cx + 0.5, cy - 13.0, cz + 0.5, 0f, 0f);
        bosse.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(
                net.minecraft.core.BlockPos.containing(cx, cy - 13, cz)),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        bosse.setPersistenceRequired();
        bosse.setYRot(0f); bosse.yRotO = 0f; bosse.yBodyRot = 0f; bosse.yHeadRot = 0f;
        bosse.preparerRoulisDos();
        // IA coupée jusqu'au coup de départ.
        bosse.setNoAi(true);
        niveau.addFreshEntity(bosse);
        // Stage -1 is the calm wait before the launch; every jump counter is reset so a rerun
        // starts clean.
        stadeBaleine = -1;
        calmeBaleine = 0;
        tickSaut = 0;
        masqueBaleine = 0;
        ticsAir = 0; tickReprise = 0; volVu = 0;
        echecPlongee = false;
        photoNom = null;
        photos = 0;
        baleineActive = true;
        journal("bassin prêt, mer " + cy + ", attente du rendu");
        // First framing: profile from 12 blocks west, aimed just above the whale.
        profil(bosse.getY() + 1.2, 12.0);
    }

    static void suivreBaleine(Minecraft mc, MinecraftServer srv) {
        // Before the blue-whale stage, a missing or dead humpback skips straight to the end stage.
        if (stadeBaleine < 2 && (bosse == null || !bosse.isAlive())) {
            journal("la baleine a disparu");
            stadeBaleine = 3;
        }
        if (stadeBaleine == -1) {
            // Counts calm client ticks: a log line at 40, launch after 45.
            calmeBaleine++;
            // Le rendu s'installe avant le coup de départ.
            if (calmeBaleine == 40) journal("le rendu tient, le saut part");
            if (calmeBaleine > 45 && bosse != null) {
                stadeBaleine = 0;
                ticsAir = 0; tickReprise = 0;
                // Recorded on the client before the launch task runs on the server, so the jump
                // timeout counts from about the launch.
                tickSaut = bosse.tickCount;
                tickGele = -1;
                // AI, jump and freeze all happen in one server task, so no free tick runs between
                // the launch and the freeze.
                srv.execute(() -> {
                    bosse.setNoAi(false);
                    bosse.lancerSaut();
                    srv.tickRateManager().setFrozen(true);
                });
            }
            return;
        }
        // The jump is followed on the client tick. Net and blue-whale tracking are queued on the
        // server thread and re-check the stage, so a task queued before a stage change does not
        // run the old stage's logic.
        if (stadeBaleine == 0) suivreSaut(mc, srv);
        else if (stadeBaleine == 1) srv.execute(() -> { if (stadeBaleine == 1) suivreFilet(mc, srv); });
        else if (stadeBaleine == 2) srv.execute(() -> { if (stadeBaleine == 2) suivreBleue(mc); });
        else {
            // Stage 3: log the count and stop the client.
            journal("fini : " + photos + " vues");
            baleineActive = false;
            mc.stop();
        }
    }

    /** Le saut tic par tic, une photo à chaque moment clé. */
    static void suivreSaut(Minecraft mc, MinecraftServer srv) {
        // While a held photo counts down, no tick is requested, so the framed pose stays frozen.
        // At zero the photo is taken and the code below requests the next tick.
        if (poseTenue > 0) {
            if (--poseTenue > 0) return;
            vue(mc, photoNom, photoDetail);
            photoNom = null;
        } else {
            // The requested tick has not run yet.
            if (tickGele == bosse.tickCount) return;
            tickGele = bosse.tickCount;

            int vol = bosse.volSaut();
            int mer = bosse.level().getSeaLevel();
            double y = bosse.getY();
            double vy = bosse.getDeltaMovement().y;

            // vol 2 counts ticks in the air, and values below 2 reset the count.
            if (vol == 2) ticsAir++; else if (vol < 2) ticsAir = 0;
            if (vol == 4 && tickReprise == 0) tickReprise = bosse.tickCount;
            // In phase 3, a vertical speed above -0.2 counts as a weak dive; it is logged once.
            if (vol == 3 && vy > -0.2 && !echecPlongee) {
                echecPlongee = true;
                journal("ECHEC plongée : vy=" + String.format(java.util.Locale.ROOT, "%.3f", vy));
            }
            // Sortie du vol sans passer par la plongée : saut coupé.
            if (volVu == 2 && (vol == 0 || vol == 4)) {
                // A jump that goes from vol 2 to 0 or 4 skipped the dive phase.
                journal("ECHEC saut coupé, vol " + volVu + " -> " + vol);
            }
            volVu = vol;

            // Jump state is logged every 10 humpback ticks, once per tick.
            if (bosse.tickCount % 10 == 0 && bosse.tickCount != dernierLogBaleine) {
                dernierLogBaleine = bosse.tickCount;
                journal("saut " + etatBosse());
            }

            boolean prise = false;
            // Only the first matching shot is scheduled per tick, in jump order. With sea level
            // 63, the run-up shot needs vol 1 and 57 < y < 62; the air shot needs four air ticks
            // above 63.8; the impact shot needs y above 60.8; the dive shot needs y below 60.6
            // after the impact; the turn shot needs 14 ticks after vol 4 began and y below 60.
            if ((masqueBaleine & 1) == 0 && vol == 1 && y > mer - 6.0 && y < mer - 1.0) {
                masqueBaleine |= 1;
                profil(y + 1.2, 10.0);
                tenirPhoto("saut_elan", etatBosse());
                prise = true;
            } else if ((masqueBaleine & 2) == 0 && vol == 2 && ticsAir >= 4 && y > mer + 0.8) {
                masqueBaleine |= 2;
                profil(y + 1.0, 11.0);
                tenirPhoto("saut_air", etatBosse());
                prise = true;
            } else if ((masqueBaleine & 4) == 0 && vol == 3 && y > mer - 2.2) {
                masqueBaleine |= 4;
                profil(y + 0.8, 9.0);
                tenirPhoto("saut_impact", etatBosse());
                prise = true;
            } else if ((masqueBaleine & 8) == 0 && vol == 3 && (masqueBaleine & 4) != 0 && y < mer - 2.4) {
                masqueBaleine |= 8;
                profil(y + 0.8, 9.0);
                tenirPhoto("saut_plongee", etatBosse());
                prise = true;
            } else if ((masqueBaleine & 16) == 0 && vol == 4 && tickReprise > 0
                    && bosse.tickCount - tickReprise >= 14 && y < mer - 3.0) {
                masqueBaleine |= 16;
                profil(y + 0.8, 10.0);
                tenirPhoto("saut_retournement", etatBosse());
                prise = true;
            }
            // A held photo has just been scheduled, so no tick is requested until it is taken.
            if (prise) return;

            // 31 has all five jump bits set. The jump ends when all five shots are taken or 160
            // ticks after the launch.
            boolean complet = (masqueBaleine & 31) == 31;
            if (tickSaut > 0 && (complet || bosse.tickCount - tickSaut > 160)) {
                if (!complet) journal("saut incomplet, masque " + masqueBaleine);
                stadeBaleine = 1;
                // Time is unfrozen and the net armed in one server task. Stage 1 is set first, on
                // the client, so the next tick already routes to suivreFilet.
                srv.execute(() -> {
                    srv.tickRateManager().setFrozen(false);
                    armerFilet();
                });
                return;
            }
        }
        // Un seul tic, puis le temps reste gelé.
        tickGele = bosse.tickCount;
        // Exactly one tick, then the world stays frozen until the next call.
        srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
    }

    /** Photo tenue trois images avant d'être prise. */
    static void tenirPhoto(String nom, String detail) {
        // With 3, the photo is taken on the third following call: 3 to 2 returns, 2 to 1 returns,
        // 1 to 0 grabs.
        photoNom = nom;
        photoDetail = detail;
        poseTenue = 3;
    }

    /**
     * Runs on the server thread. Live shrimp from the jump are removed first, so the shoal count
     * reflects only the new shoal.
     */
    static void armerFilet() {
        for (com.fentetia.faune.betes.Crevette c : crevettes()) c.discard();
        // The humpback restarts still, 7.5 blocks east of the basin centre at y 54 with yaw 0, and
        // chases around the centre at y 58, where the new shoal is placed.
        bosse.moveTo(cx + 8.0, 54.0, cz + 0.5, 0f, 0f);
        bosse.setYRot(0f); bosse.yRotO = 0f; bosse.yBodyRot = 0f; bosse.yHeadRot = 0f;
        bosse.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        bosse.lancerChasse(cx + 0.5, 58.0, cz + 0.5);
        poserBanc(cx + 0.5, 58.0, cz + 0.5);
        crevettesDepart = crevettes().size();
        tickChasse = bosse.tickCount;
        journal("filet armé, crevettes " + crevettesDepart);
    }

    /** Le filet suivi en temps réel, une photo par moment clé. */
    static void suivreFilet(Minecraft mc, MinecraftServer srv) {
        // Nothing happens until the whale enters FILET, GUEULE or PLONGEE, or until five ticks
        // after the chase began.
        if (!"FILET".equals(bosse.phaseNom()) && !"GUEULE".equals(bosse.phaseNom())
                && !"PLONGEE".equals(bosse.phaseNom())
                && bosse.tickCount - tickChasse < 5) return;
        // Net state is logged every 20 whale ticks, once per tick.
        if (bosse.tickCount % 20 == 0 && bosse.tickCount != dernierLogBaleine) {
            dernierLogBaleine = bosse.tickCount;
            journal(String.format(java.util.Locale.ROOT,
                    "filet %s crevettes=%d dist=%.2f",
                    etatBosse(), crevettes().size(), distBoucheBosse()));
        }

        // Values are read once per call, so every photo test below sees the same arc, shrimp count
        // and distance.
        double arc = bosse.arcChasse();
        int n = crevettes().size();
        double dist = distBoucheBosse();

        // Three photos during FILET as arcChasse passes 1.1, 3.3 and 5.6. Each test is separate,
        // so more than one can fire on the same call.
        if ((masqueBaleine & 32) == 0 && "FILET".equals(bosse.phaseNom()) && arc > 1.1) {
            masqueBaleine |= 32; vueCercle();
            vue(mc, "filet_arc", etatBosse() + " crevettes=" + n + " dist=" + arrondi(dist));
        }
        if ((masqueBaleine & 64) == 0 && "FILET".equals(bosse.phaseNom()) && arc > 3.3) {
            masqueBaleine |= 64; vueCercle();
            vue(mc, "filet_rideau", etatBosse() + " crevettes=" + n + " dist=" + arrondi(dist));
        }
        if ((masqueBaleine & 128) == 0 && "FILET".equals(bosse.phaseNom()) && arc > 5.6) {
            masqueBaleine |= 128; vueCercle();
            vue(mc, "filet_ferme", etatBosse() + " crevettes=" + n + " dist=" + arrondi(dist));
        }
        // Mouth photo with the mouth open beyond 0.7 while the nearest shrimp is still more than
        // 2.6 away; contact photo once it is under 2.4.
        if ((masqueBaleine & 256) == 0 && "GUEULE".equals(bosse.phaseNom()) && bosse.ouverture() > 0.7f && dist > 2.6) {
            masqueBaleine |= 256; vueGueule(bosse.bouche());
            vue(mc, "filet_gueule", etatBosse() + " crevettes=" + n + " dist=" + arrondi(dist));
        }
        if ((masqueBaleine & 512) == 0 && "GUEULE".equals(bosse.phaseNom()) && dist < 2.4) {
            masqueBaleine |= 512; vueGueule(bosse.bouche());
            vue(mc, "filet_contact",
                    etatBosse() + " crevettes=" + n + " dist=" + arrondi(dist)
                    + " depart=" + crevettesDepart);
        }
        // The after photo needs the contact photo first, then the CROISIERE phase.
        if ((masqueBaleine & 1024) == 0 && (masqueBaleine & 512) != 0
                && "CROISIERE".equals(bosse.phaseNom())) {
            masqueBaleine |= 1024; vueGueule(bosse.bouche());
            vue(mc, "filet_apres",
                    etatBosse() + " crevettes=" + n + " depart=" + crevettesDepart);
        }

        // Ends after the after photo, or after 400 chase ticks if at least the first arc photo was
        // taken; otherwise tracking continues.
        boolean assez = (masqueBaleine & 1024) != 0 || (bosse.tickCount - tickChasse > 400 && (masqueBaleine & 32) != 0);
        if (assez) {
            if ((masqueBaleine & 1024) == 0) {
                journal("filet incomplet, masque " + masqueBaleine + " crevettes " + n);
            }
            // Runs on the server thread, so the stage change and the blue-whale setup happen
            // together.
            stadeBaleine = 2;
            armerBleue();
        }
    }

    /** La bleue fonce sur un banc neuf, au centre du bassin. */
    static void armerBleue() {
        // Clears the net's leftovers and the humpback, so the new shrimp count and the camera see
        // only the blue whale's shoal.
        for (com.fentetia.faune.betes.Crevette c : crevettes()) c.discard();
        if (bosse != null) bosse.discard();
        double x = cx + 0.5, y = 56.0, z = cz + 0.5;
        poserBanc(x, y, z);
        crevettesDepart = crevettes().size();
        bleue = com.fentetia.faune.betes.BaleinesBleues.TYPE.get().create(niveau);
        // The blue whale starts 16 blocks toward negative z and 2.06 lower than the shoal, with
        // yaw 0 facing positive z, toward the shoal.
        bleue.moveTo(x, y - 2.06, z - 16.0, 0f, 0f);
        bleue.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(
                net.minecraft.core.BlockPos.containing(x, y, z)),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        bleue.setPersistenceRequired();
        bleue.setYRot(0f); bleue.yRotO = 0f; bleue.yBodyRot = 0f; bleue.yHeadRot = 0f;
        niveau.addFreshEntity(bleue);
        bleue.lancerFoncee(new net.minecraft.world.phys.Vec3(x, y, z));
        tickChasse = bleue.tickCount;
        journal("bleue armée, crevettes " + crevettesDepart);
    }

    static void suivreBleue(Minecraft mc) {
        // A missing or dead blue whale goes straight to the end stage.
        if (bleue == null || !bleue.isAlive()) {
            journal("la bleue a disparu");
            stadeBaleine = 3;
            return;
        }
        net.minecraft.world.phys.Vec3 bouche = bleue.bouche();
        // Nearest shrimp to the mouth; 999 remains when no shrimp is alive.
        double dist = 999;
        int n = 0;
        for (com.fentetia.faune.betes.Crevette c : crevettes()) {
            n++;
            dist = Math.min(dist, c.position().distanceTo(bouche));
        }
        if (bleue.tickCount % 10 == 0 && bleue.tickCount != dernierLogBaleine) {
            dernierLogBaleine = bleue.tickCount;
            journal(String.format(java.util.Locale.ROOT,
                    "bleue etape=%d y=%.2f bouche=%.2f dist=%.2f crevettes=%d",
                    bleue.etapeFoncee(), bleue.getY(), bleue.bouche(0f), dist, n));
        }
        // The camera follows the mouth from 16 blocks west, two up and three north on every call.
        viser(bouche, bouche.add(-16, 2.0, -3.0));

        // Approach photo while the charge step is 14 to 31 and the nearest shrimp is beyond 3.2;
        // contact photo under 2.4 while the step is 12 to 39.
        if ((masqueBaleine & 2048) == 0 && bleue.etapeFoncee() >= 14 && bleue.etapeFoncee() < 32 && dist > 3.2) {
            masqueBaleine |= 2048;
            vue(mc, "bleue_approche", "dist=" + arrondi(dist) + " crevettes=" + n + " etape=" + bleue.etapeFoncee());
        }
        if ((masqueBaleine & 4096) == 0 && dist < 2.4 && bleue.etapeFoncee() >= 12 && bleue.etapeFoncee() < 40) {
            masqueBaleine |= 4096;
            vue(mc, "bleue_contact", "dist=" + arrondi(dist) + " crevettes=" + n + " depart=" + crevettesDepart);
        }
        // Ends after contact, or 130 ticks after the charge began.
        boolean assez = (masqueBaleine & 4096) != 0 || bleue.tickCount - tickChasse > 130;
        if (assez) {
            if ((masqueBaleine & 4096) == 0) {
                journal("bleue sans contact, dist " + arrondi(dist) + " crevettes " + n);
            }
            stadeBaleine = 3;
        }
    }

    static void poserBanc(double x, double y, double z) {
        // A leader shrimp is finalized as a spawner spawn; any shrimp that spawn alongside it are
        // gathered by the queries below.
        com.fentetia.faune.betes.Crevette chef =
                com.fentetia.faune.betes.Crevettes.TYPE.get().create(niveau);
        chef.moveTo(x, y, z, 0f, 0f);
        chef.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(
                net.minecraft.core.BlockPos.containing(x, y, z)),
                net.minecraft.world.entity.MobSpawnType.SPAWNER, null);
        chef.setPersistenceRequired();
        niveau.addFreshEntity(chef);
        // Banc trop maigre : on ajoute douze crevettes en cercle.
        java.util.List<com.fentetia.faune.betes.Crevette> banc = niveau.getEntitiesOfClass(
                com.fentetia.faune.betes.Crevette.class,
                new net.minecraft.world.phys.AABB(x, y, z, x, y, z).inflate(8, 4, 8));
        // If fewer than eight shrimp lie within 8 blocks horizontally and 4 vertically, twelve
        // more are added on a 1.1-block circle, 0.9 radians apart.
        if (banc.size() < 8) {
            for (int i = 0; i < 12; i++) {
                com.fentetia.faune.betes.Crevette c =
                        com.fentetia.faune.betes.Crevettes.TYPE.get().create(niveau);
                if (c == null) continue;
                double ang = i * 0.9;
                c.moveTo(x + Math.cos(ang) * 1.1, y, z + Math.sin(ang) * 1.1, 0f, 0f);
                c.setPersistenceRequired();
                niveau.addFreshEntity(c);
            }
        }
        // Le banc ramassé en un nuage serré et figé.
        int i = 0;
        // Every shrimp in the box is packed into a frozen cloud. The radius cycles 0, 0.32, 0.64,
        // 0.96 with i % 4 and the angle grows by 0.85 per shrimp; for example, i = 5 gives an
        // angle of 4.25 and a radius of 0.32. AI and gravity are turned off so the cloud holds
        // still.
        for (com.fentetia.faune.betes.Crevette c : niveau.getEntitiesOfClass(
                com.fentetia.faune.betes.Crevette.class,
                new net.minecraft.world.phys.AABB(x, y, z, x, y, z).inflate(8, 4, 8))) {
            double ang = i * 0.85;
            double rayon = (i % 4) * 0.32;
            c.moveTo(x + Math.cos(ang) * rayon, y, z + Math.sin(ang) * rayon, 0f, 0f);
            c.setNoAi(true);
            c.setNoGravity(true);
            c.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            c.setPersistenceRequired();
            i++;
        }
    }

    /** Enlève tout bloc au-dessus du bassin, sur trente blocs de haut. */
    static void ouvrirCiel() {
        net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos();
        // 26 blocks either side covers 53 × 53 columns, from sea level to 30 blocks above.
        int r = 26;
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
                for (int y = cy; y <= cy + 30; y++) {
                    p.set(x, y, z);
                    // Only non-air blocks are replaced. Flag 2 sends the change to clients without
                    // neighbour updates.
                    if (!niveau.getBlockState(p).isAir())
                        niveau.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                }
    }

    static java.util.List<com.fentetia.faune.betes.Crevette> crevettes() {
        // Live shrimp within 48 blocks of the basin origin horizontally, between y 30 and 90.
        return niveau.getEntitiesOfClass(com.fentetia.faune.betes.Crevette.class,
                new net.minecraft.world.phys.AABB(cx - 48, 30, cz - 48, cx + 48, 90, cz + 48),
                net.minecraft.world.entity.LivingEntity::isAlive);
    }

    static double distBoucheBosse() {
        // Nearest live shrimp to the humpback's mouth; 999 when there is none.
        net.minecraft.world.phys.Vec3 bouche = bosse.bouche();
        double mieux = 999;
        for (com.fentetia.faune.betes.Crevette c : crevettes()) {
            mieux = Math.min(mieux, c.position().distanceTo(bouche));
        }
        return mieux;
    }

    static String etatBosse() {
        net.minecraft.world.phys.Vec3 v = bosse.getDeltaMovement();
        // One-line humpback state for the log and photo notes, with dots as decimal marks.
        return String.format(java.util.Locale.ROOT, "vol=%d phase=%s y=%.2f vy=%.3f eau=%s roulis=%d pente=%d arc=%.2f ouv=%.2f",
                bosse.volSaut(), bosse.phaseNom(), bosse.getY(), v.y, bosse.isInWater(), bosse.roulisCode(), bosse.penteDegres(),
                bosse.arcChasse(), bosse.ouverture());
    }

    static String arrondi(double v) {
        // Two decimals with a dot, whatever the system locale.
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** Profil de la baleine, depuis l'ouest. */
    static void profil(double yCam, double recul) {
        // The eye is recul blocks toward negative x and 1.2 toward positive z at height yCam,
        // aimed 1.2 above the whale.
        net.minecraft.world.phys.Vec3 cible = bosse.position().add(0, 1.2, 0);
        viser(cible, new net.minecraft.world.phys.Vec3(bosse.getX() - recul, yCam, bosse.getZ() + 1.2));
    }

    /** Vue du filet depuis l'extérieur du cercle, sur le milieu entre la baleine et le centre. */
    static void vueCercle() {
        // The centre is taken at the whale's height so the view stays level across the net.
        net.minecraft.world.phys.Vec3 centre = new net.minecraft.world.phys.Vec3(cx + 0.5, bosse.getY() + 1.0, cz + 0.5);
        net.minecraft.world.phys.Vec3 whale = bosse.position().add(0, 1.3, 0);
        // Horizontal direction from the basin centre out to the whale. Within 0.2 blocks of the
        // centre, positive x is used instead so a zero vector is never normalized.
        net.minecraft.world.phys.Vec3 hors = new net.minecraft.world.phys.Vec3(whale.x - centre.x, 0, whale.z - centre.z);
        if (hors.lengthSqr() < 0.04) hors = new net.minecraft.world.phys.Vec3(1, 0, 0);
        hors = hors.normalize();
        // The eye is nine blocks beyond the whale and two up, aimed at the midpoint between whale
        // and centre, so both stay in frame.
        net.minecraft.world.phys.Vec3 moitie = whale.add(centre).scale(0.5);
        viser(moitie, whale.add(hors.scale(9.0)).add(0, 2.0, 0));
    }

    /** Vue de la gueule, de côté et un peu au-dessus. */
    static void vueGueule(net.minecraft.world.phys.Vec3 bouche) {
        // The eye is 11 blocks west, 1.6 up and 2 north of the mouth.
        viser(bouche, bouche.add(-11.0, 1.6, -2.0));
    }

    static void viser(net.minecraft.world.phys.Vec3 cible, net.minecraft.world.phys.Vec3 oeil) {
        if (niveau == null) return;
        net.minecraft.world.phys.Vec3 vers = cible.subtract(oeil);
        float lacet = (float) (Mth.atan2(vers.z, vers.x) * Mth.RAD_TO_DEG) - 90.0F;
        // The horizontal distance is floored at 0.05, so a camera straight above its target still
        // gets a bounded pitch: 10 blocks straight down gives about 89.7°.
        float tangage = (float) (-Mth.atan2(vers.y, Math.max(0.05, vers.horizontalDistance())) * Mth.RAD_TO_DEG);
        ServerPlayer j = niveau.getServer().getPlayerList().getPlayers().get(0);
        // Eye height is removed because teleportTo places the feet.
        j.teleportTo(niveau, oeil.x, oeil.y - 1.62, oeil.z, lacet, tangage);
        j.setYHeadRot(lacet);
        j.setXRot(tangage);
    }

    // =====================================================================
    // Morse : l'arène, le sommeil, la frappe.
    // =====================================================================

    static boolean morseActif;
    /**
     * Client ticks of settling, each stepping one world tick, before the walrus script begins.
     */
    static int morseCalme;
    /**
     * Frames left in a held photo.
     */
    static int morsePose;
    /**
     * Walrus tick last handled; -1 clears it at setup.
     */
    static int morseTickVu = -1;
    static String morsePhoto;
    /**
     * One-shot flags in order: family placed, onlooker seen, strike made.
     */
    static boolean morseFamille, morseSpectateur, morseCoup;

    static void sceneMorse(MinecraftServer srv) {
        niveau = srv.overworld();
        ServerPlayer j = srv.getPlayerList().getPlayers().get(0);
        j.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.NIGHT_VISION, 20 * 60 * 30, 0, false, false));
        // Conduit power is added on top of night vision for the walrus scene.
        j.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.CONDUIT_POWER, 20 * 60 * 30, 0, false, false));
        niveau.setDayTime(6000L);
        niveau.setWeatherParameters(6000, 0, false, false);
        // Difficulty is forced to normal here, overriding the peaceful setting the world was
        // created with.
        srv.setDifficulty(net.minecraft.world.Difficulty.NORMAL, true);
        cx = j.getBlockX();
        cz = j.getBlockZ();
        EssaiMorse.preparer(niveau, cx, cz);
        // Every walrus flag and counter is reset, so the scene starts from its settling phase.
        morseActif = true; morseCalme = 0; morsePose = 0; morseTickVu = -1; morsePhoto = null;
        morseFamille = false; morseSpectateur = false; morseCoup = false;
        photos = 0;
        // Temps gelé : la capture avance tic par tic.
        srv.tickRateManager().setFrozen(true);
        journal("morse, bassin " + cx + " " + cz);
    }

    static void suivreMorse(Minecraft mc, MinecraftServer srv) {
        // For 30 client ticks, one world tick is requested per client tick, before any walrus
        // logic runs.
        if (morseCalme < 30) {
            morseCalme++;
            // Le temps est gelé : il ne s'écoule que sur commande de la capture.
            srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
            return;
        }
        com.fentetia.faune.betes.Morse sujet = EssaiMorse.sujet();
        // Without a walrus subject there is nothing to film, so the client stops.
        if (sujet == null) { journal("morse absent"); mc.stop(); return; }

        // Une photographie tient le temps immobile sur plusieurs images d'affilée.
        if (morsePose > 0) {
            // The dressed pose is held for 8 frames while time keeps stepping, seven steps in all;
            // other poses hold 3 frames with time frozen.
            if (--morsePose > 0) {
                // Pour la pose dressée, le temps continue d'avancer pendant la tenue.
                if ("morse_dresse".equals(morsePhoto)) {
                    srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
                }
                return;
            }
            vue(mc, morsePhoto, EssaiMorse.detail());
            EssaiMorse.photoPrise(morsePhoto);
            morsePhoto = null;
            // Recorded before stepping, so the next call waits at the tick check until the new
            // tick has run.
            morseTickVu = sujet.tickCount;
            srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
            return;
        }
        // The requested tick has not run yet.
        if (morseTickVu == sujet.tickCount) return;
        morseTickVu = sujet.tickCount;

        EssaiMorse.noter();

        // Le sommeil venu, la famille est posée.
        if (sujet.enSommeil() && !morseFamille) {
            // The family is placed only once, on the first tick where the walrus is asleep.
            morseFamille = true;
            EssaiMorse.poserFamille();
        }

        // A wanted photo is framed and held; no tick is requested on this call.
        String voulu = EssaiMorse.photo();
        if (voulu != null) {
            EssaiMorse.cadrer(voulu);
            morsePhoto = voulu;
            morsePose = "morse_dresse".equals(voulu) ? 8 : 3;
            return;
        }

        // After the family, the onlooker is kept in place and one tick is stepped at a time until
        // it is seen; the single strike follows.
        if (morseFamille && !morseSpectateur) {
            EssaiMorse.collerSpectateur();
            if (!EssaiMorse.spectateurVu()) {
                srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
                return;
            }
            morseSpectateur = true;
        }
        if (morseSpectateur && !morseCoup) {
            morseCoup = true;
            EssaiMorse.frapper();
        }

        EssaiMorse.noterFrappe();
        // Once the strike's timer reaches zero, the loot is checked on every tick until the trial
        // reports completion.
        if (morseCoup && sujet.frappeTicks() == 0 && !EssaiMorse.termine()) {
            EssaiMorse.verifierButin();
        }

        // The scene ends on completion or past walrus tick 700; time is unfrozen before the client
        // stops.
        if (EssaiMorse.termine() || sujet.tickCount > 700) {
            for (String l : EssaiMorse.lignes()) journal(l);
            journal((EssaiMorse.termine() ? "fini : " : "morse temps dépassé ") + photos + " vues "
                    + EssaiMorse.detail());
            srv.execute(() -> srv.tickRateManager().setFrozen(false));
            morseActif = false;
            mc.stop();
            return;
        }
        // Otherwise exactly one more tick.
        srv.execute(() -> srv.tickRateManager().stepGameIfPaused(1));
    }

    /** Photographie nommée, notée au journal. */
    static void vue(Minecraft mc, String nom, String detail) {
        // Logs name and detail, then queues the grab on the client thread, because the net and
        // blue-whale trackers call this from server-thread tasks. Both photo counters go up at
        // once, before the grab runs.
        journal("image " + nom + " " + detail);
        mc.execute(() -> Screenshot.grab(mc.gameDirectory, nom + ".png", mc.getMainRenderTarget(), c -> {}));
        photos++;
        vues++;
    }

}
