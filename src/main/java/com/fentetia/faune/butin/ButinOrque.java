package com.fentetia.faune.butin;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.FentetiaFaune;
import com.fentetia.faune.betes.Orque;
import com.fentetia.faune.betes.RequinBlanc;
import com.fentetia.faune.betes.RequinMarteau;
import com.fentetia.faune.betes.RequinRenard;
import com.fentetia.faune.betes.RequinTigre;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Butin et effets de l'orque : immobilité tonique, fuite des requins et élan
 * aquatique.
 */
public final class ButinOrque {
    /**
     * This register shares the "fentetia_faune" namespace with the effect registers in ButinRequin
     * and ButinTigre, so effect names must stay distinct across all three.
     */
    public static final DeferredRegister<MobEffect> EFFETS = DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_faune");
    /** Immobilité tonique : la créature est arrêtée tant que l'effet dure. */
    public static final DeferredHolder<MobEffect, MobEffect> TONIQUE = EFFETS.register("immobilite_tonique",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x6E8CA0) {});
    /** Fuite : le requin touché s'éloigne de l'orque la plus proche. */
    public static final DeferredHolder<MobEffect, MobEffect> FUITE = EFFETS.register("fuite_orque",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x1C2838) {});
    /** Efficacité de déplacement dans l'eau accrue. */
    public static final DeferredHolder<MobEffect, MobEffect> ELAN = EFFETS.register("elan_orque",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xD7E4EA) {}
                    .addAttributeModifier(Attributes.WATER_MOVEMENT_EFFICIENCY, FauneMod.id("elan_orque"), 0.2D,
                            AttributeModifier.Operation.ADD_VALUE));

    public static final DeferredItem<Item> DENT = FentetiaFaune.OBJETS.registerSimpleItem("orca_conical_ivory_tooth", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> MELON = FentetiaFaune.OBJETS.registerSimpleItem("orca_acoustic_melon", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> LARD = FentetiaFaune.OBJETS.registerSimpleItem("cetacean_dense_blubber", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> VIANDE_CRUE = FentetiaFaune.OBJETS.registerSimpleItem("raw_orca_meat", new Item.Properties().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.4F).build()));
    public static final DeferredItem<Item> VIANDE_CUITE = FentetiaFaune.OBJETS.registerSimpleItem("cooked_orca_meat", new Item.Properties().food(new FoodProperties.Builder().nutrition(9).saturationModifier(0.9F).build()));
    public static final DeferredItem<ResonateurOrque> RESONATEUR = FentetiaFaune.OBJETS.register("orca_echolocation_resonator", ResonateurOrque::new);
    public static final DeferredItem<HallebardeOrque> HALLEBARDE = FentetiaFaune.OBJETS.register("orca_ivory_halberd", HallebardeOrque::new);

    private ButinOrque() {
    }

    /** Vrai pour les requins du mod. */
    public static boolean estRequin(Entity entite) {
        return entite instanceof RequinBlanc || entite instanceof RequinMarteau
                || entite instanceof RequinRenard || entite instanceof RequinTigre;
    }

    /** Vrai pour une entité absente, ou un joueur créatif ou spectateur. */
    public static boolean protege(Entity entite) {
        // A null entity counts as protected, so callers may pass a target that may be absent.
        if (entite == null || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite)) {
            return true;
        }
        return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    public static boolean tonique(LivingEntity vivant) {
        return vivant.hasEffect(TONIQUE);
    }

    public static boolean elan(LivingEntity vivant) {
        return vivant.hasEffect(ELAN);
    }

    /** Applique l'immobilité tonique et un fort ralentissement, sauf aux entités protégées et aux orques. */
    public static void figer(LivingEntity cible, int ticks) {
        // Orcas are never frozen, even by their own effect.
        if (protege(cible) || cible instanceof Orque) {
            return;
        }
        cible.addEffect(new MobEffectInstance(TONIQUE, ticks, 0, false, true, true));
        // Amplifier 10 (level 11) stops walking almost entirely. Its particles are hidden, and it
        // lasts as long as the tonic immobility.
        cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 10, false, false, true));
    }

    /** Applique la fuite à un requin non protégé. */
    public static void effrayer(LivingEntity requin, int ticks) {
        if (protege(requin) || !estRequin(requin)) {
            return;
        }
        requin.addEffect(new MobEffectInstance(FUITE, ticks, 0, false, true, true));
    }

    /**
     * Remplace le mouvement de la bête si elle est figée ou en fuite ; renvoie vrai
     * quand le mouvement a été pris en charge ici.
     */
    public static boolean intercepte(Mob bete) {
        // Returns false wherever the AI is not effective, so normal movement runs there.
        if (!bete.isEffectiveAi()) {
            return false;
        }
        // Immobility takes priority over flight. Speed is zeroed and pitch levelled every call.
        if (tonique(bete)) {
            bete.setDeltaMovement(Vec3.ZERO);
            bete.setXRot(0.0F);
            return true;
        }
        if (!bete.hasEffect(FUITE)) {
            return false;
        }

        // With no living orca in range, the flight effect does nothing and normal movement
        // resumes.
        Orque source = proche(bete);
        if (source == null) {
            return false;
        }
        double dx = bete.getX() - source.getX();
        double dz = bete.getZ() - source.getZ();
        // 0.04 is 0.2 squared. Within 0.2 blocks horizontally the direction away from the orca is
        // undefined, so movement is not taken over.
        if (dx * dx + dz * dz < 0.04D) {
            return false;
        }
        // cap orienté à l'opposé de l'orque
        float cap = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bete.setYRot(cap);
        bete.yBodyRot = cap;
        float rad = cap * ((float) Math.PI / 180.0F);
        // Fixed speed of 0.34 blocks per tick horizontally, with a slight downward drift of 0.02.
        bete.setDeltaMovement(-Mth.sin(rad) * 0.34D, -0.02D, Mth.cos(rad) * 0.34D);
        // The move is applied here, and returning true tells the caller to skip the mob's own
        // movement.
        bete.move(MoverType.SELF, bete.getDeltaMovement());
        return true;
    }

    private static Orque proche(Mob bete) {
        // Searches 48 blocks horizontally and 24 vertically around the hitbox, among living orcas
        // only. The nearest one by squared 3D distance wins.
        AABB zone = bete.getBoundingBox().inflate(48.0D, 24.0D, 48.0D);
        Orque meilleure = null;
        double dist = Double.MAX_VALUE;
        for (Orque orque : bete.level().getEntitiesOfClass(Orque.class, zone, LivingEntity::isAlive)) {
            double d = bete.distanceToSqr(orque);
            if (d < dist) {
                dist = d;
                meilleure = orque;
            }
        }
        return meilleure;
    }
}
