package com.fentetia.hole.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fentetia.hole.implant.ObjetImplant;
import com.fentetia.hole.mixin.client.HoleMoteurSonAccesseur;
import com.fentetia.hole.mixin.client.HoleSonsAccesseur;
import com.fentetia.hole.oeuf.GardeDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.strate.PaquetPassage;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate11.TerrainStrate11;
import com.fentetia.hole.strate12.TerrainStrate12;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.strate9.Quai9;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL14;

/**
 * Le voyage entre deux strates, côté client : l'écran de chargement
 * remplacé, le gel de la caméra pendant que le monde d'arrivée se
 * charge, et le fondu de la capture par-dessus le monde prêt.
 *
 * <ul>
 *   <li>{@link EcranPassageStrate} tient lieu de l'écran de chargement
 *       vanilla pendant un passage, et son ouverture est interceptée ;</li>
 *   <li>la dernière image vue près d'une bordure est capturée et reste
 *       affichée pendant le chargement ;</li>
 *   <li>une fois le monde d'arrivée prêt, le joueur reprend sa vitesse et
 *       sa direction, et la capture s'efface en fondu.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class PassageClient {

    /** Combien de temps un « annoncé » reste valable avant le saut. */
    private static final long ANNONCE_MAX_MS = 2000;
    /** Au-delà, le gel cède même si le monde d'arrivée n'est pas prêt. */
    private static final long GEL_MAX_MS = 3000;
    /** Le fondu quand le monde est prêt, en ms.*/
    private static final long FONDU_MS = 200;

    /** Un passage est-il attendu (annoncé par PaquetPassage) ? */
    private static boolean attendu;
    private static long annonceMs;

    /** Le voyage est-il en cours ? (l'écran gèle encore, le fondu court.) */
    private static boolean enCours;
    private static long debutMs;
    /** Instant où le fondu a commencé ; -1 tant que ce n'est pas le cas.*/
    private static long fonduMs = -1;
    /** Condition de chargement du monde d'arrivée, relevée sur l'écran intercepté. */
    private static BooleanSupplier pret;

    /** Vitesse et orientation à rendre au joueur après son repositionnement. */
    private static boolean restaurer;
    private static Vec3 vitesse = Vec3.ZERO;
    private static float lacet;
    private static float tangage;

    /** Ce qu’il y avait à l’écran quand le joueur est passé de l’autre côté. */
    private static TextureTarget gel;
    /** Vrai tant qu'une capture récente est disponible. */
    private static boolean gelValide;

    /** L'instant d'arrivée en strate profonde (-1 sinon). */
    private static long arriveeProfondeMs = -1;
    /** Durée pendant laquelle la chute est freinée tant que le terrain d'arrivée n'est pas prêt.*/
    private static final long FENETRE_PROFONDE_MS = 15_000;

    private PassageClient() {}

    /** Câble le retour client à la charnière commune. */
    public static void installer() {
        // l'annonce du passage arme l'écran
        PaquetPassage.annonceClient = PassageClient::annonce;
        // animation façon totem, avec l'œuf correspondant au palier atteint
        GardeDesir.animationClient = palier -> {
            var mc = Minecraft.getInstance();
            // The effect is skipped when no player or level is loaded.
            if (mc.player == null || mc.level == null) return;
            mc.particleEngine.createTrackingEmitter(mc.player, ParticleTypes.TOTEM_OF_UNDYING, 30);
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                SoundEvents.TOTEM_USE, mc.player.getSoundSource(), 1.0F, 0.8F, false);
            // A level of 13 or more gives OEUF_13, exactly 12 gives OEUF_12, and anything lower
            // gives OEUF_11.
            ItemStack totem = new ItemStack(palier >= 13 ? OeufsDesir.OEUF_13.get()
                : palier >= 12 ? OeufsDesir.OEUF_12.get() : OeufsDesir.OEUF_11.get());
            mc.gameRenderer.displayItemActivation(GardeDesir.figer(totem));
        };

        // les implants lisent le niveau courant du client
        ObjetImplant.niveauClient = () -> Minecraft.getInstance().level;
    }

    // ---------- L'annonce et le saut ----------

    /**
     * Un passage est annoncé : le prochain respawn, s'il arrive à temps,
     * arme l'écran de passage.
     */
    public static void annonce(boolean versS1) {
        attendu = true;
        annonceMs = Util.getMillis();
    }

    /** Le voyage est-il en cours (écran de soi armé) ? */
    public static boolean enCours() {
        return enCours;
    }

    /**
     * Prend le relais de l'écran de chargement vanilla : si un passage
     * est armé, c'est l'écran de passage ; sinon, l'écran vanilla.
     */
    public static net.minecraft.client.gui.screens.ReceivingLevelScreen ecran(
        java.util.function.BooleanSupplier pret, net.minecraft.client.gui.screens.ReceivingLevelScreen.Reason raison) {
        // This relies on avantRespawn having already set enCours for this respawn. If it has not,
        // the plain vanilla screen is built and no capture is shown.
        return enCours ? new EcranPassageStrate(pret, raison)
            : new net.minecraft.client.gui.screens.ReceivingLevelScreen(pret, raison);
    }

    /** Entre deux strates reliées (les montees sont aussi des passages). */
    private static boolean paire(ResourceKey<Level> a, ResourceKey<Level> b) {
        // Only neighbouring strata in either direction count, with the overworld next to strata 1.
        // A jump that skips a stratum, such as 1→3, never arms the passage.
        return (a == Level.OVERWORLD && b == Strates.STRATE_1)
            || (a == Strates.STRATE_1 && b == Level.OVERWORLD)
            || (a == Strates.STRATE_1 && b == Strates.STRATE_2)
            || (a == Strates.STRATE_2 && b == Strates.STRATE_1)
            || (a == Strates.STRATE_2 && b == Strates.STRATE_3)
            || (a == Strates.STRATE_3 && b == Strates.STRATE_2)
            || (a == Strates.STRATE_3 && b == Strates.STRATE_4)
            || (a == Strates.STRATE_4 && b == Strates.STRATE_3)
            || (a == Strates.STRATE_4 && b == Strates.STRATE_5)
            || (a == Strates.STRATE_5 && b == Strates.STRATE_4)
            || (a == Strates.STRATE_5 && b == Strates.STRATE_6)
            || (a == Strates.STRATE_6 && b == Strates.STRATE_5)
            || (a == Strates.STRATE_6 && b == Strates.STRATE_7)
            || (a == Strates.STRATE_7 && b == Strates.STRATE_6)
            || (a == Strates.STRATE_7 && b == Strates.STRATE_8)
            || (a == Strates.STRATE_8 && b == Strates.STRATE_7)
            || (a == Strates.STRATE_8 && b == Strates.STRATE_9)
            || (a == Strates.STRATE_9 && b == Strates.STRATE_8)
            || (a == Strates.STRATE_9 && b == Strates.STRATE_10)
            || (a == Strates.STRATE_10 && b == Strates.STRATE_9)
            || (a == Strates.STRATE_10 && b == Strates.STRATE_11)
            || (a == Strates.STRATE_11 && b == Strates.STRATE_10)
            || (a == Strates.STRATE_11 && b == Strates.STRATE_12)
            || (a == Strates.STRATE_12 && b == Strates.STRATE_11)
            || (a == Strates.STRATE_12 && b == Strates.STRATE_13)
            || (a == Strates.STRATE_13 && b == Strates.STRATE_12)
        || (a == Strates.STRATE_13 && b == Strates.STRATE_14)
        || (a == Strates.STRATE_14 && b == Strates.STRATE_13);
    }

    /** Avant l'application du respawn : arme le passage si l'annonce est récente et les strates voisines. */
    public static void avantRespawn(ClientboundRespawnPacket paquet) {
        Minecraft mc = Minecraft.getInstance();
        // Seulement sur le fil principal du client.
        if (!mc.isSameThread()) return;

        LocalPlayer joueur = mc.player;
        // One announcement arms at most one respawn: it is cleared here whether or not the jump
        // qualifies. The off-thread call returns above without clearing it, so the announcement is
        // still there for the main-thread call.
        boolean valide = attendu
            && joueur != null
            && !joueur.isDeadOrDying()
            && Util.getMillis() - annonceMs <= ANNONCE_MAX_MS
            && paire(joueur.level().dimension(), paquet.commonPlayerSpawnInfo().dimension());
        attendu = false;
        if (!valide) return;

        enCours = true;
        debutMs = Util.getMillis();
        var versProfond = paquet.commonPlayerSpawnInfo().dimension();
        var depuis = joueur.level().dimension();
        // This is set only for descents, from 8→9 through 13→14. Ascents and shallower descents
        // leave -1, so chuteProfonde does nothing for them.
        arriveeProfondeMs = (versProfond == Strates.STRATE_9 && depuis == Strates.STRATE_8)
            || (versProfond == Strates.STRATE_10 && depuis == Strates.STRATE_9)
            || (versProfond == Strates.STRATE_11 && depuis == Strates.STRATE_10)
            || (versProfond == Strates.STRATE_12 && depuis == Strates.STRATE_11)
            || (versProfond == Strates.STRATE_13 && depuis == Strates.STRATE_12)
            || (versProfond == Strates.STRATE_14 && depuis == Strates.STRATE_13)
            ? debutMs : -1;
        fonduMs = -1;
        // The old condition is dropped so the tic cannot read the previous passage's condition.
        // The tic waits until ouverture supplies the new one, or until GEL_MAX_MS passes.
        pret = null;
        restaurer = true;
        // Mémorise le mouvement et l'orientation pour les rendre après le repositionnement.
        vitesse = joueur.getDeltaMovement();
        lacet = joueur.getYRot();
        tangage = joueur.getXRot();
    }

    /**
     * Rend au joueur la vitesse et l'orientation mémorisées avant le
     * respawn, une seule fois par passage.
     */
    public static void apresPosition() {
        // Clearing the flag first means a second position update in the same passage does not
        // overwrite movement the player has made since.
        if (!restaurer) return;
        restaurer = false;
        LocalPlayer joueur = Minecraft.getInstance().player;
        if (joueur == null) return;
        joueur.setDeltaMovement(vitesse);
        // Même lacet pour le corps et la tête.
        joueur.setYRot(lacet);
        // The previous-frame values are set too, so interpolation does not swing from the old
        // facing to the new one.
        joueur.yRotO = lacet;
        joueur.setYHeadRot(lacet);
        joueur.yHeadRotO = lacet;
        joueur.setYBodyRot(lacet);
        joueur.setXRot(tangage);
        joueur.xRotO = tangage;
    }

    /**
     * Arrête tous les sons suivis (tickables) en cours de lecture.
     */
    public static void arreterSonsSuivis(SoundManager sons) {
        var canaux = ((HoleMoteurSonAccesseur) ((HoleSonsAccesseur) sons).fentetia_hole$moteur()).fentetia_hole$canaux();
        List<SoundInstance> suivis = new ArrayList<>();
        // The tickable sounds go into a separate list first, so the key set is not being iterated
        // while stop() runs.
        for (SoundInstance son : canaux.keySet()) {
            if (son instanceof TickableSoundInstance) {
                suivis.add(son);
            }
        }
        for (SoundInstance son : suivis) {
            sons.stop(son);
        }
    }

    /**
     * Intercepte l'écran de passage : sa condition de chargement est
     * gardée et son ouverture annulée.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void ouverture(ScreenEvent.Opening evenement) {
        // The screen is only a carrier for its loading condition. Cancelling it keeps the frozen
        // image on display instead of the loading screen.
        if (evenement.getNewScreen() instanceof EcranPassageStrate ecran) {
            pret = ecran.pret;
            evenement.setCanceled(true);
        }
    }

    /**
     * Le monde s'ouvrant fait foi (garde portée par l'écran), borné par
     * le plafond de sécurité : la caméra se libère, la capture fond.
     */
    @SubscribeEvent
    public static void tic(ClientTickEvent.Post evenement) {
        long maintenant = Util.getMillis();
        // A stale announcement also expires here, in case no respawn follows within 2000 ms.
        if (attendu && maintenant - annonceMs > ANNONCE_MAX_MS) {
            attendu = false;
        }
        // Once the fade has started, the tic has no more to do. hud ends the passage when alpha
        // reaches 0.
        if (!enCours || fonduMs >= 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // The screen's condition alone is not enough. The section under the player and its six
        // neighbours must also be compiled, so the world is not revealed with holes.
        boolean charge = pret != null
            && pret.getAsBoolean()
            && mc.player != null
            && mc.levelRenderer != null
            && sectionsPretes(mc, mc.player.blockPosition());
        // The camera is released when the level is ready, after 3000 ms at most, or at once if
        // there is no level.
        if (charge || maintenant - debutMs > GEL_MAX_MS || mc.level == null) {
            fonduMs = maintenant;
            // Without a capture nothing is drawn, so the passage ends here instead of in hud.
            if (!gelValide) enCours = false; // aucune capture : rien à fondre
        }
    }

    /*
    * Après une descente vers une strate profonde : tant que le terrain
    * sous le joueur n'est pas chargé et compilé, la chute est freinée,
    * dans la limite de la fenêtre.
    */
    @SubscribeEvent
    public static void chuteProfonde(ClientTickEvent.Pre evenement) {
        // A value of -1 means no deep arrival is being watched. The watch ends after 15 s even if
        // the terrain never becomes ready.
        if (arriveeProfondeMs < 0) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null
            || Util.getMillis() - arriveeProfondeMs > FENETRE_PROFONDE_MS) {
            arriveeProfondeMs = -1;
            return;
        }
        BlockPos pieds = mc.player.blockPosition();
        // The ground must be present at the player's chunks, and the sections 16 and 32 blocks
        // below the feet must be compiled before the fall is left alone.
        boolean sol = PassageStrate.zonePrete(
            (cx, cz) -> mc.level.getChunkSource().hasChunk(cx, cz), pieds)
            && mc.levelRenderer != null
            && mc.levelRenderer.isSectionCompiled(pieds.below(16))
            && mc.levelRenderer.isSectionCompiled(pieds.below(32));
        // Terrain pas prêt : vitesse de chute plafonnée, chute non comptée.
        if (!sol) {
            Vec3 m = mc.player.getDeltaMovement();
            // The capped vertical speed is applied before the tick's movement. Resetting the fall
            // distance keeps the slowed fall from adding up to fall damage.
            mc.player.setDeltaMovement(m.x, PassageStrate.plafonner(m.y, false), m.z);
            mc.player.resetFallDistance();
        }
    }

    private static boolean sectionsPretes(Minecraft mc, BlockPos pieds) {
        // Each offset of 16 blocks reaches the next section over: the player's section plus one
        // above, below and on each side.
        return mc.levelRenderer.isSectionCompiled(pieds)
            && mc.levelRenderer.isSectionCompiled(pieds.above(16))
            && mc.levelRenderer.isSectionCompiled(pieds.below(16))
            && mc.levelRenderer.isSectionCompiled(pieds.north(16))
            && mc.levelRenderer.isSectionCompiled(pieds.south(16))
            && mc.levelRenderer.isSectionCompiled(pieds.east(16))
            && mc.levelRenderer.isSectionCompiled(pieds.west(16));
    }

    // ---------- Le gel de la caméra ----------

    /**
     * Le joueur est-il près d'une bordure de strate, là où un passage
     * peut survenir ?
     */
    private static boolean presDeLaBande(Minecraft mc) {
        if (mc.player == null || mc.level == null) return false;
        double y = mc.player.getY();
        if (mc.level.dimension() == Level.OVERWORLD) {
            return y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_1) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_2) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_3) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_4) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_5) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_6) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_7) {
            return y > 285 || y < -25;
        }
        if (mc.level.dimension() == Strates.STRATE_8) {
            int[] quai = Quai9.station();
            // && binds tighter than ||, so y > 285 alone is enough. Only the lower exit also needs
            // the player within 8 blocks of the quay on both X and Z, and the quay must be known.
            return y > 285
                || y < -25
                && quai != null
                && Math.abs(mc.player.getX() - quai[0]) < 8.0
                && Math.abs(mc.player.getZ() - quai[1]) < 8.0;
        }
        if (mc.level.dimension() == Strates.STRATE_9) {
            TerrainStrate9 t9 = TerrainStrate9.actuel();
            // Here too the top border is unconditional. Below -25, the player counts as near the
            // band only if the terrain is known and the column is inside the shaft.
            return y > 285
                || y < -25
                && t9 != null
                && t9.ossuaire.dansPuits(Mth.floor(mc.player.getX()), Mth.floor(mc.player.getZ()));
        }
        if (mc.level.dimension() == Strates.STRATE_10) {
            TerrainStrate9 t9 = TerrainStrate9.actuel();
            return y > 285
                || y < -25
                && t9 != null
                && t9.ossuaire.dansFosse(Mth.floor(mc.player.getX()), Mth.floor(mc.player.getZ()));
        }
        if (mc.level.dimension() == Strates.STRATE_11) {
            TerrainStrate11 t11 = TerrainStrate11.actuel();
            return y > 285
                || y < -25
                && t11 != null
                && t11.yanatara.dansBouche(Mth.floor(mc.player.getX()), Mth.floor(mc.player.getZ()));
        }
        if (mc.level.dimension() == Strates.STRATE_12) {
            TerrainStrate12 t12 = TerrainStrate12.actuel();
            return y > 285
                || y < -25
                && t12 != null
                && t12.cuves.faille.dansDescente(Mth.floor(mc.player.getX()), Mth.floor(mc.player.getZ()));
        }
        if (mc.level.dimension() == Strates.STRATE_13) {
            TerrainStrate13 t13 = TerrainStrate13.actuel();
            return y > 285
                || y < -25
                && t13 != null
                && t13.orage.fulgurite().dansDescente(Mth.floor(mc.player.getX()), Mth.floor(mc.player.getZ()));
        }
        // Strate 14 : seulement la bordure du haut.
        if (mc.level.dimension() == Strates.STRATE_14) {
            // Strata 14 has no lower exit, so only the top border counts.
            return y > 285;
        }
        // Any other dimension never captures.
        return false;
    }

    /**
     * This runs at GUI pre-render with the highest priority, so the capture is taken before the
     * HUD layers are drawn on top.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hud(RenderGuiEvent.Pre evenement) {
        Minecraft mc = Minecraft.getInstance();
        if (!enCours) {
            // Hors passage : capture de l'image près d'une bordure.
            if (presDeLaBande(mc)) {
                capturer(mc.getMainRenderTarget());
            } else {
                gelValide = false;
            }
            return;
        }
        float alpha = 1.0F;
        if (fonduMs >= 0) {
            // The fade is linear over 200 ms. For example, 50 ms in gives alpha 0.75, 150 ms gives
            // 0.25, and 200 ms or more ends the passage.
            alpha = 1.0F - (Util.getMillis() - fonduMs) / (float) FONDU_MS;
            if (alpha <= 0.0F) {
                // Fondu terminé.
                enCours = false;
                gelValide = false;
                return;
            }
        }
        if (gelValide) {
            dessiner(evenement.getGuiGraphics().pose().last().pose(),
                evenement.getGuiGraphics().guiWidth(), evenement.getGuiGraphics().guiHeight(), alpha);
        }
    }

    /**
     * Garde la dernière image rendue dans une cible hors-écran.
     */
    private static void capturer(RenderTarget principal) {
        // The target has no depth buffer. It is created on first use and resized when the window
        // size changes, so the copy always matches the main target one to one.
        if (gel == null) {
            gel = new TextureTarget(principal.width, principal.height, false, Minecraft.ON_OSX);
        } else if (gel.width != principal.width || gel.height != principal.height) {
            gel.resize(principal.width, principal.height, Minecraft.ON_OSX);
        }
        // Copie de la couleur de la cible principale (lecture 36008, écriture 36009).
        GlStateManager._glBindFramebuffer(36008, principal.frameBufferId);
        GlStateManager._glBindFramebuffer(36009, gel.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, principal.width, principal.height,
            0, 0, gel.width, gel.height, 16384, 9728);
        // The main target is rebound for writing so the rest of the frame draws into it again.
        principal.bindWrite(false);
        gelValide = true;
    }

    /** Tire l'image figée par-dessus l'écran vanilla, alpha dégressif. */
    private static void dessiner(Matrix4f matrice, float largeurEcran, float hauteurEcran, float alpha) {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // Mélange par alpha constant : la couleur de mélange porte l'alpha du fondu.
        GL14.glBlendColor(0.0F, 0.0F, 0.0F, alpha);
        RenderSystem.blendFuncSeparate(
            32771, 32772, 0, 1);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, gel.getColorTextureId());
        // White shader colour leaves the fade entirely to the blend colour's alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        BufferBuilder tampon = Tesselator.getInstance()
            .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // La texture capturée est retournée en v.
        tampon.addVertex(matrice, 0.0F, hauteurEcran, 0.0F).setUv(0.0F, 0.0F);
        tampon.addVertex(matrice, largeurEcran, hauteurEcran, 0.0F).setUv(1.0F, 0.0F);
        tampon.addVertex(matrice, largeurEcran, 0.0F, 0.0F).setUv(1.0F, 1.0F);
        tampon.addVertex(matrice, 0.0F, 0.0F, 0.0F).setUv(0.0F, 1.0F);
        BufferUploader.drawWithShader(tampon.buildOrThrow());
        // The default blend and depth state is restored so the GUI drawn after this is unaffected.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }
}
