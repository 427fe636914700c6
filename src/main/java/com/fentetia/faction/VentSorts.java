/*
 * Runs the Air spells a player casts on the server. lancer accepts only players whose faction has
 * "air" and who have unlocked the spell. It then checks the spell's recharge, blocks casting
 * underwater except for bulle_air, and picks a handler through a switch. Most handlers spawn a
 * FormeVentEntity with a numeric shape code, play sounds and grant air XP. Some also move entities
 * directly or write an end tick into a player attachment. A handler's boolean result decides
 * whether marquer records the cast. The recharge timestamps in HORLOGES are compared against the
 * per-spell delays in RECHARGE.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.FormeFeuEntity;
import com.fentetia.entity.FormeVentEntity;
import com.fentetia.entity.SphereVentEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Tous les sorts d'Air, regroupés.
 */
public final class VentSorts {
    /**
     * Maps each spell id to a map from player UUID to the game tick of that player's last
     * successful cast. attendre and marquer create the inner map lazily with computeIfAbsent. Both
     * levels are concurrent maps, so the lazy creation does not race.
     */
    private static final Map<String, Map<UUID, Long>> HORLOGES = new ConcurrentHashMap<>();

    /**
     * Recharge delay in ticks for each spell id. The keys are also the list of known spells for
     * estSort, and each key has a matching case in lancer's switch. At 20 ticks per second, 15 is
     * 0.75 s and 3600 is three minutes. Map.ofEntries rejects duplicate keys when the class loads.
     */
    private static final Map<String, Integer> RECHARGE = Map.ofEntries(
            Map.entry("bourrasque", 15),
            Map.entry("saut_vent", 40),
            Map.entry("poing_vent", 20),
            Map.entry("sphere_vent", 100),
            Map.entry("mur_vent", 160),
            Map.entry("aspiration", 80),
            Map.entry("lame_vent", 40),
            Map.entry("spirale_vent", 600),
            Map.entry("baton_planeur", 100),
            Map.entry("courant_ascendant", 300),
            Map.entry("tornade", 400),
            Map.entry("ecoute_vent", 600),
            Map.entry("souffle_allie", 600),
            Map.entry("souffle_aang", 300),
            Map.entry("course_vent", 500),
            Map.entry("onde_choc", 300),
            Map.entry("paumes_vent", 700),
            Map.entry("plongeon_faucon", 400),
            Map.entry("anneau_vent", 120),
            Map.entry("bulle_air", 1200),
            Map.entry("bulle_vide", 200),
            Map.entry("projection_spirituelle", 1200),
            Map.entry("ouragan", 900),
            Map.entry("prison_air", 500),
            Map.entry("souffle_vole", 400),
            Map.entry("tempete_lames", 300),
            Map.entry("vol_libre", 2400),
            Map.entry("asphyxie", 3600));

    /**
     * Only static members, so the class is never instantiated.
     */
    private VentSorts() {
    }

    /**
     * True exactly for ids with a recharge entry, which are also exactly the ids lancer can
     * dispatch.
     */
    public static boolean estSort(String id) {
        return RECHARGE.containsKey(id);
    }

    /**
     * The guards run in a fixed order: faction, unlock, recharge, water. A rejected cast at any
     * guard records nothing, so it does not start a recharge.
     */
    public static void lancer(ServerPlayer joueur, String sort) {
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        if (faction == null || !faction.possede("air")) {
            return;
        }
        if (!TetrasomieSpellCatalog.isUnlocked(faction, sort)) {
            return;
        }

        ServerLevel niveau = joueur.serverLevel();
        // The tick is read once and reused. The recharge check, the recorded cast time and the end
        // ticks of projection and volLibre therefore all agree.
        long temps = niveau.getGameTime();
        // A true result means the spell is still recharging, and the cast stops here.
        if (attendre(joueur, temps, sort)) {
            return;
        }
        // bulle_air is the only spell that may be started while the player is underwater.
        if (joueur.isUnderWater() && !"bulle_air".equals(sort)) {
            message(joueur, "faction.fentetia.tetrasomie.vent.sous_eau");
            return;
        }

        // Computed once and passed to each handler that takes it. The value is 1.25 under open sky
        // and 1.0 otherwise, so most ranges, pushes and damage grow by 25% outdoors.
        float force = force(joueur);
        // Handlers return false when the cast did not happen, such as no target or too close to
        // the ground. Unknown ids also give false.
        boolean fait = switch (sort) {
            case "bourrasque" -> bourrasque(joueur, force);
            case "saut_vent" -> saut(joueur, force);
            case "poing_vent" -> projectile(joueur, 2, 1.0, 30, force, 12.0,
                    SoundEvents.WIND_CHARGE_THROW);
            case "sphere_vent" -> sphere(joueur);
            case "mur_vent" -> mur(joueur, force);
            case "aspiration" -> aspiration(joueur, force);
            case "lame_vent" -> lame(joueur, force, 0.0f);
            case "spirale_vent" -> etat(joueur, ModAttachments.VENT_SPIRALE_JUSQUA, 400, 30.0,
                    SoundEvents.BREEZE_WHIRL);
            case "baton_planeur" -> baton(joueur);
            case "courant_ascendant" -> courant(joueur, force);
            case "tornade" -> auSol(joueur, 8, 24.0, 160, force, 40.0);
            case "ecoute_vent" -> etat(joueur, ModAttachments.VENT_ECOUTE_JUSQUA, 300, 20.0,
                    SoundEvents.BREEZE_IDLE_GROUND);
            case "souffle_allie" -> souffleAllie(joueur, force);
            case "souffle_aang" -> souffleAang(joueur, force);
            case "course_vent" -> etat(joueur, ModAttachments.VENT_COURSE_JUSQUA, 300, 20.0,
                    SoundEvents.BREEZE_SLIDE);
            case "onde_choc" -> onde(joueur);
            case "paumes_vent" -> etat(joueur, ModAttachments.VENT_PAUMES_JUSQUA, 500, 30.0,
                    SoundEvents.BREEZE_CHARGE);
            case "plongeon_faucon" -> plongeon(joueur, force);
            case "anneau_vent" -> projectile(joueur, 11, 1.0, 140, force, 20.0,
                    SoundEvents.WIND_CHARGE_THROW);
            case "bulle_air" -> etat(joueur, ModAttachments.VENT_BULLE_JUSQUA, 2400, 25.0,
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT);
            case "bulle_vide" -> projectile(joueur, 12, 1.2, 80, force, 40.0,
                    SoundEvents.BREEZE_CHARGE);
            case "projection_spirituelle" -> projection(joueur, temps);
            case "ouragan" -> auSol(joueur, 13, 30.0, 200, force, 80.0);
            case "prison_air" -> surCible(joueur, 14, 16.0, 80, force, 40.0);
            case "souffle_vole" -> surCible(joueur, 15, 12.0, 60, force, 40.0);
            case "tempete_lames" -> tempete(joueur, force);
            case "vol_libre" -> volLibre(joueur, temps);
            case "asphyxie" -> asphyxie(joueur, force);
            default -> false;
        };

        // Only a cast that took effect starts the recharge, so a missed cast can be retried at
        // once.
        if (fait) {
            marquer(joueur, temps, sort);
        }
    }

    /**
     * Tests sky visibility at the block containing the eyes, not the feet. The method is public
     * because impact also uses it.
     */
    public static float force(LivingEntity e) {
        return e.level().canSeeSky(BlockPos.containing(e.getEyePosition())) ? 1.25f : 1.0f;
    }

    private static boolean bourrasque(ServerPlayer joueur, float force) {
        // Under open sky the range is 8.75 blocks, with push 2.0 and damage 3.75. An opening of
        // 0.75 is a cone of about 41 degrees around the look direction.
        double portee = 7.0 * force;
        souffler(joueur, portee, 0.75, 1.6 * force, 3.0f * force, false);
        Vec3 regard = joueur.getLookAngle();
        // The visual starts at the hand point from main. It is given the cone's range as its
        // length and lasts 12 ticks.
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 0,
                main(joueur), regard, -1, (float) portee, 12, force);
        son(joueur, SoundEvents.BREEZE_SHOOT, 1.0f, 1.2f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 10.0, "air");
        return true;
    }

    /**
     * Pousse les entités dans un cône devant le lanceur, inflige {@code degats} s'ils sont
     * positifs et renvoie les projectiles des autres. Avec {@code eteindre}, dissipe aussi
     * les flammes, éteint les entités touchées et dégage feu et toiles dans le cône.
     */
    private static void souffler(ServerPlayer joueur, double portee, double ouverture,
            double puissance, float degats, boolean eteindre) {
        ServerLevel niveau = joueur.serverLevel();
        Vec3 oeil = joueur.getEyePosition();
        Vec3 dir = joueur.getLookAngle();
        // The look vector stretches the bounding box by the range, and the box is then padded by
        // 0.6 times the range. This is only a rough prefilter; the exact cone test follows.
        AABB zone = joueur.getBoundingBox().expandTowards(dir.scale(portee)).inflate(portee * 0.6);
        for (Entity e : niveau.getEntities(joueur, zone,
                entite -> entite instanceof LivingEntity || entite instanceof Projectile
                        || entite instanceof ItemEntity || entite instanceof FormeFeuEntity)) {
            // Measures from the eyes to the middle of the entity's height, so tall and short mobs
            // are aimed at their centre.
            Vec3 vers = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0).subtract(oeil);
            double d = vers.length();
            // Skips entities past the range and entities almost at the eyes, since d < 0.01 would
            // make the division unstable. It also skips entities outside the cone, whose direction
            // has a dot product with the look below ouverture. With 0.75, an entity 40 degrees off
            // axis gives 0.766 and is hit; at 45 degrees it gives 0.707 and is skipped.
            if (d > portee || d < 0.01 || vers.scale(1.0 / d).dot(dir) < ouverture) {
                continue;
            }
            // Fire shapes are never pushed. They are only discarded when eteindre is set.
            if (e instanceof FormeFeuEntity flamme) {
                if (eteindre) {
                    flamme.discard();
                }
                continue;
            }
            // Other owners' projectiles are sent back, with the caster as the deflector. The
            // caster's own projectiles are left alone, and neither kind is pushed.
            if (e instanceof Projectile projectile) {
                if (projectile.getOwner() != joueur) {
                    projectile.deflect(ProjectileDeflection.REVERSE, joueur, joueur, false);
                }
                continue;
            }
            // Push strength falls linearly from the full puissance at the eyes to half of it at
            // the range edge, plus a fixed 0.35 lift. For example, with puissance 2.0, portee 8.75
            // and d 4.375, the push is 1.5 along the look plus 0.35 up.
            Vec3 elan = dir.scale(puissance * (1.0 - d / portee * 0.5)).add(0.0, 0.35, 0.0);
            if (e instanceof LivingEntity vivant) {
                // Damage is dealt only when degats is positive; souffleAang passes 0. XP is
                // granted once per living entity pushed, while items are simply given the
                // velocity.
                if (degats > 0.0f) {
                    VolcanCoup.frapper(niveau, joueur, vivant, degats, 0, null);
                }
                if (eteindre) {
                    vivant.clearFire();
                }
                VentEtat.pousser(vivant, elan);
                TetrasomieProgressionHelper.grantElementXp(joueur, 6.0, "air");
            } else {
                e.setDeltaMovement(elan);
            }
        }
        // Blocks are cleared after the entities, using the same eye, direction, range and opening.
        if (eteindre) {
            eteindre(niveau, oeil, dir, portee, ouverture);
        }
    }

    /** Retire le feu et casse les toiles d'araignée dans le cône. */
    private static void eteindre(ServerLevel niveau, Vec3 oeil, Vec3 dir, double portee, double ouverture) {
        Vec3 bout = oeil.add(dir.scale(portee));
        double r = portee * 0.6;
        // The box spans from the eyes to the cone tip, padded by 0.6 times the range. Every block
        // in it is read, so the scan grows roughly with the cube of portee.
        AABB zone = new AABB(oeil, bout).inflate(r);
        for (BlockPos pos : BlockPos.betweenClosed(
                BlockPos.containing(zone.minX, zone.minY, zone.minZ),
                BlockPos.containing(zone.maxX, zone.maxY, zone.maxZ))) {
            BlockState etat = niveau.getBlockState(pos);
            boolean feu = etat.is(Blocks.FIRE) || etat.is(Blocks.SOUL_FIRE);
            if (!feu && !etat.is(Blocks.COBWEB)) {
                continue;
            }
            // Applies the same cone test as souffler, but to block centres.
            Vec3 vers = Vec3.atCenterOf(pos).subtract(oeil);
            double d = vers.length();
            if (d > portee || d < 0.01 || vers.scale(1.0 / d).dot(dir) < ouverture) {
                continue;
            }
            // Fire is removed without drops. Cobwebs are broken with drops enabled, so they can
            // leave string.
            if (feu) {
                niveau.removeBlock(pos, false);
            } else {
                niveau.destroyBlock(pos, true);
            }
        }
    }

    /** Porté par le vent : élan vertical de 1,05 en avançant. */
    private static boolean saut(ServerPlayer joueur, float force) {
        // The direction comes from yaw only, so looking up or down does not change the forward
        // push. The vertical speed is replaced by 1.05 rather than added to, so a fall is
        // cancelled outright.
        Vec3 avant = horizontal(joueur).scale(0.85 * force);
        joueur.setDeltaMovement(avant.x, 1.05, avant.z);
        // Flags the player so the server sends the new velocity to the client.
        joueur.hurtMarked = true;
        VentEtat.sansChute(joueur, 120);
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 1,
                joueur.position(), new Vec3(0, 1, 0), -1, 1.0f, 12, force);
        son(joueur, SoundEvents.BREEZE_JUMP, 1.0f, 1.0f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 8.0, "air");
        return true;
    }

    /**
     * Shared by poing_vent, anneau_vent and bulle_vide. The entity appears avance blocks ahead of
     * the eyes along the look, is bound to no entity (-1) and has lifetime duree. The call always
     * returns true.
     */
    private static boolean projectile(ServerPlayer joueur, int forme, double avance, int duree,
            float force, double xp, net.minecraft.sounds.SoundEvent bruit) {
        Vec3 regard = joueur.getLookAngle();
        FormeVentEntity.poser(joueur.serverLevel(), joueur, forme, joueur.getEyePosition().add(regard.scale(avance)),
                regard, -1, 0.0f, duree, force);
        son(joueur, bruit, 1.0f, 1.0f);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "air");
        return true;
    }

    private static boolean sphere(ServerPlayer joueur) {
        // Refused while riding anything, and the refusal starts no recharge.
        if (joueur.isPassenger()) {
            return false;
        }
        SphereVentEntity.monter(joueur.serverLevel(), joueur);
        TetrasomieProgressionHelper.grantElementXp(joueur, 10.0, "air");
        return true;
    }

    private static boolean mur(ServerPlayer joueur, float force) {
        BlockHitResult visee = viser(joueur, 16.0);
        // If a block is hit within 16 blocks, the wall goes on the ground under that point.
        // Otherwise it goes 3 blocks ahead of the feet, horizontally.
        Vec3 point = visee.getType() == HitResult.Type.BLOCK
                ? solSous(joueur, visee)
                : joueur.position().add(horizontal(joueur).scale(3.0));
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 4, point,
                joueur.getLookAngle(), -1, 0.0f, 120, force);
        son(joueur, SoundEvents.BREEZE_SHOOT, 1.0f, 0.6f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 20.0, "air");
        return true;
    }

    private static boolean aspiration(ServerPlayer joueur, float force) {
        ServerLevel niveau = joueur.serverLevel();
        LivingEntity cible = viserEntite(joueur, 18.0);
        boolean attire = false;
        if (cible != null) {
            Vec3 vers = joueur.position().subtract(cible.position());
            // The distance is clamped to at least 1. The pull is min(1.8, 0.35 + 0.11 d) times
            // force, toward the caster, plus 0.35 up. At d = 10 this gives 1.45, or about 1.81
            // under open sky. The 1.8 cap applies before force and is reached from about 13.2
            // blocks.
            double d = Math.max(1.0, vers.length());
            VentEtat.pousser(cible, vers.normalize().scale(Math.min(1.8, 0.35 + d * 0.11) * force)
                    .add(0.0, 0.35, 0.0));
            // Binds the visual to the pulled target through its entity id.
            FormeVentEntity.poser(niveau, joueur, 5, cible.position(),
                    vers, cible.getId(), 0.0f, 14, force);
            attire = true;
        }
        Vec3 oeil = joueur.getEyePosition();
        Vec3 dir = joueur.getLookAngle();
        for (ItemEntity objet : niveau.getEntitiesOfClass(ItemEntity.class,
                joueur.getBoundingBox().expandTowards(dir.scale(12.0)).inflate(3.0))) {
            Vec3 vers = oeil.subtract(objet.position());
            // The item moves only if it lies within about 45 degrees of the look direction, in
            // front of the caster. That is the case when its direction from the eyes has a dot
            // product with the look above 0.7. It is then sent toward the eyes at 0.9.
            if (vers.normalize().dot(dir.scale(-1.0)) > 0.7) {
                objet.setDeltaMovement(vers.normalize().scale(0.9));
                attire = true;
            }
        }
        // Fails only when neither an entity nor an item was moved. It reuses the siphon_chaleur
        // no-target message key.
        if (!attire) {
            message(joueur, "faction.fentetia.tetrasomie.siphon_chaleur.no_target");
            return false;
        }
        son(joueur, SoundEvents.BREEZE_INHALE, 1.2f, 1.0f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 15.0, "air");
        return true;
    }

    private static boolean lame(ServerPlayer joueur, float force, float decalage) {
        Vec3 regard = horizontal(joueur);
        // decalage is an angle in radians. It rotates the horizontal direction about the vertical
        // axis with the usual 2D rotation formula.
        if (decalage != 0.0f) {
            double c = Math.cos(decalage);
            double s = Math.sin(decalage);
            regard = new Vec3(regard.x * c - regard.z * s, 0.0, regard.x * s + regard.z * c);
        }
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 6,
                joueur.position().add(0.0, 0.6, 0.0).add(regard.scale(0.6)), regard, -1, 0.0f, 24, force);
        // Sounds and XP come only from an exact zero offset, so the side blades of tempete add
        // neither.
        if (decalage == 0.0f) {
            son(joueur, SoundEvents.PLAYER_ATTACK_SWEEP, 1.0f, 0.7f);
            son(joueur, SoundEvents.BREEZE_SHOOT, 0.8f, 1.4f);
            TetrasomieProgressionHelper.grantElementXp(joueur, 15.0, "air");
        }
        return true;
    }

    private static boolean tempete(ServerPlayer joueur, float force) {
        // Fires seven blades spaced 0.28 radians apart, covering about 48 degrees on each side.
        // The middle blade gets 0.0001 so that it is not exactly zero. lame then skips its own
        // sounds and XP, and tempete plays its sounds and grants 50 XP once.
        for (int i = -3; i <= 3; i++) {
            lame(joueur, force, i * 0.28f + (i == 0 ? 0.0001f : 0.0f));
        }
        son(joueur, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.6f);
        son(joueur, net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.0f, 1.3f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 50.0, "air");
        return true;
    }

    /** Enregistre dans l'attache du joueur le tick de fin de l'état. */
    private static boolean etat(ServerPlayer joueur, java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<Long>> attribut, int duree, double xp,
            net.minecraft.sounds.SoundEvent bruit) {
        // Stores the end tick, now plus duree. Casting paumes_vent at tick 1000 stores 1500. A new
        // cast overwrites the tick instead of extending it.
        joueur.setData(attribut, joueur.serverLevel().getGameTime() + duree);
        joueur.serverLevel().sendParticles(ParticleTypes.GUST, joueur.getX(), joueur.getY() + 1.0,
                joueur.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        son(joueur, bruit, 1.0f, 1.0f);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "air");
        return true;
    }

    private static boolean baton(ServerPlayer joueur) {
        Inventory inventaire = joueur.getInventory();
        // Removes every glider staff from the inventory, including the selected slot, so the
        // player ends with exactly one staff.
        for (int i = 0; i < inventaire.getContainerSize(); i++) {
            if (inventaire.getItem(i).is(ModRegistry.BATON_PLANEUR.get())) {
                inventaire.setItem(i, ItemStack.EMPTY);
            }
        }
        // The main-hand item is copied before setItemInHand replaces it. If that slot held a
        // staff, the loop above already emptied it, so nothing is given back.
        ItemStack ancienne = joueur.getMainHandItem().copy();
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.BATON_PLANEUR.get()));
        // A non-staff item that was in the hand goes back into the inventory. If the inventory is
        // full, it is dropped.
        if (!ancienne.isEmpty() && !ancienne.is(ModRegistry.BATON_PLANEUR.get())) {
            if (!inventaire.add(ancienne)) {
                joueur.drop(ancienne, false);
            }
        }
        joueur.serverLevel().sendParticles(ParticleTypes.GUST, joueur.getX(), joueur.getY() + 1.2,
                joueur.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        son(joueur, SoundEvents.ARMOR_EQUIP_ELYTRA.value(), 1.0f, 1.0f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 20.0, "air");
        return true;
    }

    private static boolean courant(ServerPlayer joueur, float force) {
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 7,
                joueur.position(), new Vec3(0, 1, 0), -1, 0.0f, 160, force);
        son(joueur, SoundEvents.BREEZE_CHARGE, 1.2f, 1.3f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 25.0, "air");
        return true;
    }

    /** Pose la forme au sol à l'endroit visé, ou devant le joueur à défaut. */
    private static boolean auSol(ServerPlayer joueur, int forme, double portee, int duree, float force, double xp) {
        // tornade aims up to 24 blocks and lasts 160 ticks; ouragan aims up to 30 and lasts 200.
        // Without a block hit, the shape goes 6 blocks ahead.
        BlockHitResult visee = viser(joueur, portee);
        Vec3 point = visee.getType() == HitResult.Type.BLOCK
                ? solSous(joueur, visee)
                : joueur.position().add(horizontal(joueur).scale(6.0));
        FormeVentEntity.poser(joueur.serverLevel(), joueur, forme, point, joueur.getLookAngle(), -1, 0.0f, duree, force);
        // The whirl sound plays at the placed point, not at the caster.
        joueur.serverLevel().playSound(null, point.x, point.y, point.z,
                SoundEvents.BREEZE_WHIRL, SoundSource.PLAYERS, 2.0f, 0.5f);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "air");
        return true;
    }

    /**
     * Used by prison_air and souffle_vole. The shape is bound to the target's id and points from
     * the caster toward the target. Without a target the cast fails and starts no recharge.
     */
    private static boolean surCible(ServerPlayer joueur, int forme, double portee, int duree, float force, double xp) {
        LivingEntity cible = viserEntite(joueur, portee);
        if (cible == null) {
            message(joueur, "faction.fentetia.tetrasomie.siphon_chaleur.no_target");
            return false;
        }
        FormeVentEntity.poser(joueur.serverLevel(), joueur, forme,
                cible.position(), cible.position().subtract(joueur.position()), cible.getId(), 0.0f, duree, force);
        joueur.serverLevel().playSound(null, cible.blockPosition(),
                SoundEvents.BREEZE_INHALE, SoundSource.PLAYERS, 1.4f, 0.7f);
        TetrasomieProgressionHelper.grantElementXp(joueur, xp, "air");
        return true;
    }

    private static boolean souffleAllie(ServerPlayer joueur, float force) {
        LivingEntity cible = viserEntite(joueur, 12.0);
        // Falls back to the caster when no living entity is aimed, so this spell never fails. Any
        // living target qualifies.
        LivingEntity allie = cible != null ? cible : joueur;
        // 600 ticks, or 750 under open sky. Amplifier 1 gives level II speed and jump; slow
        // falling stays at level I.
        int duree = (int) (600 * force);
        allie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duree, 1, false, true, true));
        allie.addEffect(new MobEffectInstance(MobEffects.JUMP, duree, 1, false, true, true));
        allie.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, duree, 0, false, true, true));
        // VentEtat.sansChute takes a ServerPlayer, so only player targets get it.
        if (allie instanceof ServerPlayer autre) {
            VentEtat.sansChute(autre, duree);
        }
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 17,
                allie.position(), new Vec3(0, 1, 0), allie.getId(), 0.0f, 40, force);
        son(joueur, SoundEvents.BREEZE_IDLE_AIR, 1.2f, 1.4f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 30.0, "air");
        return true;
    }

    private static boolean souffleAang(ServerPlayer joueur, float force) {
        // Compared with bourrasque, this is a longer and wider cone (12.5 blocks and opening 0.7
        // under open sky) with push 3.125. It deals no damage, but it puts out fire on entities
        // and blocks.
        double portee = 10.0 * force;
        souffler(joueur, portee, 0.7, 2.5 * force, 0.0f, true);
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 9,
                main(joueur), joueur.getLookAngle(), -1, (float) portee, 16, force);
        son(joueur, net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 1.4f, 0.8f);
        son(joueur, SoundEvents.BREEZE_SHOOT, 1.2f, 0.7f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 30.0, "air");
        return true;
    }

    private static boolean onde(ServerPlayer joueur) {
        // On the ground the shockwave hits at once with radius 6, damage 10 and push 1.8. In the
        // air the player is instead driven straight down at 1.8, and the call is handed to
        // VentEtat.ondeEnChute.
        if (joueur.onGround()) {
            impact(joueur.serverLevel(), joueur, joueur.position(), 6.0, 10.0f, 1.8);
        } else {
            VentEtat.ondeEnChute(joueur);
            joueur.setDeltaMovement(0.0, -1.8, 0.0);
            joueur.hurtMarked = true;
            FormeVentEntity.poser(joueur.serverLevel(), joueur, 18,
                    joueur.position(), new Vec3(0, -1, 0), -1, 0.0f, 80, 1.0f);
            son(joueur, SoundEvents.PHANTOM_SWOOP, 1.0f, 0.8f);
        }
        TetrasomieProgressionHelper.grantElementXp(joueur, 35.0, "air");
        return true;
    }

    /** Onde d'impact au sol : blesse et repousse les vivants autour du point. */
    public static void impact(ServerLevel niveau, ServerPlayer joueur, Vec3 point, double rayon, float degats, double elan) {
        // force is taken from the caster's own sky exposure, not from lancer, because impact is
        // public.
        float force = force(joueur);
        for (LivingEntity vivant : niveau.getEntitiesOfClass(LivingEntity.class,
                new AABB(point, point).inflate(rayon, 2.5, rayon), LivingEntity::isAlive)) {
            if (vivant == joueur) {
                continue;
            }
            Vec3 dehors = vivant.position().subtract(point).multiply(1, 0, 1);
            double d = dehors.length();
            if (d > rayon) {
                continue;
            }
            // An entity within 0.1 of the centre has no usable horizontal direction, so it is
            // pushed along +x.
            Vec3 dir = d < 0.1 ? new Vec3(1, 0, 0) : dehors.scale(1.0 / d);
            VolcanCoup.frapper(niveau, joueur, vivant, degats * force, 0, null);
            // The push falls to 60% at the edge, plus 0.7 up. With elan 1.8, force 1.25, d 3 and
            // rayon 6, the result is 2.25 times 0.8, or 1.8 horizontally. Damage is 10 times 1.25,
            // or 12.5, and XP is granted per entity hit.
            VentEtat.pousser(vivant, dir.scale(elan * force * (1.0 - d / rayon * 0.4)).add(0.0, 0.7, 0.0));
            TetrasomieProgressionHelper.grantElementXp(joueur, 12.0, "air");
        }
        // Lifted 0.05 so the ring visual sits just above the ground.
        FormeVentEntity.poser(niveau, joueur, 10, point.add(0.0, 0.05, 0.0),
                new Vec3(0, 1, 0), -1, (float) rayon, 14, force);
        niveau.playSound(null, point.x, point.y, point.z,
                net.minecraft.sounds.SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 1.6f, 0.6f);
        niveau.playSound(null, point.x, point.y, point.z,
                net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.4f, 1.4f);
    }

    private static boolean plongeon(ServerPlayer joueur, float force) {
        ServerLevel niveau = joueur.serverLevel();
        // Casts 3 blocks down from the feet and counts fluids (Fluid.ANY). The dive is therefore
        // refused when standing on the ground or when ground or water is within 3 blocks below.
        BlockHitResult dessous = niveau.clip(new net.minecraft.world.level.ClipContext(
                joueur.position(), joueur.position().add(0.0, -3.0, 0.0),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.ANY, joueur));
        if (joueur.onGround() || dessous.getType() == HitResult.Type.BLOCK) {
            message(joueur, "faction.fentetia.tetrasomie.vent.trop_bas");
            return false;
        }
        BlockHitResult visee = viser(joueur, 40.0);
        // The dive target is the aimed block within 40 blocks. Otherwise it is a point 30 blocks
        // along the look from the eyes.
        Vec3 but = visee.getType() == HitResult.Type.BLOCK
                ? visee.getLocation()
                : joueur.getEyePosition().add(joueur.getLookAngle().scale(30.0));
        VentEtat.plonger(joueur, but);
        FormeVentEntity.poser(niveau, joueur, 18, joueur.position(),
                but.subtract(joueur.position()), -1, 0.0f, 70, force);
        son(joueur, SoundEvents.PHANTOM_SWOOP, 1.2f, 0.9f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 40.0, "air");
        return true;
    }

    private static boolean projection(ServerPlayer joueur, long temps) {
        // The end tick is 400 ticks from now. A false result from VentEtat.commencerProjection
        // aborts the cast with a message and no recharge.
        if (!VentEtat.commencerProjection(joueur, temps + 400)) {
            message(joueur, "faction.fentetia.tetrasomie.vent.projection_impossible");
            return false;
        }
        TetrasomieProgressionHelper.grantElementXp(joueur, 50.0, "air");
        return true;
    }

    private static boolean volLibre(ServerPlayer joueur, long temps) {
        // Refused in creative and spectator modes, and the refusal starts no recharge.
        if (joueur.isCreative() || joueur.isSpectator()) {
            message(joueur, "faction.fentetia.tetrasomie.vent.deja_libre");
            return false;
        }
        // Lasts 600 ticks. The 0.6 lift is added to the current velocity rather than replacing it.
        VentEtat.commencerVol(joueur, temps + 600);
        joueur.setDeltaMovement(joueur.getDeltaMovement().add(0.0, 0.6, 0.0));
        joueur.hurtMarked = true;
        joueur.serverLevel().sendParticles(ParticleTypes.GUST_EMITTER_SMALL, joueur.getX(),
                joueur.getY() + 0.2, joueur.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        son(joueur, SoundEvents.BREEZE_JUMP, 1.2f, 0.7f);
        son(joueur, SoundEvents.PHANTOM_FLAP, 1.0f, 0.8f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 100.0, "air");
        return true;
    }

    private static boolean asphyxie(ServerPlayer joueur, float force) {
        FormeVentEntity.poser(joueur.serverLevel(), joueur, 16,
                joueur.position(), new Vec3(0, 1, 0), -1, 0.0f, 160, force);
        son(joueur, SoundEvents.BREEZE_INHALE, 2.0f, 0.4f);
        son(joueur, SoundEvents.BREEZE_CHARGE, 1.5f, 0.5f);
        TetrasomieProgressionHelper.grantElementXp(joueur, 150.0, "air");
        return true;
    }

    private static Vec3 main(ServerPlayer joueur) {
        Vec3 regard = joueur.getLookAngle();
        // Approximates the hand: 0.8 ahead along the look and 0.25 below the eyes.
        return joueur.getEyePosition().add(regard.scale(0.8)).add(0.0, -0.25, 0.0);
    }

    private static void son(ServerPlayer joueur, net.minecraft.sounds.SoundEvent bruit, float volume, float hauteur) {
        // A null player means no listener is left out, so the caster hears the sound too. It plays
        // at the feet position.
        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                bruit, SoundSource.PLAYERS, volume, hauteur);
    }

    private static void message(ServerPlayer joueur, String cle) {
        // The true flag shows the gray translated text above the hotbar instead of in chat.
        joueur.displayClientMessage(Component.translatable(cle).withStyle(ChatFormatting.GRAY), true);
    }

    private static boolean attendre(ServerPlayer joueur, long temps, String sort) {
        // A player never recorded is passed tick 0 and is not recharging. An id missing from
        // RECHARGE waits 40 ticks.
        Map<UUID, Long> horloge = HORLOGES.computeIfAbsent(sort, cle -> new ConcurrentHashMap<>());
        // The default of 40 ticks applies only to ids missing from RECHARGE, which lancer never
        // dispatches.
        return TetrasomieProgressionHelper.notifySpellCooldownIfActive(
                joueur, temps, horloge.getOrDefault(joueur.getUUID(), 0L), RECHARGE.getOrDefault(sort, 40));
    }

    private static void marquer(ServerPlayer joueur, long temps, String sort) {
        // Overwrites any earlier tick, so the recharge always counts from the latest successful
        // cast.
        HORLOGES.computeIfAbsent(sort, cle -> new ConcurrentHashMap<>()).put(joueur.getUUID(), temps);
    }

    private static Vec3 horizontal(ServerPlayer joueur) {
        // Converts yaw alone into a unit vector on the horizontal plane. Yaw 0 gives (0, 0, 1) and
        // yaw 90 gives (-1, 0, 0).
        float rad = joueur.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(rad), 0.0, Mth.cos(rad));
    }

    private static BlockHitResult viser(ServerPlayer joueur, double portee) {
        Vec3 yeux = joueur.getEyePosition();
        Vec3 fin = yeux.add(joueur.getViewVector(1.0f).scale(portee));
        // Rays stop at block collision shapes and pass through fluids. When nothing is hit within
        // portee, the result type is MISS.
        return joueur.serverLevel().clip(new net.minecraft.world.level.ClipContext(
                yeux, fin, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, joueur));
    }

    /** Point au sol sous la surface visée, décalé hors du bloc touché. */
    private static Vec3 solSous(ServerPlayer joueur, BlockHitResult visee) {
        // Moves 0.4 out along the normal of the hit face, then 0.3 up. The start point then sits
        // outside the touched block, and a cast down from a floor hit does not begin inside it.
        Vec3 dehors = Vec3.atLowerCornerOf(visee.getDirection().getNormal()).scale(0.4);
        Vec3 depart = visee.getLocation().add(dehors).add(0.0, 0.3, 0.0);
        BlockHitResult dessous = joueur.serverLevel().clip(new net.minecraft.world.level.ClipContext(
                depart, depart.add(0.0, -10.0, 0.0),
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, joueur));
        // Casts up to 10 blocks down and returns a point 0.02 above the surface found. If nothing
        // is found, it returns the offset hit point, which may be in the air.
        if (dessous.getType() == HitResult.Type.BLOCK) {
            return dessous.getLocation().add(0.0, 0.02, 0.0);
        }
        return visee.getLocation().add(dehors);
    }

    @Nullable
    private static LivingEntity viserEntite(ServerPlayer joueur, double portee) {
        Vec3 yeux = joueur.getEyePosition();
        Vec3 regard = joueur.getViewVector(1.0f);
        // Clips the ray against blocks first, so a wall in the way shortens the reach and stops
        // targeting through it.
        Vec3 fin = joueur.serverLevel().clip(new ClipContext(yeux, yeux.add(regard.scale(portee)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, joueur)).getLocation();
        AABB zone = joueur.getBoundingBox().expandTowards(regard.scale(portee)).inflate(1.0);
        // Searches only living, alive entities other than the caster, in a box along the ray
        // padded by 1. The squared portee bounds the distance. The method returns null when
        // nothing qualifies.
        EntityHitResult impact = ProjectileUtil.getEntityHitResult(joueur, yeux, fin, zone,
                entite -> entite instanceof LivingEntity vivant && vivant != joueur && vivant.isAlive(),
                portee * portee);
        return impact != null && impact.getEntity() instanceof LivingEntity cible ? cible : null;
    }
}
