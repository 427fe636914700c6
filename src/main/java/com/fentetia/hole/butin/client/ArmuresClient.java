/*
 * Registers client-side armor rendering: model layer definitions, a glow layer on player and armor
 * stand renderers, and per-item render extensions. Each armor item is bound to a Forme, which
 * pairs an outer model layer with an inner one used only for the legs slot. The explicit sets and
 * the climber helmets use the shared ModelesArmure.INTERIEUR as their inner layer. Other armor
 * items are matched by their armor material key: the path after the hole_ prefix selects a
 * generated model. The climber helmets use the same rule to select a helmet model. All handlers
 * are static mod-bus subscribers, and the event bus decides when each one runs.
 */
package com.fentetia.hole.butin.client;

import com.fentetia.hole.butin.Peaux;
import com.fentetia.hole.escalade.Bivouac;
import com.fentetia.hole.escalade.CasqueGrimpeur;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.strate13.EquipementS13;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrement client des modèles d'armure (couches + extensions du renderer humanoïde).
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArmuresClient {

    private ArmuresClient() {}

    /** Enregistre les couches de modèle d'armure. */
    @SubscribeEvent
    public static void couches(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Layer definitions are registered here; Forme and LueurPlumobulle later bake layers by
        // location and need those definitions present.
        ModelesArmure.enregistrer(event);
    }

    /** Ajoute le calque de lueur plumobulle aux modèles joueur et au support d'armure. */
    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void lueurs(EntityRenderersEvent.AddLayers event) {
        // Each player skin model has its own renderer, so the glow layer must be added to every
        // one of them.
        for (PlayerSkin.Model peau : event.getSkins()) {
            EntityRenderer<? extends Player> rendu = event.getSkin(peau);
            // The pattern match both filters out non-player renderers and gives a concrete type
            // that addLayer accepts.
            if (rendu instanceof PlayerRenderer pr) {
                pr.addLayer(new LueurPlumobulle<>(pr, event.getEntityModels()));
            }
        }
        EntityRenderer<ArmorStand> sup = event.getRenderer(EntityType.ARMOR_STAND);
        // The raw LivingEntityRenderer (hence the unchecked suppression) gets the layer only when
        // its model is humanoid, since LueurPlumobulle copies pose from a HumanoidModel parent.
        if (sup instanceof LivingEntityRenderer lr
                && lr.getModel() instanceof HumanoidModel) {
            lr.addLayer(new LueurPlumobulle<>(lr, event.getEntityModels()));
        }
    }

    /**
     * Enregistre les extensions de rendu : chaque ensemble d'armure sait quel modèle porter
     * (interne/externe).
     */
    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        // Every piece in each Peaux set's pieces() list is registered against the set's outer
        // layer and the shared inner layer.
        habiller(event, ModelesArmure.PLUMOBULLE_EXT, Peaux.J_PLUMOBULLE);
        habiller(event, ModelesArmure.GRIMPINETTE_EXT, Peaux.J_GRIMPINETTE);
        habiller(event, ModelesArmure.RODEUR_EXT, Peaux.J_RODEUR);
        habiller(event, ModelesArmure.PIQUEMITE_EXT, Peaux.J_PIQUEMITE);
        habiller(event, ModelesArmure.GUETTEMARE_EXT, Peaux.J_GUETTEMARE);
        habiller(event, ModelesArmure.HAPPEVOILE_EXT, Peaux.J_HAPPEVOILE);
        habiller(event, ModelesArmure.BOURREBOUCHE_EXT, Peaux.J_BOURREBOUCHE);
        // vetir takes a list of DeferredItem, so single-piece entries such as boots or a mask are
        // wrapped with List.of.
        vetir(event, ModelesArmure.CARAPINCE_EXT, EquipementS3.jeuCarapince());
        vetir(event, ModelesArmure.SUCORAIL_EXT, EquipementS3.jeuSucorail());
        vetir(event, ModelesArmure.FEUTREES_EXT, List.of(EquipementS3.BOTTES_FEUTREES));
        vetir(event, ModelesArmure.MILLE_GUEULE_EXT, EquipementS4.jeuMilleGueule());
        vetir(event, ModelesArmure.MASQUE_VOILE_EXT, List.of(EquipementS4.MASQUE_VOILE));
        vetir(event, ModelesArmure.MEMBRANE_EXT, List.of(EquipementS4.BOTTES_MEMBRANE));
        // Panoplie Kéraunite : modèles extérieur et intérieur dédiés pour les 4 pièces.
        event.registerItem(new Forme(ModelesArmure.KERAUNITE_EXT, ModelesArmure.KERAUNITE_INT),
                EquipementS13.CASQUE.get(), EquipementS13.PLASTRON.get(),
                EquipementS13.JAMBIERES.get(), EquipementS13.BOTTES.get());

        // Toute pièce d'armure dont le matériau est fentetia_hole:hole_<matériau> reçoit le modèle
        // généré de ce matériau (ModelesArmureGeneres), s'il existe.
        Map<String, List<Item>> parMateriau = new HashMap<>();
        // Walks every registered item, so it relies on the item registry being filled before this
        // event fires; only ArmorItem instances whose material has a registry key get past
        // unwrapKey.
        for (Item it : BuiltInRegistries.ITEM) {
            if (it instanceof ArmorItem ai) {
                // Example: a material key fentetia_hole:hole_abc passes both filters, substring(5)
                // drops the five characters of hole_ to give abc, and the item is grouped under
                // abc only if ModelesArmureGeneres.EXT has that name.
                ai.getMaterial().unwrapKey().map(k -> k.location())
                        .filter(l -> l.getNamespace().equals("fentetia_hole") && l.getPath().startsWith("hole_"))
                        .map(l -> l.getPath().substring(5))
                        .filter(ModelesArmureGeneres.EXT::containsKey)
                        .ifPresent(nom -> parMateriau.computeIfAbsent(nom, x -> new ArrayList<>()).add(it));
            }
        }
        // One Forme per material name, registered once with every item collected for it; the inner
        // layer comes from ModelesArmureGeneres.INT under the same name.
        parMateriau.forEach((nom, liste) -> event.registerItem(
                new Forme(ModelesArmureGeneres.EXT.get(nom), ModelesArmureGeneres.INT.get(nom)),
                liste.toArray(Item[]::new)));

        // Casques de grimpeur (bivouac) : modèle choisi selon le matériau d'armure du casque.
        for (DeferredItem<CasqueGrimpeur> d : Bivouac.CASQUES) {
            // Same prefix rule as the loop above, but the name is looked up in
            // ModelesCasqueGrimpeur.EXT, and each helmet is registered with its own Forme.
            Item it = d.get();
            if (it instanceof ArmorItem ai) {
                ai.getMaterial().unwrapKey().map(k -> k.location())
                        .filter(l -> l.getNamespace().equals("fentetia_hole") && l.getPath().startsWith("hole_"))
                        .map(l -> l.getPath().substring(5))
                        .filter(ModelesCasqueGrimpeur.EXT::containsKey)
                        .ifPresent(nom -> event.registerItem(
                                new Forme(ModelesCasqueGrimpeur.EXT.get(nom), ModelesArmure.INTERIEUR), it));
            }
        }
    }

    /** Associe une liste de pièces à un modèle extérieur et au modèle intérieur commun. */
    private static void vetir(RegisterClientExtensionsEvent event, ModelLayerLocation ext,
            java.util.List<? extends net.neoforged.neoforge.registries.DeferredItem<?>> pieces) {
        // The cast is needed because the elements are DeferredItem<?>, whose get() yields an
        // unknown type.
        event.registerItem(new Forme(ext, ModelesArmure.INTERIEUR),
                pieces.stream().map(p -> (Item) p.get()).toArray(Item[]::new));
    }

    /**
     * Same registration as vetir, but the pieces come from a Peaux.Jeu.
     */
    private static void habiller(RegisterClientExtensionsEvent event, ModelLayerLocation ext, Peaux.Jeu jeu) {
        event.registerItem(new Forme(ext, ModelesArmure.INTERIEUR),
                jeu.pieces().stream().map(d -> (Item) d.get()).toArray(Item[]::new));
    }

    /**
     * Forme d'armure externe + interne (jambes) pour un ensemble, avec cache des modèles cuits.
     */
    private static final class Forme implements IClientItemExtensions {
        private final ModelLayerLocation exterieur;
        private final ModelLayerLocation interieur;
        /**
         * Both models start null and are baked on first request; one Forme instance then reuses
         * them for every wearer and every item registered with it.
         */
        private HumanoidModel<LivingEntity> mExt;
        private HumanoidModel<LivingEntity> mInt;

        Forme(ModelLayerLocation exterieur, ModelLayerLocation interieur) {
            this.exterieur = exterieur;
            this.interieur = interieur;
        }

        @SuppressWarnings("unchecked")
        @Override
        public HumanoidModel<?> getHumanoidArmorModel(LivingEntity porteur, ItemStack piece,
                EquipmentSlot place, HumanoidModel<?> original) {
            // The legs slot gets the inner layer and every other slot gets the outer one; a
            // helmet, chestplate or boots therefore all return mExt.
            if (place == EquipmentSlot.LEGS) {
                if (mInt == null) {
                    // Baking goes through Minecraft.getInstance(), so it happens at render time,
                    // and only once per Forme.
                    mInt = new HumanoidModel<>(Minecraft.getInstance()
                            .getEntityModels().bakeLayer(interieur));
                }
                return mInt;
            }
            if (mExt == null) {
                mExt = new HumanoidModel<>(Minecraft.getInstance()
                        .getEntityModels().bakeLayer(exterieur));
            }
            return mExt;
        }
    }
}
