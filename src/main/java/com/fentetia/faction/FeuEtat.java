package com.fentetia.faction;

import com.fentetia.ModMain;
import com.fentetia.entity.FormeFeuEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Logique serveur des Arbres du Feu :
 *  - l'ETAT (plasma / armure / gants / pas / marque / peau solaire) ;
 *  - le TICK qui agit sur les joueurs dans ces etats ;
 *  - la REACTION aux coups (les gants enflamment, la peau chaine, l'armure brule l'attaquant) ;
 *  - le MOTEUR DE CHAINE : un coup qui touche fait gicler l'onde sur l'ennemi le plus
 *    proche — garde anti-recursion.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FeuEtat {
    private FeuEtat() {}

    // ============================================================================
    // SEUILS
    // ============================================================================

    /** Maitrise de Feu requise pour Plasma. */
    public static final int NIVEAU_PLASMA = 75;

    // ============================================================================
    // REQUETES D'ETAT — lues par les techniques (pile, gants) et les poses
    // ============================================================================

    public static boolean plasma(PlayerFaction faction) {
        // A null faction never counts as Plasma. The threshold is inclusive, so feu level 75
        // already qualifies.
        return faction != null && faction.niveau("feu") >= NIVEAU_PLASMA;
    }

    public static boolean armure(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.FEU_ARMURE_JUSQUA));
    }

    public static boolean avatar(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.FEU_AVATAR_JUSQUA));
    }

    public static boolean gants(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.FEU_GANTS_JUSQUA));
    }

    public static boolean peau(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.FEU_PEAU_JUSQUA));
    }

    public static boolean sens(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.FEU_SENS_JUSQUA));
    }

    /**
     * A deadline of 0 or less means the state was never set. Otherwise the state is active only on
     * ticks strictly before the deadline, measured in the player's current level time.
     */
    private static boolean actif(Player joueur, long fin) {
        return fin > 0 && joueur.level().getGameTime() < fin;
    }

    // ============================================================================
    // ETAT TRANSITOIRE (en memoire)
    // ============================================================================

    // Pas : boost d'elevation -> tick serveur.
    private static final Map<UUID, Long> PAS = new HashMap<>();

    /**
     * Marks are keyed by target, so each target holds one mark. A new mark replaces the earlier
     * caster and deadline.
     */
    private record Marque(UUID lanceur, long fin) {}
    private static final Map<UUID, Marque> MARQUES = new HashMap<>();

    // Deadline de la carapace par cible -> le coup qu'elle renvoie.
    private static final Map<UUID, Long> CARAPACES = new HashMap<>();

    // Feux poses (Flamme) a eteindre plus tard.
    private record FeuPose(ResourceKey<Level> dimension, BlockPos pos) {}
    /**
     * Keyed by dimension and position, so re-placing a fire on the same block only moves its
     * deadline.
     */
    private static final Map<FeuPose, Long> FEUX = new HashMap<>();

    /** Garde anti-recursion de la chaine de plasma. */
    private static final ThreadLocal<Boolean> CHAINE = ThreadLocal.withInitial(() -> false);

    // ============================================================================
    // POSES — enregistrent l'etat
    // ============================================================================

    public static void pas(ServerPlayer joueur, long fin) {
        PAS.put(joueur.getUUID(), fin);
    }

    public static void marque(ServerPlayer lanceur, LivingEntity cible, long fin) {
        MARQUES.put(cible.getUUID(), new Marque(lanceur.getUUID(), fin));
    }

    public static void carapace(LivingEntity cible, long fin) {
        CARAPACES.put(cible.getUUID(), fin);
        // The fire resistance always lasts 400 ticks, whatever deadline is passed as fin.
        cible.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 400, 0, false, true, true));
    }

    public static void eteindrePlusTard(ServerLevel niveau, BlockPos pos, int delai) {
        // The position is copied with immutable() so that a mutable BlockPos changed later cannot
        // alter the map key.
        FEUX.put(new FeuPose(niveau.dimension(), pos.immutable()), niveau.getGameTime() + delai);
    }

    // ============================================================================
    // CHAINE — le coup perce et rebondit
    // ============================================================================

    /** Si {@code joueur} possede Plasma, gicle l'onde sur l'ennemi le plus
     *  proche de {@code depuis}. */
    public static void chainePlasma(ServerLevel niveau, ServerPlayer joueur, LivingEntity depuis) {
        if (joueur == null || !plasma(joueur.getData(ModAttachments.PLAYER_FACTION))) return;
        gicler(niveau, joueur, depuis);
    }

    /** Gicle l'onde sur l'ennemi le plus proche de {@code depuis}, sans condition de Plasma. */
    private static void gicler(ServerLevel niveau, ServerPlayer joueur, LivingEntity depuis) {
        if (CHAINE.get()) return;                    // pas de recursion
        LivingEntity autre = null;
        // Compares squared distances: a range of 6 blocks gives 36. The inflated box is a cube, so
        // its corners beyond 6 are dropped here. Exactly 6 is excluded, and on a tie the first
        // candidate is kept.
        double mieux = 6.0 * 6.0;                     // portee de l'onde
        for (LivingEntity candidat : niveau.getEntitiesOfClass(LivingEntity.class,
                depuis.getBoundingBox().inflate(6.0),
                e -> e.isAlive() && e != depuis && e != joueur)) {
            double d = candidat.distanceToSqr(depuis);
            if (d < mieux) { mieux = d; autre = candidat; }
        }
        if (autre == null) return;
        // The flag is cleared in finally, so an exception cannot leave chaining disabled for this
        // thread.
        CHAINE.set(true);
        try {
            VolcanCoup.frapper(niveau, joueur, autre, 4.0F, 30, null);   // l'onde est plus faible
            FormeFeuEntity.arc(niveau, centre(depuis), centre(autre));
        } finally {
            CHAINE.set(false);
        }
    }

    private static Vec3 centre(LivingEntity e) {
        // Aims at 0.55 of the entity's height above its feet; for a 1.8-tall player that is about
        // 0.99.
        return e.position().add(0, e.getBbHeight() * 0.55, 0);
    }

    // ============================================================================
    // TICK DES JOUEURS EN ETAT
    // ============================================================================

    @SubscribeEvent
    public static void tickJoueur(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) return;
        ServerLevel niveau = joueur.serverLevel();
        long maintenant = niveau.getGameTime();

        // --- PAS : monter les marches ---------------------------------------
        AttributeInstance marche = joueur.getAttribute(Attributes.STEP_HEIGHT);
        // A missing entry defaults to 0, which is treated as inactive.
        if (PAS.getOrDefault(joueur.getUUID(), 0L) > maintenant) {
            // The hasModifier check stops the same id being added twice, which the attribute
            // rejects.
            if (marche != null && !marche.hasModifier(PAS_ID))
                marche.addTransientModifier(new AttributeModifier(PAS_ID, 0.4,
                    AttributeModifier.Operation.ADD_VALUE));
            // These 40-tick effects are renewed every tick, so they fade about 2 seconds after the
            // state ends.
            joueur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, true));
            joueur.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false, true));
            // Trace de brulure au sol.
            boolean bouge = joueur.getDeltaMovement().horizontalDistanceSqr() > 0.002;
            // The speed check needs a squared horizontal speed above 0.002, roughly 0.045 blocks
            // per tick. The even-tick check halves the particle rate.
            if (bouge && joueur.onGround() && joueur.tickCount % 2 == 0) {
                niveau.sendParticles(ParticleTypes.SMALL_FLAME,
                    joueur.getX(), joueur.getY() + 0.05, joueur.getZ(), 2, 0.18, 0.02, 0.18, 0.005);
                niveau.sendParticles(ParticleTypes.WHITE_ASH,
                    joueur.getX(), joueur.getY() + 0.2, joueur.getZ(), 3, 0.25, 0.1, 0.25, 0.01);
            }
        } else if (marche != null && marche.hasModifier(PAS_ID)) {
            // Removing the modifier by the same id undoes the step boost once the deadline passes.
            marche.removeModifier(PAS_ID);
        }

        // --- AVATAR : foudroyé passif + Grande Salutation --------------------
        AttributeInstance vitesse = joueur.getAttribute(Attributes.MOVEMENT_SPEED);
        if (avatar(joueur)) {
            // ADD_MULTIPLIED_TOTAL with 0.15 multiplies the final speed by 1.15.
            if (vitesse != null && !vitesse.hasModifier(VITESSE_ID))
                vitesse.addTransientModifier(new AttributeModifier(VITESSE_ID, 0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Foudroyé passif : tous les 8 ticks en mouvement, ce qui est devant le joueur brule + arc.
            if (joueur.tickCount % 8 == 0 && joueur.getDeltaMovement().horizontalDistanceSqr() > 0.01)
                foudroieDevant(joueur, 6.0F, false);
            // Grande Salutation = coup porte : proc la foudre.
            if (joueur.swinging && joueur.swingTime == 1)
                foudroieDevant(joueur, 14.0F, true);
        } else if (vitesse != null && vitesse.hasModifier(VITESSE_ID)) {
            vitesse.removeModifier(VITESSE_ID);
        }

        // --- ARMURE / PEAU SOLAIRE : carapace de flammes --------------------
        // Tant que l'une des deux est active : feu tenu a distance.
        if (armure(joueur) || peau(joueur)) {
            joueur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, true));
            joueur.clearFire();     // la carapace eteint les flammes sur le joueur
        }

        // --- MARQUES SALAMECHE : saignement de brulure ----------------------
        if (joueur.tickCount % 20 == 0 && !MARQUES.isEmpty()) {
            Iterator<Map.Entry<UUID, Marque>> it = MARQUES.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Marque> e = it.next();
                // The comparison is strict, so a mark still fires on its own deadline tick.
                if (e.getValue().fin < maintenant) { it.remove(); continue; }
                if (!e.getValue().lanceur.equals(joueur.getUUID())) continue;
                if (!(niveau.getEntity(e.getKey()) instanceof LivingEntity cible) || !cible.isAlive()) continue;
                VolcanCoup.frapper(niveau, joueur, cible, 3.0F, 40, null);
                niveau.sendParticles(ParticleTypes.FLAME, cible.getX(),
                    cible.getY() + cible.getBbHeight() * 0.6, cible.getZ(), 10, 0.25, 0.35, 0.25, 0.02);
                TetrasomieProgressionHelper.grantElementXp(joueur, 8, "feu");
            }
        }
    }

    /** Le foudroyé : frappe et arque sur les cibles juste devant le joueur.
     *  {@code salutation} = coup porte ; si rien n'est touche, un arc
     *  decoratif part vers le sol. */
    private static void foudroieDevant(ServerPlayer joueur, float degats, boolean salutation) {
        ServerLevel niveau = joueur.serverLevel();
        // Turns yaw into Minecraft's forward vector (-sin, cos). A yaw of 0 faces +Z and a yaw of
        // 90 faces -X.
        float rad = joueur.getYRot() * Mth.DEG_TO_RAD;
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        Vec3 poitrine = joueur.position().add(fx * 0.3, 1.2, fz * 0.3);
        // La zone devant le joueur.
        AABB zone = joueur.getBoundingBox()
            .move(fx * 2.0, 0, fz * 2.0).inflate(1.4);
        int touches = 0;
        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class, zone,
                e -> e.isAlive() && e != joueur)) {
            VolcanCoup.frapper(niveau, joueur, cible, degats, 40,
                new Vec3(fx * 0.3, 0.1, fz * 0.3));
            FormeFeuEntity.arc(niveau, poitrine, centre(cible));
            // Every target hit may chain. chainePlasma checks Plasma itself.
            chainePlasma(niveau, joueur, cible);
            TetrasomieProgressionHelper.grantElementXp(joueur, 12, "feu");
            touches++;
        }
        if (touches == 0 && salutation) {
            // Arc decoratif qui bifurque vers le sol : meme la main dans le vide ecrit.
            Vec3 sol = joueur.position().add(fx * 2.6, 0.05, fz * 2.6);
            FormeFeuEntity.arc(niveau, poitrine, sol);
        }
    }

    // ============================================================================
    // REACTION AUX COUPS (serveur)
    // ============================================================================

    @SubscribeEvent
    public static void coup(LivingDamageEvent.Pre evenement) {
        DamageSource source = evenement.getSource();
        // Only positive damage from a player counts, and only if the damage type carries the
        // player-attack tag.
        if (!(source.getEntity() instanceof ServerPlayer joueur)) return;
        if (evenement.getNewDamage() <= 0) return;
        // Seules les attaques de joueur comptent.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) return;
        LivingEntity cible = evenement.getEntity();

        // Gants : la frappe enflamme et repousse.
        if (gants(joueur)) {
            evenement.setNewDamage(evenement.getNewDamage() + 4.0F);
            // Sets the fire to 100 ticks (5 s) instead of adding to it.
            cible.setRemainingFireTicks(100);
            // knockback pushes away from the given direction. Negating the look vector therefore
            // sends the target along the player's gaze.
            cible.knockback(0.6F, -joueur.getLookAngle().x, -joueur.getLookAngle().z);
            joueur.serverLevel().sendParticles(ParticleTypes.FLAME,
                cible.getX(), cible.getY() + cible.getBbHeight() * 0.6, cible.getZ(),
                14, 0.2, 0.25, 0.2, 0.05);
            TetrasomieProgressionHelper.grantElementXp(joueur, 8, "feu");
        }
        // Peau Solaire ou Plasma : l'onde tente de gicler sur le voisin.
        if (peau(joueur) || plasma(joueur.getData(ModAttachments.PLAYER_FACTION))) {
            gicler(joueur.serverLevel(), joueur, cible);
        }
    }

    @SubscribeEvent
    public static void encaisse(LivingIncomingDamageEvent evenement) {
        // Runs for every living entity, not only players. The client side is ignored.
        LivingEntity cible = evenement.getEntity();
        Level monde = cible.level();
        if (!(monde instanceof ServerLevel niveau)) return;
        long maintenant = niveau.getGameTime();

        // Armure : quiconque cogne est brule vif.
        if (cible instanceof ServerPlayer joueur && armure(joueur) && evenement.getAmount() > 0
                && evenement.getSource().getEntity() instanceof LivingEntity attaquant) {
            // Sets the attacker on fire for 60 ticks (3 s).
            attaquant.setRemainingFireTicks(60);
            niveau.sendParticles(ParticleTypes.FLAME, attaquant.getX(),
                attaquant.getY() + attaquant.getBbHeight() * 0.5, attaquant.getZ(),
                10, 0.2, 0.3, 0.2, 0.03);
        }
        // Carapace : la riposte.
        Long fin = CARAPACES.get(cible.getUUID());
        if (fin != null) {
            // An expired carapace is removed only when the next hit arrives, and that hit gets no
            // riposte.
            if (fin <= maintenant) { CARAPACES.remove(cible.getUUID()); return; }
            // Self-inflicted damage never triggers the riposte.
            if (evenement.getSource().getEntity() instanceof LivingEntity attaquant && attaquant != cible) {
                VolcanCoup.frapper(niveau, null, attaquant, 6.0F, 40, null);
                FormeFeuEntity.arc(niveau, centre(cible), centre(attaquant));
            }
        }
    }

    // ============================================================================
    // FEUX POSES (Flamme)
    // ============================================================================

    @SubscribeEvent
    public static void feux(LevelTickEvent.Post evenement) {
        // Each level only handles its own dimension's entries and leaves the others for that
        // level's tick.
        if (!(evenement.getLevel() instanceof ServerLevel niveau) || FEUX.isEmpty()) return;
        long maintenant = niveau.getGameTime();
        ResourceKey<Level> dimension = niveau.dimension();
        FEUX.entrySet().removeIf(entree -> {
            if (!entree.getKey().dimension().equals(dimension)) return false;
            if (entree.getValue() > maintenant) return false;
            BlockPos pos = entree.getKey().pos();
            // On n'eteint que s'il y a encore du feu a cette position.
            if (niveau.getBlockState(pos).is(Blocks.FIRE)) niveau.removeBlock(pos, false);
            return true;
        });
    }

    // ============================================================================
    // IDENTIFIANTS D'ATTRIBUT
    // ============================================================================

    private static final ResourceLocation PAS_ID = ModMain.id("feu_pas");
    private static final ResourceLocation VITESSE_ID = ModMain.id("feu_vitesse");
}
