package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Les bruits de la S12, entendus par les Ricanacides : le mod appelle {@link #emettre} à chaque
 * bruit produit (pas, saut, chute, coup, tir, casse, pose, repas, impact, explosion, leurre).
 *
 * <ul>
 *   <li><b>Atténuation</b> ({@link #attenuation}) : les blocs traversés réduisent la portée ;
 *       un bloc amortissant les vibrations coupe le son.</li>
 *   <li><b>Feutre</b> ({@link #feutre}) : l'effet pas feutrés réduit certains bruits du joueur.</li>
 *   <li><b>Plafond de portée</b> : tout bruit ≤ {@link #PORTEE_MAX}.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fentetia")
public final class Bruits {

    private Bruits() {}

    // --- l'arithmétique du bruit (blocs) ----------------------------------
    public static final float COURSE = 16, MARCHE = 8, NAGE = 6, SAUT = 6, CHUTE = 10;
    public static final float FRAPPE = 14, CRI = 12, CASSE = 10, POSE = 8, TIR = 10, IMPACT = 12;
    public static final float EXPLOSION = 32, REPAS = 4, LEURRE = 20;

    public static final double MUR = 3, EAU = 0.75, FEUTRE = 0.4;
    /** Échantillonnage des pas tous les {@code SONDE} ticks. */
    public static final int SONDE = 5;
    /** Le leurre : {@code LEURRE_PULSES} pulses espacés de {@code LEURRE_ECART} ticks. */
    public static final int LEURRE_PULSES = 4, LEURRE_ECART = 35;
    public static final double PORTEE_MAX = 40;

    /** Compteurs de diagnostic. */
    public static int emis, entendus;

    /** La nature du dernier bruit émis. */
    @Nullable
    public static String derniere;

    /** Les joueurs en créatif ou spectateur ne produisent pas de bruit. */
    public static boolean compte(@Nullable Entity emetteur) {
        // Non-player emitters always count, including a null emitter.
        return !(emetteur instanceof Player p) || (!p.isCreative() && !p.isSpectator());
    }

    public static double feutre(Entity e) {
        return e instanceof Player p && p.hasEffect(EffetsS12.PAS_FEUTRES) ? FEUTRE : 1.0;
    }

    /**
     * Le bruit d'un déplacement selon la vitesse horizontale {@code dh} : nul presque à l'arrêt
     * ou accroupi, nage dans un liquide, nul en l'air, sinon marche, ou course si l'on sprinte
     * assez vite ; le tout feutré.
     */
    public static float deplacement(Player e, double dh) {
        // dh is measured over SONDE = 5 ticks. So 0.3 blocks is 1.2 blocks/s, and the 0.6 sprint
        // threshold is 2.4 blocks/s.
        if (!compte(e) || dh < 0.3 || e.isShiftKeyDown() || e.isSteppingCarefully()
                || e.isCrouching()) return 0;
        double f = feutre(e);
        // Liquid is checked before the ground test, so swimming makes noise even when not on the
        // ground.
        if (e.isInWater() || e.isInLiquid()) return (float) (NAGE * f);
        if (!e.onGround() && !e.isPassenger()) return 0; // en vol / en chute : un autre bruit
        // Example: walking under the quiet-steps effect gives 8 × 0.4 = 3.2 blocks.
        return (float) ((e.isSprinting() && dh > 0.6 ? COURSE : MARCHE) * f);
    }

    /* --- l'émission ---------------------------------------------------- */

    /**
     * Émet un bruit au point {@code p}. Chaque Ricanacide dont la marge (portée − atténuation −
     * distance) reste positive l'entend. L'émetteur n'entend pas son propre bruit. Renvoie le
     * nombre de Ricanacides qui l'ont entendu.
     */
    public static int emettre(Level level, Vec3 p, double bloc, @Nullable Entity emetteur, String nature) {
        if (!(level instanceof ServerLevel l) || bloc <= 0 || !compte(emetteur) || !Strates.estS12(l)) return 0;
        emis++;
        derniere = nature;
        // Example: an explosion (32) stays under the cap; a fall never exceeds 10 + 8 = 18.
        bloc = Math.min(bloc, PORTEE_MAX);
        int n = 0;
        // The box is a cube around p; the distance test below cuts it down to a sphere.
        for (Ricanacide r : l.getEntitiesOfClass(Ricanacide.class, new AABB(p, p).inflate(bloc))) {
            if (!r.isAlive() || r == emetteur) continue;
            Vec3 oeil = r.getEyePosition();
            double d = oeil.distanceTo(p);
            if (d > bloc) continue;
            // Example: range 16, two walls (2 × 3 = 6), eye 9 blocks away leaves 1, which is
            // heard. A margin of exactly 0 is heard too. An infinite attenuation always makes the
            // margin negative.
            double reste = bloc - attenuation(l, p, oeil) - d;
            if (reste >= 0) { r.entendre(p, reste, nature); n++; }
        }
        entendus += n;
        return n;
    }

    /**
     * Les blocs de son perdus entre {@code a} et {@code b} : bloc amortissant
     * ({@code dampens_vibrations}) ou non chargé = +∞, solide = {@link #MUR}, liquide =
     * {@link #EAU}. Les blocs des deux extrémités ne comptent pas.
     */
    public static double attenuation(Level level, Vec3 a, Vec3 b) {
        // Four samples per block of distance. The loop skips i = 0 and i = pas, so neither
        // endpoint is sampled.
        int pas = Math.max(1, Mth.ceil(a.distanceTo(b) * 4));
        double perdu = 0;
        BlockPos dep = BlockPos.containing(a), fin = BlockPos.containing(b), dernier = null;
        for (int i = 1; i < pas; i++) {
            BlockPos q = BlockPos.containing(a.lerp(b, i / (double) pas));
            // Consecutive samples in the same block count that block once.
            if (q.equals(dernier) || q.equals(dep) || q.equals(fin)) continue;
            dernier = q;
            // An unloaded block is never read; it blocks the sound completely.
            if (!level.isLoaded(q)) return Double.POSITIVE_INFINITY;
            BlockState s = level.getBlockState(q);
            if (s.is(BlockTags.DAMPENS_VIBRATIONS)) return Double.POSITIVE_INFINITY;
            // A full solid block costs MUR even if it holds fluid. A partial block with no fluid
            // costs nothing.
            if (s.isCollisionShapeFullBlock(level, q)) perdu += MUR;
            else if (!s.getFluidState().isEmpty()) perdu += EAU;
        }
        return perdu;
    }

    // --- pas et leurre ----------------------------------------------------
    private static final Map<UUID, Vec3> PAS = new HashMap<>();

    /**
     * Shared by all dimensions; each tick only handles the echoes of its own dimension.
     */
    private static final List<Echo> ECHOS = new ArrayList<>();

    private static final class Echo {
        final ResourceKey<Level> dim;
        final Vec3 p;
        int attente, reste;

        Echo(ResourceKey<Level> dim, Vec3 p) {
            this.dim = dim;
            this.p = p;
            // With no wait, the first pulse sounds on the next tick of its dimension.
            this.attente = 0;
            this.reste = LEURRE_PULSES;
        }
    }

    /** Programme les pulses du leurre arrivé à {@code p}. */
    public static void leurre(ServerLevel level, Vec3 p) {
        ECHOS.add(new Echo(level.dimension(), p));
    }

    /** Les pulses de leurre en attente. */
    public static int echosEnCours() {
        return ECHOS.size();
    }

    public static void echos(ServerLevel level) {
        var it = ECHOS.iterator();
        while (it.hasNext()) {
            Echo e = it.next();
            if (e.dim != level.dimension()) continue;
            // Post-decrement: the pulse sounds on the tick where the wait was already 0.
            if (e.attente-- > 0) continue;
            // Le pulse ne sonne que si sa position est chargée ; la salve est reprogrammée
            // dans tous les cas.
            if (level.isLoaded(BlockPos.containing(e.p))) {
                level.playSound(null, e.p.x, e.p.y, e.p.z, FauneS12.RICA_LEURRE.get(),
                        SoundSource.NEUTRAL, 2.0F, 0.9F + level.random.nextFloat() * 0.25F);
                emettre(level, e.p, LEURRE, null, "leurre");
            }
            // 34 plus the post-decrement gives exactly LEURRE_ECART = 35 ticks between pulses.
            // Four pulses therefore span 3 × 35 = 105 ticks.
            e.attente = LEURRE_ECART - 1;
            if (--e.reste <= 0) it.remove();
        }
    }

    /* --- les sources ------------------------------------------------------ */

    @SubscribeEvent
    public static void tic(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel l && Strates.estS12(l)) echos(l);
    }

    /** Les pas : la distance horizontale entre deux échantillons fixe le bruit. */
    @SubscribeEvent
    public static void pas(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        if (p.level().isClientSide || p.tickCount % SONDE != 0) return;
        if (!Strates.estS12(p.level()) || !compte(p)) {
            // Dropping the sample means that on return, the next sample only seeds the position,
            // so no jump is heard.
            PAS.remove(p.getUUID());
            return;
        }
        Vec3 ici = p.position();
        // put returns the previous sample; the first sample only seeds the map.
        Vec3 avant = PAS.put(p.getUUID(), ici);
        if (avant == null) return;
        double dh = Math.hypot(ici.x - avant.x, ici.z - avant.z);
        // Un bond trop grand (téléportation) ne fait pas de bruit de pas.
        float b = dh > COURSE ? 0 : deplacement(p, dh);
        if (b > 0) emettre(p.level(), ici.add(0, 0.2, 0), b, p, "pas");
    }

    @SubscribeEvent
    public static void saut(LivingEvent.LivingJumpEvent event) {
        // A sneaking jump is silent. The creative and spectator filter is left to emettre.
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide || p.isShiftKeyDown()) return;
        emettre(p.level(), p.position(), SAUT * feutre(p), p, "saut");
    }

    @SubscribeEvent
    public static void chute(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide) return;
        // Falls of 1.5 blocks or less are silent. Example: a 4-block fall gives 10 + 4 = 14, or
        // 5.6 when quiet-stepping.
        if (event.getDistance() > 1.5F)
            emettre(p.level(), p.position(), (CHUTE + Math.min(8, event.getDistance())) * feutre(p), p, "chute");
    }

    @SubscribeEvent
    public static void frappe(AttackEntityEvent event) {
        Player p = event.getEntity();
        if (!p.level().isClientSide) emettre(p.level(), p.position(), FRAPPE, p, "frappe");
    }

    @SubscribeEvent
    public static void mal(LivingDamageEvent.Post event) {
        // The negated comparison also rejects a NaN amount. Only damage traced to an entity makes
        // the player cry out.
        if (!(event.getEntity() instanceof Player p) || p.level().isClientSide || !(event.getNewDamage() > 0)) return;
        if (event.getSource().getEntity() != null || event.getSource().getDirectEntity() != null)
            emettre(p.level(), p.position(), CRI, p, "cri");
    }

    @SubscribeEvent
    public static void casse(BlockEvent.BreakEvent event) {
        Player p = event.getPlayer();
        if (p != null && !p.level().isClientSide)
            emettre(p.level(), Vec3.atCenterOf(event.getPos()), CASSE, p, "casse");
    }

    @SubscribeEvent
    public static void pose(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof Player p && !p.level().isClientSide)
            emettre(p.level(), Vec3.atCenterOf(event.getPos()), POSE, p, "pose");
    }

    @SubscribeEvent
    public static void tir(ArrowLooseEvent event) {
        Player p = event.getEntity();
        if (!p.level().isClientSide) emettre(p.level(), p.position(), TIR, p, "tir");
    }

    @SubscribeEvent
    public static void repas(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof Player p && !p.level().isClientSide)
            emettre(p.level(), p.position(), REPAS * feutre(p), p, "repas");
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        Entity proj = event.getProjectile();
        if (proj.level().isClientSide) return;
        // Le crachat d'acide et le leurre ne font pas de bruit d'impact.
        if (proj instanceof CrachatAcide || proj instanceof LeurreRicanant) return;
        // A miss has no hit point, so it makes no sound.
        if (event.getRayTraceResult().getType() == HitResult.Type.MISS) return;
        emettre(proj.level(), event.getRayTraceResult().getLocation(), IMPACT, null, "impact");
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!event.getLevel().isClientSide())
            emettre(event.getLevel(), event.getExplosion().center(), EXPLOSION, null, "explosion");
    }
}
