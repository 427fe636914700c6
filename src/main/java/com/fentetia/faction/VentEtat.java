package com.fentetia.faction;

import com.fentetia.ModMain;
import com.fentetia.entity.CorpsMeditationEntity;
import com.fentetia.item.BatonPlaneurItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * État et mouvement de la faction Air : vol libre, projection, spirale,
 * course, bulle, plongeon et onde. Les échéances tiennent dans les
 * Attachments du joueur, les suivis en cours dans quelques registres en
 * mémoire.
 */
@EventBusSubscriber(modid = "fentetia")
public final class VentEtat {

    private VentEtat() {
    }

    private static final ResourceLocation COURSE_VITESSE =
            ModMain.id("vent_course_vitesse");
    private static final ResourceLocation COURSE_PAS =
            ModMain.id("vent_course_pas");

    /** Vitesse de vol pendant le vol libre, puis vitesse normale rétablie à la fin. */
    private static final float VITESSE_VOL = 0.07f;
    private static final float VITESSE_VOL_NORMALE = 0.05f;

    private record Projection(long fin, double force) {
    }

    private static final Map<Integer, Projection> PROJETES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SANS_CHUTE = new ConcurrentHashMap<>();
    private static final Map<UUID, Vec3> DERNIERE_PLACE = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> PARCOURS = new ConcurrentHashMap<>();

    // ===================================================================
    //  Interrogation
    // ===================================================================

    public static boolean detachement(Player joueur) {
        PlayerFaction etat = joueur.getData(ModAttachments.PLAYER_FACTION);
        return etat != null && etat.niveau("air") >= VentCatalogue.NIVEAU_DETACHEMENT;
    }

    public static boolean spirale(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_SPIRALE_JUSQUA));
    }

    public static boolean course(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_COURSE_JUSQUA));
    }

    public static boolean paumes(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_PAUMES_JUSQUA));
    }

    public static boolean bulle(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_BULLE_JUSQUA));
    }

    public static boolean ecoute(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_ECOUTE_JUSQUA));
    }

    public static boolean vol(Player joueur) {
        return actif(joueur, joueur.getData(ModAttachments.VENT_VOL_JUSQUA));
    }

    /**
     * A stored end of 0 means the effect was never started or was ended. The end tick is
     * exclusive: with fin = 1000, the effect is active up to game tick 999.
     */
    private static boolean actif(Player joueur, long fin) {
        return fin > 0 && joueur.level().getGameTime() < fin;
    }

    // ===================================================================
    //  Gestes partagés
    // ===================================================================

    /**
     * Pousse une entité (élan ajouté au quart de son mouvement actuel) ; au-delà
     * d'un élan horizontal de 0.9, elle est marquée comme projetée.
     */
    public static void pousser(Entity cible, Vec3 elan) {
        // Keeps a quarter of the current motion and then adds the push. For example, motion (0.4,
        // 0, 0) and push (1.1, 0.35, 0) give (1.2, 0.35, 0). hurtMarked makes the server send the
        // new velocity to the client.
        cible.setDeltaMovement(cible.getDeltaMovement().scale(0.25).add(elan));
        cible.hurtMarked = true;
        // Only the horizontal part counts, so vertical lift never marks a target as projected. The
        // pushes of 1.1 from encaisse and 2.2 from coup are both above 0.9.
        double force = elan.horizontalDistance();
        if (cible instanceof LivingEntity vivant && force > 0.9) {
            projete(vivant, force);
        }
    }

    /** Marque une entité comme projetée : un choc contre un mur dans les 25 ticks inflige des dégâts. */
    public static void projete(LivingEntity vivant, double force) {
        // The key is the runtime entity id. Marking an entity again replaces its force and
        // restarts the 25-tick window.
        PROJETES.put(vivant.getId(), new Projection(vivant.level().getGameTime() + 25, force));
    }

    /** Protège un joueur des dégâts de chute pendant le nombre de ticks donné. */
    public static void sansChute(Player joueur, int ticks) {
        // This overwrites any earlier end, so a shorter call can cut a longer protection short.
        // The check in chute treats the end tick as still protected.
        SANS_CHUTE.put(joueur.getUUID(), joueur.level().getGameTime() + ticks);
    }

    // ===================================================================
    //  Sort : Vol libre
    // ===================================================================

    public static void commencerVol(ServerPlayer joueur, long fin) {
        // The end is stored first, because the tick resync reads it to call this method again with
        // the same end.
        joueur.setData(ModAttachments.VENT_VOL_JUSQUA, fin);
        Abilities capacites = joueur.getAbilities();
        capacites.mayfly = true;
        capacites.flying = true;
        capacites.setFlyingSpeed(VITESSE_VOL);
        joueur.onUpdateAbilities();
    }

    public static void finirVol(ServerPlayer joueur) {
        joueur.setData(ModAttachments.VENT_VOL_JUSQUA, 0L);
        Abilities capacites = joueur.getAbilities();
        // Creative and spectator players keep the ability to fly. The flying speed below is reset
        // for every mode.
        if (!joueur.isCreative() && !joueur.isSpectator()) {
            capacites.mayfly = false;
            capacites.flying = false;
        }
        capacites.setFlyingSpeed(VITESSE_VOL_NORMALE);
        joueur.onUpdateAbilities();
        // Une chute avec une légère traîne, pas une chute libre bête.
        joueur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 160, 0, false, true, true));
        // This protection lasts 200 ticks, longer than the 160 ticks of slow falling, so the
        // landing after the effect ends is also covered.
        sansChute(joueur, 200);
    }

    // ===================================================================
    //  Sort : Projection — le corps reste, l'esprit part sur le vent
    // ===================================================================

    public static boolean enProjection(ServerPlayer joueur) {
        // An empty tag means no projection. The presence of the "fin" key alone marks one in
        // progress.
        return joueur.getData(ModAttachments.VENT_PROJECTION).contains("fin");
    }

    /**
     * Commence la projection : un CorpsMeditationEntity prend la place du
     * joueur, qui passe en spectateur ; de quoi le ramener est gardé dans
     * l'attachement de projection.
     */
    public static boolean commencerProjection(ServerPlayer joueur, long fin) {
        // Creative and spectator players are refused, so the stored mode is never spectator.
        // Restoring it can therefore never leave the player stuck as a spectator.
        if (joueur.isSpectator() || joueur.isCreative() || enProjection(joueur)) {
            return false;
        }
        var niveau = joueur.serverLevel();
        CorpsMeditationEntity corps = CorpsMeditationEntity.asseoir(niveau, joueur);
        if (corps == null) {
            return false;
        }

        var etat = new net.minecraft.nbt.CompoundTag();
        etat.putLong("fin", fin);
        // This is read back with GameType.byName, and an unknown name falls back to survival.
        etat.putString("mode", joueur.gameMode.getGameModeForPlayer().getName());
        etat.putDouble("x", joueur.getX());
        etat.putDouble("y", joueur.getY());
        etat.putDouble("z", joueur.getZ());
        etat.putFloat("yaw", joueur.getYRot());
        etat.putFloat("pitch", joueur.getXRot());
        etat.putString("monde", niveau.dimension().location().toString());
        etat.putUUID("corps", corps.getUUID());
        // Stored before the switch to spectator, so the attachment always holds the mode the
        // player is returned to.
        joueur.setData(ModAttachments.VENT_PROJECTION, etat);

        joueur.setGameMode(GameType.SPECTATOR);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        return true;
    }

    /** Ramène le joueur à son départ : monde, place, regard, mode de jeu ; retire le corps. */
    public static void finirProjection(ServerPlayer joueur) {
        retour(joueur, true);
    }

    private static void retour(ServerPlayer joueur, boolean voyager) {
        var etat = joueur.getData(ModAttachments.VENT_PROJECTION);
        if (!etat.contains("fin")) {
            return;
        }
        // Cleared before anything else, so a second call (tick, logout, login) finds no "fin" and
        // does nothing.
        joueur.setData(ModAttachments.VENT_PROJECTION, new net.minecraft.nbt.CompoundTag());

        ResourceKey<net.minecraft.world.level.Level> cle = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(etat.getString("monde")));
        ServerLevel monde = joueur.server.getLevel(cle);
        // If the stored dimension no longer exists, the current level is used, both for the return
        // and for finding the body.
        if (monde == null) {
            monde = joueur.serverLevel();
        }
        double x = etat.getDouble("x");
        double y = etat.getDouble("y");
        double z = etat.getDouble("z");
        // With voyager false (logout), the player is moved only inside the same level and is never
        // sent to another dimension.
        if (voyager) {
            joueur.teleportTo(monde, x, y, z, etat.getFloat("yaw"), etat.getFloat("pitch"));
        } else if (monde == joueur.serverLevel()) {
            joueur.moveTo(x, y, z, etat.getFloat("yaw"), etat.getFloat("pitch"));
        } // sinon, sans voyage vers un autre monde, le joueur reste où il est
        joueur.setGameMode(GameType.byName(etat.getString("mode"), GameType.SURVIVAL));
        if (etat.hasUUID("corps")) {
            Entity corps = monde.getEntity(etat.getUUID("corps"));
            if (corps != null) {
                corps.discard();
            }
        }
        monde.sendParticles(ParticleTypes.GUST, x, y + 1.0, z, 1, 0.0, 0.0, 0.0, 0.0);
        monde.playSound(null, x, y, z, SoundEvents.BREEZE_INHALE, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    // ===================================================================
    //  Tick joueur : projection, vol, spirale, course, bulle, planeur
    // ===================================================================

    @SubscribeEvent
    public static void tic(PlayerTickEvent.Post evenement) {
        // Runs only on the server. Every timer below compares against server game time.
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        var niveau = joueur.serverLevel();
        long maintenant = niveau.getGameTime();

        // La projection prend fin à son échéance.
        if (enProjection(joueur)
                && maintenant >= joueur.getData(ModAttachments.VENT_PROJECTION).getLong("fin")) {
            finirProjection(joueur);
        }

        // Vol libre : fin à l'échéance, sinon rétabli si les capacités de vol
        // ont été perdues entre-temps.
        long finVol = joueur.getData(ModAttachments.VENT_VOL_JUSQUA);
        // If mayfly was cleared while the flight is still running, the abilities are applied again
        // with the same end.
        if (finVol > 0) {
            if (maintenant >= finVol) {
                finirVol(joueur);
            } else if (!joueur.getAbilities().mayfly) {
                commencerVol(joueur, finVol); // resynchronisation
            }
        }

        if (spirale(joueur)) {
            devier(niveau, joueur);
        }

        // Course : vitesse et hauteur de pas accrues tant qu'elle dure.
        AttributeInstance vitesse = joueur.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance pas = joueur.getAttribute(Attributes.STEP_HEIGHT);
        // Each modifier is added once, checked by its id. Transient modifiers are not saved, so
        // they do not outlive the session. A multiplier of 0.90 on the total gives 1.9 times the
        // speed, and +0.6 on the default step height of 0.6 gives 1.2 blocks.
        if (course(joueur)) {
            if (vitesse != null && !vitesse.hasModifier(COURSE_VITESSE)) {
                vitesse.addTransientModifier(new AttributeModifier(
                        COURSE_VITESSE, 0.90, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (pas != null && !pas.hasModifier(COURSE_PAS)) {
                pas.addTransientModifier(new AttributeModifier(
                        COURSE_PAS, 0.6, AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            if (vitesse != null && vitesse.hasModifier(COURSE_VITESSE)) {
                vitesse.removeModifier(COURSE_VITESSE);
            }
            if (pas != null && pas.hasModifier(COURSE_PAS)) {
                pas.removeModifier(COURSE_PAS);
            }
        }

        // Bulle d'air : réserve d'air toujours pleine, grâce du dauphin
        // renouvelée chaque seconde.
        if (bulle(joueur)) {
            joueur.setAirSupply(joueur.getMaxAirSupply());
            // Every 20 ticks a 40-tick effect is given, so it is renewed before it runs out.
            if (joueur.tickCount % 20 == 0) {
                joueur.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 40, 0, false, false, true));
            }
        }

        // Maître de l'air, planeur ouvert : le vol plané se déclenche seul
        // dès que la chute dépasse 1.2 bloc.
        if (BatonPlaneurItem.planeurOuvert(joueur)
                && BatonPlaneurItem.maitreDeLAir(joueur)
                && !joueur.onGround()
                && !joueur.isFallFlying()
                && !joueur.isInWater()
                && !joueur.isPassenger()
                && joueur.fallDistance > 1.2f
                && !joueur.getAbilities().flying) {
            // The flying check keeps creative or free flight from being turned into gliding.
            joueur.startFallFlying();
        }

        // Plongeon et onde du maître suivis jusqu'à s'écraser.
        plongeon(niveau, joueur, maintenant);
        ondeEnChute(niveau, joueur, maintenant);

        // XP de parcours en plané, en course ou en vol.
        parcours(joueur);
    }

    // ===================================================================
    //  Plongeon et onde du maître
    // ===================================================================

    private static final Map<UUID, Plongeon> PLONGEONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Chute> ONDES = new ConcurrentHashMap<>();

    private record Plongeon(Vec3 but, double departY, long fin) {
    }

    private record Chute(double departY, long fin) {
    }

    /** Lance un plongeon vers le but ; l'impact se fait à l'arrivée (60 ticks au plus). */
    public static void plonger(ServerPlayer joueur, Vec3 but) {
        PLONGEONS.put(joueur.getUUID(), new Plongeon(but, joueur.getY(), joueur.level().getGameTime() + 60));
    }

    /** Lance une chute forcée ; l'onde éclate à l'atterrissage (80 ticks au plus). */
    public static void ondeEnChute(ServerPlayer joueur) {
        ONDES.put(joueur.getUUID(), new Chute(joueur.getY(), joueur.level().getGameTime() + 80));
    }

    private static void plongeon(ServerLevel niveau, ServerPlayer joueur, long maintenant) {
        Plongeon p = PLONGEONS.get(joueur.getUUID());
        if (p == null) return;
        // A timeout also counts as arrival, so the impact always happens within 60 ticks.
        boolean arrive = joueur.onGround()
                || joueur.isInWater()
                || maintenant > p.fin()
                || joueur.position().distanceTo(p.but()) < 1.5;
        if (!arrive) {
            // Arrival within 1.5 blocks is checked first, so the vector normalized here is never
            // zero. The player moves 2 blocks per tick.
            Vec3 dir = p.but().subtract(joueur.position()).normalize();
            joueur.setDeltaMovement(dir.scale(2.0));
            joueur.hurtMarked = true;
            return;
        }
        PLONGEONS.remove(joueur.getUUID());
        joueur.resetFallDistance();
        // Fall distance is cleared and 20 ticks of protection are added because the entry is
        // removed here and chute no longer sees it.
        sansChute(joueur, 20);
        // Only height lost counts. Dropping 20 blocks gives 6 + 12 = 18, and the cap of 24 is
        // reached after 30 blocks.
        double hauteur = Math.max(0, p.departY() - joueur.getY());
        VentSorts.impact(niveau, joueur, joueur.position(), 4.0,
                (float) Math.min(24, 6 + hauteur * 0.6), 1.6);
    }

    private static void ondeEnChute(ServerLevel niveau, ServerPlayer joueur, long maintenant) {
        Chute c = ONDES.get(joueur.getUUID());
        if (c == null) return;
        if (joueur.onGround() || joueur.isInWater() || maintenant > c.fin()) {
            ONDES.remove(joueur.getUUID());
            joueur.resetFallDistance();
            sansChute(joueur, 20);
            // Dropping 20 blocks gives 10 + 10 = 20, and the cap of 26 is reached after 32 blocks.
            double hauteur = Math.max(0, c.departY() - joueur.getY());
            VentSorts.impact(niveau, joueur, joueur.position(), 6.0,
                    (float) Math.min(26, 10 + hauteur * 0.5), 1.8);
            return;
        }
        // Descente forcée : vitesse horizontale réduite, chute d'au moins 1.8 par tick.
        Vec3 v = joueur.getDeltaMovement();
        // min keeps any descent faster than 1.8.
        joueur.setDeltaMovement(v.x * 0.5, Math.min(v.y, -1.8), v.z * 0.5);
        joueur.hurtMarked = true;
    }

    // ===================================================================
    //  XP de parcours : distance en plané, en course ou en vol
    // ===================================================================

    /** Chaque dizaine de blocs parcourus en plané, en course ou en vol donne un peu d'XP Air. */
    private static void parcours(ServerPlayer joueur) {
        Vec3 ici = joueur.position();
        // The position is stored every tick, even when the player is not moving, so each distance
        // covers a single tick. The first call only records it.
        Vec3 avant = DERNIERE_PLACE.put(joueur.getUUID(), ici);
        if (avant == null) return;
        boolean bouge = (joueur.isFallFlying() && BatonPlaneurItem.planeurOuvert(joueur))
                || course(joueur) || vol(joueur);
        if (!bouge) return;
        // Only horizontal distance counts, capped at 3 per tick, so a teleport adds at most 3.
        double d = Math.min(3.0, Math.sqrt(Math.pow(ici.x - avant.x, 2) + Math.pow(ici.z - avant.z, 2)));
        double total = PARCOURS.getOrDefault(joueur.getUUID(), 0.0) + d;
        // At most 3 is added per tick, so one subtraction is enough and at most one grant happens
        // per tick.
        if (total >= 10.0) {
            total -= 10.0;
            TetrasomieProgressionHelper.grantElementXp(joueur, 3.0, "air");
        }
        PARCOURS.put(joueur.getUUID(), total);
    }

    // ===================================================================
    //  Sans chute : protection temporaire, détachement, spirale, course,
    //  vol libre, plongeon, onde
    // ===================================================================

    @SubscribeEvent
    public static void chute(LivingFallEvent evenement) {
        if (!(evenement.getEntity() instanceof Player joueur)) {
            return;
        }
        Long fin = SANS_CHUTE.get(joueur.getUUID());
        boolean protege = fin != null && fin >= joueur.level().getGameTime();
        // A pending dive or wave cancels fall damage until its impact.
        if (protege || detachement(joueur) || spirale(joueur) || course(joueur) || vol(joueur)
                || PLONGEONS.containsKey(joueur.getUUID()) || ONDES.containsKey(joueur.getUUID())) {
            evenement.setCanceled(true);
        }
    }

    // ===================================================================
    //  Déviation : la spirale renvoie les projectiles qui approchent
    // ===================================================================

    private static void devier(ServerLevel niveau, ServerPlayer joueur) {
        Vec3 coeur = joueur.position().add(0, 1.0, 0);
        for (Projectile projectile : niveau.getEntitiesOfClass(Projectile.class,
                joueur.getBoundingBox().inflate(3.0))) {
            // A non-positive dot product means the projectile is moving away from, or across, a
            // point 1 block above the feet.
            if (projectile.getOwner() == joueur
                    || projectile.getDeltaMovement().dot(coeur.subtract(projectile.position())) <= 0) {
                continue; // son propre projectile, ou un projectile qui s'éloigne
            }
            projectile.deflect(ProjectileDeflection.REVERSE, joueur, joueur, false);
            niveau.playSound(null, projectile.blockPosition(), SoundEvents.BREEZE_DEFLECT,
                    SoundSource.PLAYERS, 1.0f, 1.1f);
            niveau.sendParticles(ParticleTypes.SMALL_GUST, projectile.getX(), projectile.getY(),
                    projectile.getZ(), 3, 0.1, 0.1, 0.1, 0.0);
        }
    }

    // ===================================================================
    //  Choc : une entité projetée qui heurte un mur prend des dégâts
    // ===================================================================

    @SubscribeEvent
    public static void choc(net.neoforged.neoforge.event.tick.EntityTickEvent.Post evenement) {
        Entity e = evenement.getEntity();
        // Runs for every entity on every tick, so an empty registry returns at once.
        if (e.level().isClientSide() || PROJETES.isEmpty()) {
            return;
        }
        Projection p = PROJETES.get(e.getId());
        if (p == null) {
            return;
        }
        // Expiry or death clears the entry, so a later wall hit gives no damage.
        if (e.level().getGameTime() > p.fin() || !e.isAlive()) {
            PROJETES.remove(e.getId());
            return;
        }
        if (e.horizontalCollision && e instanceof LivingEntity vivant
                && e.level() instanceof ServerLevel niveau) {
            // Removed before hurting, so one projection gives one hit. A force of 2.2 gives 2 +
            // 6.6 = 8.6 damage.
            PROJETES.remove(e.getId());
            vivant.hurt(niveau.damageSources().flyIntoWall(), (float) (2.0 + 3.0 * p.force()));
            niveau.sendParticles(ParticleTypes.POOF, vivant.getX(), vivant.getY() + vivant.getBbHeight() * 0.5,
                    vivant.getZ(), 8, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * Spirale : un coup au corps-à-corps venu de moins de 5 blocs est réduit
     * d'un quart et l'assaillant repoussé.
     */
    @SubscribeEvent
    public static void encaisse(LivingIncomingDamageEvent evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur) || !spirale(joueur)) {
            return;
        }
        DamageSource source = evenement.getSource();
        // The direct entity being the attacker means a melee hit rather than a projectile. 25 is 5
        // squared.
        if (source.getEntity() instanceof LivingEntity attaquant
                && source.getDirectEntity() == attaquant
                && attaquant.distanceToSqr(joueur) < 25) {
            evenement.setAmount(evenement.getAmount() * 0.75f);
            Vec3 dehors = attaquant.position().subtract(joueur.position())
                    .multiply(1, 0, 1);
            // Skipped when the two are almost on the same spot, where normalize has no direction.
            if (dehors.lengthSqr() > 1.0E-4) {
                // A horizontal force of 1.1 is above 0.9, so the attacker is also marked as
                // projected.
                pousser(attaquant, dehors.normalize().scale(1.1).add(0, 0.35, 0));
            }
            joueur.serverLevel().playSound(null, joueur.blockPosition(),
                    SoundEvents.BREEZE_DEFLECT, SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }

    // ===================================================================
    //  Paumes : les coups du joueur frappent plus fort et repoussent
    // ===================================================================

    @SubscribeEvent
    public static void coup(LivingDamageEvent.Pre evenement) {
        DamageSource source = evenement.getSource();
        // Blows already reduced to zero get no bonus, push or XP.
        if (!(source.getEntity() instanceof ServerPlayer joueur)
                || !source.is(DamageTypeTags.IS_PLAYER_ATTACK)
                || !paumes(joueur)
                || evenement.getNewDamage() <= 0.0f) {
            return;
        }
        LivingEntity cible = evenement.getEntity();
        evenement.setNewDamage(evenement.getNewDamage()
                + TetrasomieProgressionHelper.getAdjustedDamageForCaster(joueur, 3.0f));
        Vec3 regard = joueur.getLookAngle().multiply(1, 0, 1);
        if (regard.lengthSqr() > 1.0E-4) {
            pousser(cible, regard.normalize().scale(2.2).add(0, 0.5, 0));
        }
        joueur.serverLevel().sendParticles(ParticleTypes.GUST,
                cible.getX(), cible.getY() + cible.getBbHeight() * 0.5, cible.getZ(),
                1, 0, 0, 0, 0);
        joueur.serverLevel().playSound(null, cible.blockPosition(),
                SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.7f, 1.3f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 8.0, "air");
    }

    // ===================================================================
    //  Connexion et déconnexion
    // ===================================================================

    /**
     * À la déconnexion : la projection se termine sur place, le vol prend
     * fin et les suivis du joueur sont oubliés.
     */
    @SubscribeEvent
    public static void depart(PlayerEvent.PlayerLoggedOutEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            // No cross-dimension teleport at logout. The player is moved back only inside the same
            // level.
            retour(joueur, false);
            if (joueur.getData(ModAttachments.VENT_VOL_JUSQUA) > 0) {
                finirVol(joueur); // l'abilité ne traverse pas une session
            }
            DERNIERE_PLACE.remove(joueur.getUUID());
            PLONGEONS.remove(joueur.getUUID());
            ONDES.remove(joueur.getUUID());
        }
    }

    /** À la connexion : retour d'une projection restée ouverte, fin d'un vol échu. */
    @SubscribeEvent
    public static void arrivee(PlayerEvent.PlayerLoggedInEvent evenement) {
        if (evenement.getEntity() instanceof ServerPlayer joueur) {
            if (enProjection(joueur)) {
                retour(joueur, true);
            }
            // Un vol dont l'échéance est déjà passée prend fin.
            long fin = joueur.getData(ModAttachments.VENT_VOL_JUSQUA);
            // Only a flight that has already run out ends here.
            if (fin > 0 && joueur.serverLevel().getGameTime() >= fin) {
                finirVol(joueur);
            }
        }
    }
}
