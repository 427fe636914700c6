package com.fentetia.hole.strate13;

import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Levage;
import com.fentetia.hole.faune.s13.CasqueParatonnerre;
import com.fentetia.hole.faune.s13.CerfBlanc;
import com.fentetia.hole.faune.s13.EssaimRouille;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Isolation;
import com.fentetia.hole.faune.s13.Paratonnelle;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sang d'orage, mal de la strate 13 : l'effet fait tomber la foudre à intervalles réguliers sur celui
 *  qui le porte, sauf si un abri ou un objet détourne l'éclair ; une part des dégâts passe aux compagnons. */
@EventBusSubscriber(modid = "fentetia")
public final class SangOrage {

    /**
     * Used as the registry path for both the effect and the damage type.
     */
    public static final String NOM = "hole_sang_orage";

    /** Durée de l'effet, en ticks (8 s). */
    public static final int DUREE = 160;
    /** Intervalle entre deux éclairs, en ticks (2 s). */
    public static final int PERIODE = 40;
    /** Décharges dans l'effet. */
    public static final int ECLAIRS = 4;
    /** Dégâts de base par éclair, avant le métal. */
    public static final float COUP = 20f;
    /** Palier d'implant qui réduit les dégâts. */
    public static final int PALIER = 13;
    /** Majoration par unité de métal, porté ou tenu. */
    public static final float METAL = 0.25f;
    /** Part du brut reportée sur la cordée. */
    public static final float PART = 0.3f;
    public static final double CORDEE = 4d;
    /** Rayon de recherche des détours autour de l'entité. */
    public static final int DETOUR = 8;

    private SangOrage() {}

    /**
     * The damage type is data-driven. A damage type with this id must exist in data, or
     * source(DEGATS) cannot resolve.
     */
    public static final ResourceKey<DamageType> DEGATS = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", NOM)
    );

    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    public static final DeferredHolder<MobEffect, MobEffect> EFFET =
            EFFETS.register(NOM, Effet::new);

    public static final class Effet extends MobEffect {

        public Effet() {
            super(MobEffectCategory.HARMFUL, 0x9FB6FF);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duree, int force) {
            // Runs applyEffectTick on every tick. The strike and sound timing is done there from
            // the remaining duration, not from this hook.
            return true;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int force) {
            // On the client nothing happens. Returning true keeps the effect in place.
            if (!(entity.level() instanceof ServerLevel level)) return true;
            MobEffectInstance actuel = entity.getEffect(EFFET);
            // reste is the duration plus one, so it runs one above what reste(entity) returns for
            // the same instance. With no instance it is -1, which eclairDu rejects.
            int reste = actuel == null ? -1 : actuel.getDuration() + 1;
            if (eclairDu(reste)) {
                frapper(entity);
            } else if (entity.tickCount % 3 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
                        3, 0.3, entity.getBbHeight() * 0.35, 0.3, 0.05);
                // With PERIODE 40 this matches reste 32, 72, 112 and 152, which is 12 ticks before
                // each strike at 20, 60, 100 and 140. It sits inside the every-third-tick branch,
                // so it plays only when both conditions hold on the same tick.
                if (reste > 0 && reste % PERIODE == PERIODE - 8) {   // le grésillement, avant le coup
                    level.playSound(null, entity.blockPosition(), SoundEvents.CAMPFIRE_CRACKLE,
                            SoundSource.WEATHER, 1.6f, 1.8f);
                }
            }
            // Returning false would remove the effect, so every path returns true.
            return true;
        }

        /**
         * An empty cure set means no cure item or event strips this effect.
         */
        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effet) {
            /* aucun remède */
        }
    }

    /** Vrai quand le reste vaut 20, 60, 100 ou 140 ticks ; faux sans effet ({@code -1}). */
    public static boolean eclairDu(int reste) {
        // With DUREE 160 and PERIODE 40, only 20, 60, 100 and 140 pass, which gives ECLAIRS
        // strikes. A remaining time above DUREE never strikes, even with a longer effect.
        return reste > 0 && reste <= DUREE && reste % PERIODE == PERIODE / 2;
    }

    /** Dégâts bruts d'un éclair sur l'entité, selon implant, métal et protections. */
    public static float brut(LivingEntity entity) {
        // Only players get implant reduction. At 1 the base damage is 0, and maudire refuses the
        // curse at that level.
        double grace = entity instanceof Player joueur ? Implants.reduction(joueur, PALIER) : 0d;
        // Example: grace 0.5, one worn iron and one held metal gives 20 × 0.5 × 1.5 = 15.
        float degats = (float) (COUP * (1d - grace))
                * (1f + METAL * (EssaimRouille.fer(entity) + Escalade.metalTenu(entity)));
        // Insulation and full armour each halve the damage, but they do not stack with each other.
        // The harness factor and the helmet's 0.6 multiply on top of that.
        if (Isolation.isole(entity) || EquipementS13.armureComplete(entity)) degats *= 0.5f;
        degats *= Baudriers.orage(entity);
        if (Bivouac.casqueKeraunite(entity)) degats *= 0.6f;
        return degats;
    }

    /** Le premier compagnon qui encaisse la part, ou {@code null}. */
    @Nullable
    public static ServerPlayer compagnon(LivingEntity entity) {
        List<ServerPlayer> cordees = compagnons(entity);
        return cordees.isEmpty() ? null : cordees.get(0);
    }

    /** Les voisins d'encordement conducteurs, ou à défaut le joueur le plus proche. */
    public static List<ServerPlayer> compagnons(LivingEntity entity) {
        List<ServerPlayer> voisins = Encordement.voisins(entity);
        if (!voisins.isEmpty()) return conducteurs(entity, voisins);
        // Sans encordement : le joueur le plus proche.
        ServerPlayer proche = proche(entity);
        return proche == null ? List.of() : List.of(proche);
    }

    /** Les voisins reliés par une corde isolante ne transmettent rien. Pour un non-joueur, tous les
     *  voisins sont gardés. */
    public static List<ServerPlayer> conducteurs(LivingEntity entity, List<ServerPlayer> voisins) {
        // A non-player has no rope segments to check, so every neighbour conducts.
        if (!(entity instanceof ServerPlayer serveur)) return voisins;
        List<ServerPlayer> conducteurs = new ArrayList<>();
        for (ServerPlayer v : voisins) {
            Encordement.Segment t = Encordement.segment(serveur.getServer(), serveur.getUUID(), v.getUUID());
            // A neighbour with no recorded segment counts as conducting.
            if (t == null || !Levage.isolante(t.corde)) conducteurs.add(v);
        }
        return conducteurs;
    }

    /** Le joueur vivant le plus proche, à 4 blocs au plus, hors spectateurs et créatifs. */
    public static ServerPlayer proche(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return null;
        ServerPlayer meilleur = null;
        // Squared distance, so 16 is the 4-block limit. A later player at exactly the current best
        // distance replaces the earlier one.
        double distance = 16d;
        for (ServerPlayer joueur : level.players()) {
            double d = joueur.distanceToSqr(entity);
            if (joueur == entity || !joueur.isAlive() || joueur.isSpectator() || joueur.isCreative()
                    || d > distance) continue;
            distance = d;
            meilleur = joueur;
        }
        return meilleur;
    }

    /** Frappe l'entité, la part allant à ses compagnons. */
    public static Coup frapper(LivingEntity entity) {
        // Copies the list so frapperTous gets its own instance.
        return frapperTous(entity, new ArrayList<>(compagnons(entity)));
    }

    /** Frappe l'entité, la part allant au seul compagnon donné. */
    public static Coup frapper(LivingEntity entity, @Nullable LivingEntity comp) {
        return frapperTous(entity, comp == null ? List.of() : List.of(comp));
    }

    /** Frappe l'entité, sauf détournement ; la part est répartie entre tous les compagnons. */
    public static Coup frapperTous(LivingEntity entity, List<? extends LivingEntity> comps) {
        // Only the first companion decides whether a share is taken at all, and it is the one
        // reported in Coup.
        LivingEntity comp = comps.isEmpty() ? null : comps.get(0);
        ServerLevel level = (ServerLevel) entity.level();
        // Counts every strike, including sheltered and deflected ones.
        eclairs++;
        // Shelter does not consume a detour, does not count in detournes and sends no message. It
        // can therefore block every strike.
        if (entity instanceof ServerPlayer joueur && AbriDesir.protege(joueur)) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    entity.getX(), entity.getY() + 2.5, entity.getZ(), 20, 1.2, 0.6, 1.2, 0.1);
            return new Coup(Detour.ABRI, 0f, 0f, null);
        }
        // Chaque détour ne sert qu'une fois par malédiction.
        var servis = SERVIS.computeIfAbsent(entity.getUUID(), u -> EnumSet.noneOf(Detour.class));
        // Detours are tried in a fixed order: helmet, paratonnelle, stake, spit, stag. The first
        // available one takes the whole strike. With four strikes per curse, at most four of the
        // five can be used.
        if (!servis.contains(Detour.CASQUE) && CasqueParatonnerre.porte(entity)) {
            servis.add(Detour.CASQUE);
            eclair(level, entity.position());
            CasqueParatonnerre.detourne(entity);
            return detour(entity, Detour.CASQUE);
        }
        if (!servis.contains(Detour.PARATONNELLE)) {
            Paratonnelle parafoudre = null;
            // The search box is a cube. The squared-distance check trims it to a sphere of radius
            // DETOUR, which is 64 squared.
            double distance = DETOUR * DETOUR;
            for (Paratonnelle p : level.getEntitiesOfClass(Paratonnelle.class,
                    entity.getBoundingBox().inflate(DETOUR))) {
                double d = p.distanceToSqr(entity);
                // Dead paratonnelles and those with a charge of 3 or more are skipped. The nearest
                // remaining one wins.
                if (!p.isAlive() || p.charge() >= 3 || d > distance) continue;
                distance = d;
                parafoudre = p;
            }
            if (parafoudre != null) {
                servis.add(Detour.PARATONNELLE);
                eclair(level, parafoudre.position());
                parafoudre.capter();
                return detour(entity, Detour.PARATONNELLE);
            }
        }
        if (!servis.contains(Detour.PIEU)) {
            var pieu = FauneS13.pieu(level, entity.blockPosition(), DETOUR);
            if (pieu.isPresent()) {
                servis.add(Detour.PIEU);
                eclair(level, Vec3.atBottomCenterOf(pieu.get().above()));
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        pieu.get().getX() + 0.5, pieu.get().getY() + 1, pieu.get().getZ() + 0.5,
                        30, 0.2, 0.8, 0.2, 0.15);
                return detour(entity, Detour.PIEU);
            }
        }
        if (!servis.contains(Detour.SPIT)) {
            BlockPos vers = Ancrages.spitParatonnerre(level, entity.blockPosition());
            if (vers != null) {
                servis.add(Detour.SPIT);
                eclair(level, Vec3.atCenterOf(vers));
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        vers.getX() + 0.5, vers.getY() + 0.5, vers.getZ() + 0.5, 30, 0.2, 0.4, 0.2, 0.15);
                return detour(entity, Detour.SPIT);
            }
        }
        if (!servis.contains(Detour.CERF)) {
            CerfBlanc cerf = null;
            double distance = DETOUR * DETOUR;
            for (CerfBlanc c : level.getEntitiesOfClass(CerfBlanc.class,
                    entity.getBoundingBox().inflate(DETOUR))) {
                double d = c.distanceToSqr(entity);
                // Same rule as the paratonnelle search: alive, charge below 3, nearest within
                // DETOUR.
                if (!c.isAlive() || c.charge() >= 3 || d > distance) continue;
                distance = d;
                cerf = c;
            }
            if (cerf != null) {
                servis.add(Detour.CERF);
                eclair(level, cerf.position());
                cerf.capter();
                return detour(entity, Detour.CERF);
            }
        }
        float brut = brut(entity);
        // Example: brut 20 with two companions means the entity takes 14 and each companion takes
        // 3. With no companion the entity takes all 20.
        float part = comp == null ? 0f : brut * PART;
        eclair(level, entity.position());
        entity.hurt(level.damageSources().source(DEGATS), brut - part);
        // Étincelles au milieu de la ligne, puis la part de chaque compagnon.
        for (LivingEntity dest : comps) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    (entity.getX() + dest.getX()) / 2, (entity.getY() + dest.getY()) / 2 + 1,
                    (entity.getZ() + dest.getZ()) / 2, 16,
                    Math.abs(entity.getX() - dest.getX()) / 3, 0.2, Math.abs(entity.getZ() - dest.getZ()) / 3, 0.05);
            // comps is non-empty inside this loop, so the division is safe from zero.
            dest.hurt(level.damageSources().source(DEGATS), part / comps.size());
        }
        return new Coup(Detour.AUCUN, brut - part, part, comp);
    }

    /** Résultat d'un éclair : détour, dégâts de l'entité, part des compagnons et premier compagnon. */
    public record Coup(Detour detour, float degats, float part, @Nullable LivingEntity compagnon) {}

    /** Compteurs globaux des éclairs et des détournements. */
    public static int eclairs;
    public static int detournes;

    /** Détours déjà utilisés par entité pendant la malédiction en cours. */
    static final Map<UUID, EnumSet<Detour>> SERVIS = new HashMap<>();

    /** Éclair purement visuel à la position donnée. */
    static void eclair(ServerLevel level, Vec3 lieu) {
        // create can return null, and in that case no bolt is shown.
        LightningBolt visuel = EntityType.LIGHTNING_BOLT.create(level);
        if (visuel != null) {
            visuel.moveTo(lieu);
            // Visual only: the bolt neither damages nor ignites. All damage comes from the hurt
            // calls.
            visuel.setVisualOnly(true);
            level.addFreshEntity(visuel);
        }
    }

    /**
     * The message key ends in the detour name in lower case, for example
     * "…sang_orage_detour.paratonnelle".
     */
    private static Coup detour(LivingEntity entity, Detour detour) {
        detournes++;
        if (entity instanceof ServerPlayer joueur) {
            joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.hole.sang_orage_detour." + detour.name().toLowerCase(Locale.ROOT)), true);
        }
        return new Coup(detour, 0f, 0f, null);
    }

    public enum Detour { AUCUN, ABRI, CASQUE, PARATONNELLE, PIEU, CERF, SPIT }

    /** Applique le Sang d'orage, sauf s'il est déjà actif, en cas d'immunité totale ou sous abri. */
    public static void maudire(ServerPlayer joueur) {
        // An active curse is not refreshed or extended.
        if (joueur.hasEffect(EFFET)) return;
        if (Implants.reduction(joueur, PALIER) >= 1d) return;
        if (AbriDesir.protege(joueur)) return;
        // A new curse starts with every detour available again.
        SERVIS.remove(joueur.getUUID());
        // Not ambient, with particles and icon shown.
        joueur.addEffect(new MobEffectInstance(EFFET, DUREE, 0, false, true, true));
        joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s13"), true);
        joueur.serverLevel().playSound(null, joueur.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.5f, 1.4f);
        Succes.declencher(joueur, "mal_s13");
    }

    /** Durée restante de l'effet, −1 sans effet. */
    public static int reste(LivingEntity entity) {
        MobEffectInstance actuel = entity.getEffect(EFFET);
        return actuel == null ? -1 : actuel.getDuration();
    }

    /** Succès à la mort d'un joueur maudit ou tué par ces dégâts. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent event) {
        // Cancelled deaths do not count.
        if (!(event.getEntity() instanceof ServerPlayer joueur) || event.isCanceled()) return;
        // Either holding the effect or dying from this damage type is enough.
        if (!joueur.hasEffect(EFFET) && !event.getSource().is(DEGATS)) return;
        Succes.declencher(joueur, "mort_s13");
    }

    /** Fin naturelle de l'effet sur un joueur vivant : oubli des détours et succès de survie. */
    @SubscribeEvent
    public static void fin(MobEffectEvent.Expired event) {
        // Expired fires on natural expiry only. Dead players are skipped, so they neither get the
        // survival achievement nor have their detours cleared here.
        if (!(event.getEntity() instanceof ServerPlayer joueur) || !joueur.isAlive()) return;
        if (event.getEffectInstance() == null || !event.getEffectInstance().getEffect().is(EFFET)) return;
        SERVIS.remove(joueur.getUUID());
        Succes.declencher(joueur, "mal_s13_survie");
    }

    /** Oublie les détours utilisés par l'entité. */
    public static void oublier(LivingEntity entity) {
        SERVIS.remove(entity.getUUID());
    }

    /**
     * Must be called with the mod event bus before EFFET is used anywhere.
     */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }

}
