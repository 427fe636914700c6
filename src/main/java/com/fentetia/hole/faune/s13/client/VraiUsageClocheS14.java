package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.faune.s14.CasquePlongee;
import com.fentetia.hole.faune.s14.ClocheMiroir;
import com.fentetia.hole.faune.s14.ClochesS14;
import com.fentetia.hole.faune.s14.FauneS14;
import com.fentetia.hole.faune.s14.client.RenduCloche;
import com.fentetia.hole.faune.s14.client.VisionClaireClient;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.Maree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * S14 - La scene de la cloche miroir (t302, captures t302_cloche_*) : la cloche collee
 * sous une voute de salle immergee, son miroir vu de dessous et de cote (sans puis avec
 * vision nocturne), sa retraction a maree basse, le vrai piege au clavier (fermeture,
 * air vide, cecite), la cloche tuee a l'epee qui lache la Membrane Reflechissante, le
 * casque de plongee qui evite la cecite et economise l'air, et l'elixir qui repousse
 * le brouillard sous-marin.
 */
final class VraiUsageClocheS14 {

    private VraiUsageClocheS14() {}

    /** Prefixe des captures de cette scene. */
    static final String PREFIXE = "t302_cloche_";

    /** Le niveau S14. */
    static ServerLevel n14;
    /** La cloche en cours, suivie par son UUID (voir {@link #suivre}). */
    static ClocheMiroir cloche;
    /** UUID de la derniere cloche posee. */
    static UUID idCloche;
    /** La voute de salle choisie, ou la cloche est posee. */
    static BlockPos voute;
    /** Point de vue sous le miroir. */
    static Vec3 dessous;
    /** Position du joueur sous la voute. */
    static Vec3 pied;
    /** Un point sous le miroir, plus bas que lui. */
    static Vec3 loin;

    /** Suit {@link #cloche} a l'entite reelle du niveau. */
    static void suivre() {
        // Re-resolves the bell by UUID, since the level may hold a different instance for it. If
        // the entity is no longer found, the old reference is kept, not cleared.
        if (idCloche != null && n14 != null
                && n14.getEntity(idCloche) instanceof ClocheMiroir c && c != cloche) cloche = c;
    }

    /** Programme une action apres quelques tics, la cloche suivie d'abord. */
    static void attendre(int tics, Consumer<MinecraftServer> action) {
        // Every scheduled step re-resolves the bell first, so steps never act on a stale instance.
        VraiUsage.e(tics, srv -> { suivre(); action.accept(srv); });
    }

    /** Points de camera de cote. */
    static final List<Vec3> COTES = new ArrayList<>();

    /** Pointages de validation. */
    static int fermeturesAvant;
    static int airAvant;
    static int economisesAvantCasque;
    static String salle = "-";

    /** Le centre du miroir, sous la voute : cible des cameras et de la visee. */
    static Vec3 miroir() {
        // This is the centre of the vault block, 0.45 below its floor. It is null until a vault is
        // chosen.
        return voute == null ? null : new Vec3(voute.getX() + 0.5, voute.getY() - 0.45f, voute.getZ() + 0.5);
    }

    /** Vrai si le bloc n'a pas de forme de collision. */
    static boolean libre(Vec3 p) {
        // The position is floored to its block. Any collision shape, even a partial one, counts as
        // blocked.
        BlockPos bp = BlockPos.containing(p);
        return n14.getBlockState(bp).getCollisionShape(n14, bp).isEmpty();
    }

    /** Vrai si aucun bloc solide ne coupe la ligne de vue entre deux points. */
    static boolean vue(Vec3 a, Vec3 b) {
        // Fluid.NONE lets water never block the view, so only solid colliders cut the line of
        // sight.
        return n14.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty())).getType() == HitResult.Type.MISS;
    }

    /** La phase de maree qui donne la hauteur voulue. */
    static double phase(double hauteur) {
        // Maps a sea height to a tide phase. Heights are clamped to 253.4..266.0, and acos(1 - 2c)
        // / 2π then always gives a phase in [0, 0.5]. For example, 266.0 gives c = 1 and acos(-1)
        // = π, so the phase is 0.5, which is the high tide used by the series. 253.4 gives 0, and
        // 259.7 gives c = 0.5 and a phase of 0.25.
        double c = Mth.clamp((hauteur - 253.4) / (266.0 - 253.4), 0, 1);
        return Math.acos(1 - 2 * c) / (2 * Math.PI);
    }

    /** Cherche, parmi les quatre salles les plus proches du pied (eclairees d'abord), la
     *  voute la mieux eclairee avec de la place libre dessous. */
    static BlockPos chercher(TerrainStrate14 terrain) {
        double[] pd = terrain.pied();
        double bx = pd[0], bz = pd[2];
        List<TerrainStrate14.Zone> grottes = new ArrayList<>();
        for (TerrainStrate14.Zone z : terrain.zonesDans(bx - 400, bz - 400, bx + 400, bz + 400))
            if (z.type == 1) grottes.add(z);
        // Unlit zones get a 1000 penalty. The search box is ±400, so no zone is farther than about
        // 566 blocks, and every lit zone therefore sorts ahead of every unlit one. Within each
        // group the nearer zone comes first.
        grottes.sort(Comparator.comparingDouble(z -> (z.eclairee ? 0 : 1000) + Math.hypot(z.cx - bx, z.cz - bz)));
        for (int i = 0; i < Math.min(4, grottes.size()); i++) {
            TerrainStrate14.Zone g = grottes.get(i);
            int cx = Mth.floor(g.cx), cz = Mth.floor(g.cz);
            // Loads the 5x5 chunks (±32 blocks) around the zone centre so the ±14 block grid below
            // reads real blocks and light. The shift by 4 floors correctly for negative
            // coordinates.
            for (int a = (cx >> 4) - 2; a <= (cx >> 4) + 2; a++)
                for (int b = (cz >> 4) - 2; b <= (cz >> 4) + 2; b++)
                    n14.getChunk(a, b);
            BlockPos meilleur = null;
            int meilleurScore = -1;
            // Samples a 15x15 grid with a step of 2, which is 225 columns per zone.
            for (int dx = -14; dx <= 14; dx += 2) {
                for (int dz = -14; dz <= 14; dz += 2) {
                    int x = cx + dx, z = cz + dz;
                    if (g.e(x, z) > 0.7) continue;
                    BlockPos q = ClochesS14.voute(n14, x, z);
                    if (q == null) continue;
                    Vec3 qc = new Vec3(q.getX() + 0.5, q.getY(), q.getZ() + 0.5);
                    // De la place libre sur deux hauteurs sous la voute.
                    if (!libre(qc.add(0, -3.2, 0)) || !libre(qc.add(0, -2.4, 0))) continue;
                    // The score is the block light just under the vault. It starts at -1 so a
                    // vault in full darkness (0) can still win, and the strict > keeps the first
                    // of equal scores.
                    int score = n14.getBrightness(LightLayer.BLOCK, q.below());
                    if (score > meilleurScore) { meilleurScore = score; meilleur = q; }
                }
            }
            // The first of the four zones that yields any vault is returned, even if a later zone
            // has brighter vaults. The result is null only when none of the four does.
            if (meilleur != null) {
                salle = String.format(Locale.ROOT, "salle (%.0f, %.0f) %s, lumiere %d sous la voute",
                        g.cx, g.cz, g.eclairee ? "eclairee" : "sombre", meilleurScore);
                return meilleur;
            }
        }
        return null;
    }

    /** Une prise de camera : place le spectateur a l'oeil, le laisse se stabiliser, pose
     *  la camera client vers la cible, capture, puis rend la camera au joueur. */
    static void cam(String nom, Supplier<Vec3> oeil, Supplier<Vec3> vise) {
        attendre(1, srv -> {
            Vec3 o = oeil.get();
            if (o == null) return;
            ServerPlayer j = VraiUsage.J(srv);
            if (!j.isSpectator()) return;
            // Subtracts the standing eye height (1.62) so the eye, not the feet, lands on the
            // requested point. Outside spectator mode the move is skipped.
            j.teleportTo(n14, o.x, o.y - 1.62, o.z, j.getYRot(), j.getXRot());
        });
        VraiUsage.sync();
        // Gives the teleport 15 ticks to settle before the client camera is posed.
        attendre(15, srv -> {});
        VraiUsage.sync();
        // The array lets the server-tick lambda hand both points to the client task queued after
        // it.
        final Vec3[] c = new Vec3[2];
        attendre(1, srv -> {
            c[0] = oeil.get();
            c[1] = c[0] == null ? null : vise.get(); // sans oeil, la cible n'est pas lue
            if (c[0] != null && c[1] != null)
                VraiUsage.CLIENT.add(() -> VraiUsageCarnetsS13.poserCam(c[0], c[1]));
        });
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + nom, 6, null);
        // Gives the camera back to the player so later captures and key presses act from the
        // player's own view.
        attendre(1, srv -> VraiUsage.CLIENT.add((Runnable) () -> net.minecraft.client.Minecraft.getInstance()
                .setCameraEntity(net.minecraft.client.Minecraft.getInstance().player)));
        VraiUsage.sync();
    }

    /** Un point de cote, ou le dessous s'il n'y en a pas. */
    static Supplier<Vec3> cote(int index) {
        // The index is taken modulo the list size, so asking for a side point that does not exist
        // wraps to an earlier one. With no side points, it falls back to the underside view. The
        // point is read at each call, not when the supplier is built.
        return () -> COTES.isEmpty() ? dessous : COTES.get(index % COTES.size());
    }

    /** Met ou retire la vision nocturne. */
    static void vision(boolean sur) {
        attendre(1, srv -> {
            ServerPlayer j = VraiUsage.J(srv);
            // The effect is removed first so that switching on always starts a fresh 2400 tick (2
            // minute) effect. The two false flags make it non-ambient and hide its particles.
            j.removeEffect(MobEffects.NIGHT_VISION);
            if (sur) j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 2400, 0, false, false));
        });
        VraiUsage.sync();
    }

    static void maree(double phase, int apres) {
        // Sets the phase, then waits the given ticks so the sea and the bell can react before the
        // next step.
        attendre(1, srv -> Maree14.fixerPhase(srv, phase));
        VraiUsage.sync();
        attendre(apres, srv -> {});
        VraiUsage.sync();
    }

    /** Pose une cloche collee a la voute (les anciennes autour s'en vont). */
    static ClocheMiroir poser(MinecraftServer srv) {
        // Discards every bell within 48 blocks of the vault so only the new one is tracked.
        for (ClocheMiroir vieille : n14.getEntitiesOfClass(ClocheMiroir.class, new AABB(voute).inflate(48)))
            vieille.discard();
        ClocheMiroir nouvelle = ClochesS14.placer(n14, voute, n14.getRandom());
        // Persistence keeps the bell from despawning during the long capture.
        nouvelle.setPersistenceRequired();
        nouvelle.armer();
        // Storing the new UUID makes suivre follow this bell from now on.
        idCloche = nouvelle.getUUID();
        return nouvelle;
    }

    /** Garde-fou de capture : le joueur ne meurt pas dans une scene de la cloche. */
    static void soigner(ServerPlayer j) {
        // Only acts below 8 health (4 hearts), and then refills to the maximum.
        if (j.getHealth() < 8f) {
            j.setHealth(j.getMaxHealth());
            CaptureS13.journal("[vrai] t302 : joueur soigne (garde-fou de capture)");
        }
    }

    /** Le piege au clavier : le joueur sous le miroir tient la touche de saut jusqu'a ce
     *  que la cloche se referme. */
    static void piege(String quand, boolean avecCasque) {
        attendre(1, srv -> {
            if (voute == null) return; // serie annulee : pas de S14 ou pas de voute
            ServerPlayer j = VraiUsage.J(srv);
            VraiUsageMareeS14.preparer(j);
            VraiUsageChutes.sonde(j, "t302 " + quand);
            if (avecCasque) j.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS14.CASQUE_PLONGEE.get()));
            j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 2400, 0, false, false));
            VraiUsage.viser(j, pied, miroir().add(0.3, 0, 0)); // regard vers le miroir
            // fermetures is a shared counter, so the snapshot taken here is what the barrier below
            // compares against to detect this closing.
            fermeturesAvant = ClocheMiroir.fermetures;
            airAvant = j.getAirSupply();
        });
        VraiUsage.sync();
        attendre(1, srv -> VraiUsage.CLIENT.add((Runnable) () ->
                net.minecraft.client.Minecraft.getInstance().options.keyJump.setDown(true)));
        VraiUsage.sync();
        // Jump stays held until a new closing is counted or the bell is gone, which keeps the
        // player rising into the bell.
        CaptureS13.barriere(() -> cloche == null || ClocheMiroir.fermetures > fermeturesAvant);
        attendre(1, srv -> VraiUsage.CLIENT.add((Runnable) () ->
                net.minecraft.client.Minecraft.getInstance().options.keyJump.setDown(false)));
        VraiUsage.sync();
    }

    static void serie() {
        // Seulement quand cette serie est retenue.
        if (CaptureS13.SEUL.isEmpty() || !CaptureS13.retenue("t302_cloche")) return;
            attendre(20, srv -> {
                // Clears the previous run's bell and vault so nothing from before is reused if S14
                // or a vault is not found.
                cloche = null;
                idCloche = null;
                voute = null;
                n14 = Strates.strate14(srv);
                TerrainStrate14 terrain = TerrainStrate14.actuel();
                if (n14 == null || terrain == null) {
                    CaptureS13.journal("[vrai] t302 : pas de S14, serie annulee");
                    return;
                }
                VraiUsage.N = n14;
                // Sets high tide before the search so the chosen vault is the one that will be
                // under water.
                Maree14.fixerPhase(srv, 0.5); // maree haute
                voute = chercher(terrain);
                if (voute == null) {
                    CaptureS13.journal("[vrai] t302 : aucune voute de salle trouvee, serie annulee");
                    return;
                }
                Vec3 m = miroir();
                dessous = m.add(1.1, -2.1, 0.7); // sous le miroir, un peu de cote
                // Falls back to a point almost straight under the mirror when the first one is
                // inside a block.
                if (!libre(dessous)) dessous = m.add(0.2, -2.2, 0.1);
                // The feet sit 3.2 below the vault, which is the same depth the search checked as
                // free.
                pied = new Vec3(voute.getX() + 0.5, voute.getY() - 3.2, voute.getZ() + 0.5);
                // Des points de cote autour du miroir, libres, a vue et espaces entre eux.
                COTES.clear();
                for (double rayon : new double[]{2.8, 3.4, 2.2})
                    for (int k = 0; k < 16 && COTES.size() < 3; k++) {
                        // Sixteen steps of 22.5 degrees. Each accepted point turns the start by
                        // 2.1 rad so the views spread around the mirror. At most three points are
                        // kept, more than 2.5 apart, trying radius 2.8, then 3.4, then 2.2.
                        double angle = k * Math.PI * 2 / 16 + COTES.size() * 2.1;
                        Vec3 p = m.add(Math.cos(angle) * rayon, -0.35, Math.sin(angle) * rayon);
                        if (libre(p) && vue(p, m) && COTES.stream().allMatch(q -> q.distanceTo(p) > 2.5))
                            COTES.add(p);
                    }
                loin = m.add(0, -1.4, 0);
                ServerPlayer j = VraiUsage.J(srv);
                j.setGameMode(GameType.SPECTATOR);
                j.removeAllEffects();
                j.teleportTo(n14, pied.x, pied.y, pied.z, j.getYRot(), j.getXRot());
                cloche = poser(srv);
                CaptureS13.journal(String.format(Locale.ROOT,
                        "[vrai] t302 : %s ; voute %s (dessous a y %d, maree haute %.1f) ; cloche %s ; dessous %s ; %d vues de cote %s",
                        salle, voute.toShortString(), voute.getY(), 266.0, cloche.position(), dessous, COTES.size(), COTES));
            });
            VraiUsage.sync();
            attendre(60, srv -> {});
            VraiUsage.sync();
            attendre(1, srv -> { // collee au toit, immergee, miroir allume
                // The check expects etat 0 at high tide with the mirror fully lit.
                boolean ok = cloche != null && cloche.etat() == 0
                        && cloche.miroir() >= 1f && cloche.immergee();
                VraiUsage.verif("t302 cloche collee sous la voute, immergee, miroir allume", ok,
                    cloche == null ? "-" : String.format(Locale.ROOT,
                        "etat %d, miroir %.2f, immergee %s, boite %.2f..%.2f, mer %.2f, ancre %s",
                        cloche.etat(), cloche.miroir(), cloche.immergee(),
                        cloche.getBoundingBox().minY, cloche.getBoundingBox().maxY,
                        Maree14.hauteur(n14), cloche.ancre()));
            });
            VraiUsage.sync();
            // Vues du miroir, sans puis avec vision nocturne.
            vision(false);
            cam("dessous_sombre", () -> dessous, VraiUsageClocheS14::miroir);
            cam("cote_sombre_1", cote(0), VraiUsageClocheS14::miroir);
            vision(true);
            cam("dessous_clair", () -> dessous, VraiUsageClocheS14::miroir);
            cam("cote_clair_1", cote(0), VraiUsageClocheS14::miroir);
            cam("cote_clair_2", cote(1), VraiUsageClocheS14::miroir);
            cam("cote_clair_3", cote(2), VraiUsageClocheS14::miroir);
            // Vue rasante : plus loin du miroir a l'horizontale, moins bas que le dessous.
            cam("rasante_clair", () -> dessous == null ? null
                    : miroir().add(dessous.subtract(miroir()).multiply(1.8, 0.55, 1.8)), VraiUsageClocheS14::miroir);
            attendre(1, srv -> CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t302 : disques-miroir dessines par le client : %d", RenduCloche.disques)));
            VraiUsage.sync();
            // La mer juste sous la voute : vues de la vraie surface.
            attendre(1, srv -> {
                // Puts the sea 1.5 below the vault's y. For a vault at 264, the target is 262.5,
                // so c ≈ 0.722 and the phase is about 0.323.
                if (voute != null) Maree14.fixerPhase(srv, phase(voute.getY() - 1.5));
            });
            VraiUsage.sync();
            attendre(50, srv -> {});
            VraiUsage.sync();
            vision(false);
            cam("vraie_surface_sombre", () -> dessous, VraiUsageClocheS14::miroir);
            vision(true);
            cam("vraie_surface_clair", () -> dessous, VraiUsageClocheS14::miroir);
            maree(0.0, 40);
            attendre(1, srv -> {
                // At low tide (phase 0) the check expects etat 3, no mirror and no immersion.
                boolean ok = cloche != null && cloche.etat() == 3
                        && cloche.miroir() == 0f && !cloche.immergee();
                VraiUsage.verif("t302 maree basse : retractee, collee, sans miroir", ok,
                    cloche == null ? "-" : String.format(Locale.ROOT, "etat %d, miroir %.2f, mer %.2f, position %s (ancre %s)",
                        cloche.etat(), cloche.miroir(), Maree14.hauteur(n14), cloche.position(), cloche.ancre()));
            });
            VraiUsage.sync();
            cam("retractee", cote(0), VraiUsageClocheS14::miroir);
            // Maree haute, la cloche rearmee.
            maree(0.5, 90);
            attendre(1, srv -> {
                if (cloche == null) return;
                // The bell is rearmed after the high tide returns, before the trap.
                cloche.armer();
            });
            VraiUsage.sync();
            piege("avant le piege", false);
            attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                MobEffectInstance cecite = j.getEffect(MobEffects.BLINDNESS);
                boolean ok = cloche != null && cloche.etat() == 1
                        && j.getUUID().equals(cloche.proie()) && j.getAirSupply() <= 0
                        && cecite != null && cecite.getDuration() >= 70
                        && ClocheMiroir.dernierAirVide > 0;
                VraiUsage.verif("t302 vrai piege : tete dans la fausse poche au clavier -> fermeture, air vide, Cecite 4 s",
                    ok, String.format(Locale.ROOT,
                        "etat %s, air %d (vide %d), cecite %s, yeux %.2f, cloche %.2f..%.2f, sante %.1f",
                        cloche == null ? "-" : cloche.etat(), j.getAirSupply(), ClocheMiroir.dernierAirVide,
                        cecite == null ? "-" : cecite.getDuration(), j.getEyeY(),
                        cloche == null ? 0 : cloche.getBoundingBox().minY,
                        cloche == null ? 0 : cloche.getBoundingBox().maxY, j.getHealth()));
            });
            VraiUsage.sync();
            CaptureS13.etape(PREFIXE + "fermee_vue_joueur", 2, null);
            // Deux points de cote autour des yeux du joueur, libres, a vue et espaces.
            attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                COTES.clear();
                Vec3 origine = j.getEyePosition();
                // Two points at radius 2.2 around the eyes, in 22.5 degree steps, more than 2.0
                // apart.
                for (int k = 0; k < 16 && COTES.size() < 2; k++) {
                    double angle = k * Math.PI * 2 / 16;
                    Vec3 p = origine.add(Math.cos(angle) * 2.2, -0.2, Math.sin(angle) * 2.2);
                    if (libre(p) && vue(p, origine)
                            && COTES.stream().allMatch(q -> q.distanceTo(p) > 2.0)) COTES.add(p);
                }
            });
            VraiUsage.sync();
            cam("fermee_ext_1", cote(0), () -> VraiUsage.J(n14.getServer()).getEyePosition());
            attendre(1, srv -> soigner(VraiUsage.J(srv)));
            VraiUsage.sync();
            cam("fermee_ext_2", cote(1), () -> VraiUsage.J(n14.getServer()).getEyePosition());
            // L'epee en main, puis six vrais coups portes par le client.
            attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                soigner(j);
                VraiUsage.enMain(j, new ItemStack(Items.DIAMOND_SWORD));
            });
            VraiUsage.sync();
            for (int k = 0; k < 6; k++) {
                // Six attacks, 14 ticks apart, are sent from the client so they take the normal
                // player attack path. The entity id is read on the server and looked up in the
                // client level, and a hit is skipped once the bell is dead.
                attendre(14, srv -> {
                    if (cloche == null || !cloche.isAlive()) return;
                    int id = cloche.getId();
                    VraiUsage.CLIENT.add((Runnable) () -> {
                        Minecraft c = Minecraft.getInstance();
                        Entity cible = c.level == null ? null : c.level.getEntity(id);
                        if (cible != null && c.gameMode != null && c.player != null) {
                            c.gameMode.attack(c.player, cible);
                            c.player.swing(InteractionHand.MAIN_HAND);
                        }
                    });
                });
                VraiUsage.sync();
            }
            // Gives the drops 25 ticks to appear before counting.
            attendre(25, srv -> {});
            VraiUsage.sync();
            attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                int membranes = 0;
                // Sums stack counts, so one item entity holding several membranes counts fully.
                if (voute != null) for (ItemEntity it : n14.getEntitiesOfClass(
                        ItemEntity.class, new AABB(voute).inflate(6)))
                    if (it.getItem().is(FauneS14.MEMBRANE.get())) membranes += it.getItem().getCount();
                boolean ok = cloche != null && !cloche.isAlive() && membranes >= 1;
                VraiUsage.verif("t302 tuee aux vrais coups d'epee : butin Membrane Reflechissante", ok,
                    String.format(Locale.ROOT, "vivante %s, sante %.1f, membranes au sol %d, sante du joueur %.1f",
                        cloche != null && cloche.isAlive(), cloche == null ? 0f : cloche.getHealth(),
                        membranes, j.getHealth()));
                soigner(j);
                j.removeEffect(MobEffects.BLINDNESS);
            });
            VraiUsage.sync();
            cam("butin", cote(0), () -> voute == null ? null : miroir().add(0, -1.5, 0));
            // Une nouvelle cloche pour le piege avec le casque.
            attendre(1, srv -> {
                if (voute == null) return;
                // Old drops are cleared so later captures show only the new bell.
                for (ItemEntity it : n14.getEntitiesOfClass(ItemEntity.class, new AABB(voute).inflate(8)))
                    it.discard();
                cloche = poser(srv);
            });
            VraiUsage.sync();
            attendre(30, srv -> {});
            VraiUsage.sync();
            piege("casque", true);
            attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                boolean ok = cloche != null && cloche.etat() == 1 && !j.hasEffect(MobEffects.BLINDNESS)
                        && ClocheMiroir.derniereCecite == 0 && CasquePlongee.porte(j);
                VraiUsage.verif("t302 casque de plongee : la cloche se referme mais la visiere evite la cecite", ok,
                    String.format(Locale.ROOT, "etat %s, cecite %s, air %d, casque %s",
                        cloche == null ? "-" : cloche.etat(), j.hasEffect(MobEffects.BLINDNESS),
                        j.getAirSupply(), CasquePlongee.porte(j)));
            });
            VraiUsage.sync();
            CaptureS13.etape(PREFIXE + "casque_vue_joueur", 2, null);
            cam("casque_ext", cote(0), () -> VraiUsage.J(n14.getServer()).getEyePosition());
        attendre(1, srv -> {
                if (cloche != null) cloche.discard();
                ServerPlayer j = VraiUsage.J(srv);
                soigner(j);
                j.removeAllEffects();
            // Air is refilled and the saving counter is snapshotted so the next 40 ticks are
            // measured alone.
            if (voute != null) VraiUsage.viser(j, pied.add(1, 0.6, 0), pied.add(6, 1.9, 0)); // droit devant, sous l'eau
                j.setAirSupply(j.getMaxAirSupply());
                economisesAvantCasque = CasquePlongee.economises;
            });
        VraiUsage.sync();
        attendre(40, srv -> {});
        VraiUsage.sync();
        attendre(1, srv -> { // le casque : un tic d'air sur deux economise
            ServerPlayer j = VraiUsage.J(srv);
                int perdu = j.getMaxAirSupply() - j.getAirSupply();
                // Over 40 ticks, saving one tick in two loses about 20 air. The bound of 24 allows
                // for a few ticks of slack, and losing nothing fails because it would mean the air
                // was not measured under water.
                boolean ok = CasquePlongee.economises > economisesAvantCasque
                        && perdu > 0 && perdu <= 24;
                VraiUsage.verif("t302 casque de plongee : 40 tics sous l'eau, air consomme un tic sur deux", ok,
                    String.format(Locale.ROOT, "air perdu %d en 40 tics (sans casque : ~40), tics economises %d",
                        perdu, CasquePlongee.economises - economisesAvantCasque));
                j.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
                // Sans le casque, la respiration aquatique garde le joueur sous l'eau.
                j.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 2400, 0, false, false));
            });
        VraiUsage.sync();
        attendre(1, srv -> {
                ServerPlayer j = VraiUsage.J(srv);
                j.removeEffect(MobEffects.NIGHT_VISION);
                VraiUsage.enMain(j, new ItemStack(FauneS14.ELIXIR.get()));
            });
        VraiUsage.sync();
        attendre(30, srv -> {});
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + "brouillard_sans_rien", 3, null);
        attendre(1, srv -> VraiUsage.J(srv)
                .addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 2400, 0, false, false)));
        VraiUsage.sync();
        attendre(10, srv -> {});
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + "brouillard_vision_nocturne", 3, null);
        attendre(1, srv -> {
                VraiUsage.J(srv).removeEffect(MobEffects.NIGHT_VISION);
                // Use is held for 45 ticks so the elixir is drunk. Night vision was removed just
                // before, so the check below sees it again only through the elixir.
                VraiUsage.CLIENT.add((Runnable) () -> Minecraft.getInstance().options.keyUse.setDown(true));
            });
        VraiUsage.sync();
        attendre(45, srv -> {});
        VraiUsage.sync();
        attendre(1, srv -> VraiUsage.CLIENT.add((Runnable) () ->
                Minecraft.getInstance().options.keyUse.setDown(false)));
        VraiUsage.sync();
        attendre(10, srv -> {});
        VraiUsage.sync();
        CaptureS13.etape(PREFIXE + "brouillard_elixir", 3, null);
        attendre(1, srv -> { // l'elixir bu a repousse le brouillard
            ServerPlayer j = VraiUsage.J(srv);
            boolean ok = j.hasEffect(FauneS14.VISION_CLAIRE)
                    && j.hasEffect(MobEffects.NIGHT_VISION)
                    && j.getInventory().countItem(Items.GLASS_BOTTLE) == 1
                    && VisionClaireClient.derniereLoin > 0;
            VraiUsage.verif("t302 elixir bu au clic droit tenu sous l'eau : brouillard sous-marin repousse", ok,
                    String.format(Locale.ROOT, "effet %s, vision nocturne %s, fioles %d, brouillard d'eau vanilla %.1f -> elixir %.1f blocs",
                        j.hasEffect(FauneS14.VISION_CLAIRE), j.hasEffect(MobEffects.NIGHT_VISION),
                        j.getInventory().countItem(Items.GLASS_BOTTLE), VisionClaireClient.derniereVanilla,
                        VisionClaireClient.derniereLoin));
            // Remise a plat pour la suite.
            j.getInventory().clearContent();
            // Clears the inventory, effects and health, returns to spectator mode and sets low
            // tide for the series that follow.
            j.removeAllEffects();
            j.setHealth(j.getMaxHealth());
            j.setGameMode(GameType.SPECTATOR);
            Maree14.fixerPhase(srv, 0.0); // remet la mer basse
            CaptureS13.journal("[vrai] t302 : fini");
        });
        VraiUsage.sync();
    }

}
