package com.fentetia.mobhead.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.mobhead.Allure;
import com.fentetia.mobhead.HeadVariants;
import com.fentetia.mobhead.FentetiaMobHead;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.SheepFurModel;
import net.minecraft.client.model.SkullModelBase;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerDataHolder;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SkullBlock;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Rend la tete d'un mob, directement depuis son modele. */
public final class HeadModelRenderer {

    /** Largeur cible d'une tete, en pixels de modele. */
    private static final float TARGET_WIDTH = 8.0F;

    /** Hauteur maximale d'une tete, en pixels de modele. */
    private static final float MAX_HEIGHT = 12.0F;

    /** Encombrement maximal de toute la selection, en pixels de modele. */
    private static final float MAX_EXTENT = 20.0F;

    /** Taille, en blocs, du rendu de repli de l'entite entiere. */
    private static final float FALLBACK_SIZE = 0.5F;

    /** Mots decrivant des accessoires de tete. */
    private static final Set<String> ACCESSORY_WORDS = Set.of("ear", "ears", "mouth", "nose", "beak",
            "jaw", "horn", "horns", "gill", "gills", "snout", "hat", "wattle", "eye", "eyes",
            "antenna", "antennae", "crest", "tusk", "tusks", "fang", "fangs", "whisker", "whiskers");

    /** Mots decrivant des parties du corps, qui ne vont pas sur une tete. */
    private static final Set<String> EXCLUDED_WORDS = Set.of("saddle", "bridle", "reins", "chest", "mane",
            "neck", "harness", "tail", "leg", "legs", "foot", "feet", "haunch", "arm", "arms",
            "wing", "wings", "body", "fin", "fins", "tentacle", "tentacles");

    /** Separe un nom de piece en mots, sur les soulignes et les chiffres. */
    private static final Pattern WORD_SPLIT = Pattern.compile("[_\\d]+");

    /** Texture de la laine des moutons, portee a part du modele principal. */
    private static final net.minecraft.resources.ResourceLocation SHEEP_FUR_TEXTURE =
            net.minecraft.resources.ResourceLocation.withDefaultNamespace(
                    "textures/entity/sheep/sheep_fur.png");

    /**
     * Resolved once when the class loads. invokeParts turns a failed call into an
     * IllegalStateException, which render catches so that the mob is marked broken.
     */
    private static final Method AGEABLE_HEAD_PARTS =
            ObfuscationReflectionHelper.findMethod(AgeableListModel.class, "headParts");
    private static final Method AGEABLE_BODY_PARTS =
            ObfuscationReflectionHelper.findMethod(AgeableListModel.class, "bodyParts");

    /** Les trois champs de {@link WalkAnimationState} qu'on doit poser un a un. */
    private static final java.lang.reflect.Field PAS_VITESSE = champPas("speed");
    private static final java.lang.reflect.Field PAS_VITESSE_AVANT = champPas("speedOld");
    private static final java.lang.reflect.Field PAS_POSITION = champPas("position");

    /** Portee de la selection : la tete, le devant du corps, ou le modele entier. */
    private enum Mode {
        HEAD,
        BODY,
        WHOLE
    }

    /** Pieces retenues pour le rendu ; seules les selections partielles filtrent les enfants exclus. */
    private record Selection(Mode mode, List<ModelPart> parts, String label) {

        boolean filters() {
            return mode != Mode.WHOLE;
        }
    }

    /**
     * Decor vanilla que le rendu d'une entite pose lui-meme, absent du modele de base :
     * laine du mouton, type et metier du villageois.
     */
    private record Layer(List<ModelPart> parts, net.minecraft.resources.ResourceLocation texture, int color) {}

    /**
     * Les bornes d'un modele, en pixels de modele :
     * {@code [minX, minY, minZ, maxX, maxY, maxZ]}.
     *
     * @param main  les bornes servant au cadrage (plus gros cube, ou tout pour un modele entier)
     * @param full  toute la selection, accessoires compris
     * @param scale facteur a appliquer
     */
    private record Fit(float[] main, float[] full, float scale) {}

    private HeadModelRenderer() {}

    /** Recupere un champ de {@link WalkAnimationState} pour pouvoir le poser. Null si verrouille. */
    @Nullable
    private static java.lang.reflect.Field champPas(String nom) {
        try {
            java.lang.reflect.Field champ = WalkAnimationState.class.getDeclaredField(nom);
            champ.setAccessible(true);
            return champ;
        } catch (ReflectiveOperationException e) {
            FentetiaMobHead.LOGGER.warn("[Heads] pas {} illisible.", nom, e);
            return null;
        }
    }

    /**
     * Pose les trois composantes du pas par reflexion ; a defaut d'acces, passe par
     * {@link WalkAnimationState#setSpeed} et {@code update}.
     */
    private static void poserPas(WalkAnimationState etat, float vitesse, float position) {
        // speedOld gets the same value as speed, so any interpolation between them gives that
        // speed at every partial tick. If a write fails partway, the fields already written keep
        // their new values.
        try {
            if (PAS_VITESSE != null) {
                PAS_VITESSE.setFloat(etat, vitesse);
            }
            if (PAS_VITESSE_AVANT != null) {
                PAS_VITESSE_AVANT.setFloat(etat, vitesse);
            }
            if (PAS_POSITION != null) {
                PAS_POSITION.setFloat(etat, position);
            }
        } catch (IllegalAccessException e) {
            // This path only runs when a reflective write throws. update then moves the position
            // by the speed, so the requested position is not applied.
            etat.setSpeed(vitesse);
            etat.update(vitesse, 1.0F);
        }
    }

    /**
     * Rend la tete du mob decrit par une entree, dans n'importe quelle variante.
     * Sans modele mesurable, l'entite entiere est rendue en reduction.
     */
    public static void render(ResourceLocation entityId, String variant, float yaw,
                              PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Entity entity = dummy(entityId, variant);
        if (entity == null) {
            return;
        }
        // The pop in finally keeps the caller's stack balanced even when rendering throws.
        poseStack.pushPose();
        try {
            if (!renderModel(entity, yaw, poseStack, buffers, packedLight)) {
                renderWholeEntity(entity, yaw, poseStack, buffers, packedLight);
            }
        } catch (RuntimeException e) {
            // Un mob dont le rendu echoue n'est plus retente.
            BROKEN.add(entityId);
            FentetiaMobHead.LOGGER.warn("[Heads] rendu de la tête {} impossible, désactivé.", entityId, e);
        } finally {
            poseStack.popPose();
        }
    }

    /** Si l'entite factice decrite vole, selon {@link Allure#vole}. */
    public static boolean vole(ResourceLocation entityId, String variant) {
        Entity entity = dummy(entityId, variant);
        return entity instanceof LivingEntity vivant && Allure.vole(vivant);
    }

    /**
     * Rend l'entite entiere en figurine animee : orientation, marche, attaque, blessure et mort
     * sont posees sur l'entite factice avant le rendu.
     *
     * @param marche  la vitesse de marche, ramenee entre 0 et 1
     * @param membre  la position des membres dans le cycle de marche
     * @param attaque l'avancement du coup porte
     * @param blesse  le temps de blessure restant
     * @param mort    le temps de mort ecoule
     * @param age     l'age de l'entite, en ticks
     * @param partiel la fraction de tick
     */
    public static void renderAnime(ResourceLocation entityId, String variant, float yaw, float tete,
                                   float pitch, float marche, float membre, float attaque,
                                   int blesse, int mort, float age, float partiel,
                                   PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Entity entity = dummy(entityId, variant);
        if (entity == null) {
            return;
        }
        if (entity instanceof LivingEntity vivant) {
            // Example: age 12.7 gives tickCount 12. The fraction is passed separately as partiel.
            vivant.tickCount = net.minecraft.util.Mth.floor(age);
            vivant.setYRot(yaw);
            vivant.yRotO = yaw;
            vivant.yBodyRot = yaw;
            vivant.yBodyRotO = yaw;
            vivant.setYHeadRot(tete);
            vivant.yHeadRotO = tete;
            vivant.setXRot(pitch);
            vivant.xRotO = pitch;
            vivant.attackAnim = attaque;
            vivant.oAttackAnim = attaque;
            // The swing counts as active only above 0.08, so tiny leftover values draw no arm
            // swing.
            vivant.swinging = attaque > 0.08F;
            vivant.swingTime = attaque > 0.08F ? 1 : 0;
            vivant.hurtTime = Math.max(0, blesse);
            // hurtTime is clamped to 0 or more. hurtDuration stays fixed at 10 whatever blesse is.
            vivant.hurtDuration = 10;
            vivant.deathTime = Math.max(0, mort);
            poserPas(vivant.walkAnimation, net.minecraft.util.Mth.clamp(marche, 0.0F, 1.0F), membre);
        }
        // Ramene la plus grande dimension de la boite de collision a une taille fixe.
        float taille = entity instanceof LivingEntity vivant
                ? Math.max(vivant.getBbWidth(), vivant.getBbHeight()) : 1.0F;
        // The largest collision dimension is brought to 0.45 block. Example: a 0.6 x 1.8 box gives
        // 0.45 / 1.8 = 0.25. Sizes of 0.05 or less keep the plain 0.45, so the scale can't blow
        // up.
        float echelle = taille > 0.05F ? 0.45F / taille : 0.45F;
        poseStack.pushPose();
        try {
            poseStack.scale(echelle, echelle, echelle);
            EntityRenderer<? super Entity> rendu = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
            rendu.render(entity, yaw, partiel, poseStack, buffers, packedLight);
        } catch (RuntimeException e) {
            BROKEN.add(entityId);
            FentetiaMobHead.LOGGER.warn("[Heads] figurine {} impossible.", entityId, e);
        } finally {
            poseStack.popPose();
        }
    }

    /** Vide les caches d'entites factices et de modeles. */
    public static void clearCache() {
        DUMMIES.clear();
        BROKEN.clear();
        // With dummyLevel null, the next dummy call clears and rebinds to the current level. The
        // models are baked again on their next use.
        dummyLevel = null;
        sheepFurModel = null;
        dragonHeadModel = null;
    }

    /**
     * Decrit le rendu d'un mob, pour le diagnostic :
     * mode et pieces retenues, modele, et bornes mesurees au repos.
     */
    public static String describe(ResourceLocation entityId, String variant) {
        Entity entity = dummy(entityId, variant);
        if (entity == null) {
            return "no entity";
        }
        EntityRenderer<? super Entity> renderer = Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(entity);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
            Selection selection = select(livingRenderer.getModel());
            if (selection == null) {
                return "ENTITY_FALLBACK model=" + livingRenderer.getModel().getClass().getSimpleName();
            }
            // Bounds are measured at rest. The original poses are put back in finally, even if fit
            // throws.
            Map<ModelPart, PartPose> saved = resetPoses(selection.parts());
            try {
                Fit fit = fit(selection);
                if (fit == null) {
                    return "EMPTY " + selection.label();
                }
                return String.format(Locale.ROOT, "%s %s model=%s main=%s full=%s scale=%.3f",
                        selection.mode(), selection.label(),
                        livingRenderer.getModel().getClass().getSimpleName(),
                        size(fit.main()), size(fit.full()), fit.scale());
            } finally {
                saved.forEach(ModelPart::loadPose);
            }
        }
        return String.format(Locale.ROOT, "ENTITY_FALLBACK renderer=%s bb=%.2fx%.2f",
                renderer.getClass().getSimpleName(), entity.getBbWidth(), entity.getBbHeight());
    }

    /**
     * Prints width x height x depth, one decimal, in model pixels.
     */
    private static String size(float[] bornes) {
        return String.format(Locale.ROOT, "%.1fx%.1fx%.1f",
                bornes[3] - bornes[0], bornes[4] - bornes[1], bornes[5] - bornes[2]);
    }

    /**
     * Les couches de decor de ces mobs viennent de leur renderer, pas de leur modele :
     * un mouton a la couleur de sa laine, un villageois a son type et son metier.
     */
    private static void addVanillaLayers(Entity entity, Selection selection, List<Layer> layers) {
        // Sheep wool uses the parts of its own fur model, not the selection, and tints them with
        // the sheep's colour.
        if (entity instanceof Sheep sheep) {
            Selection fur = select(sheepFurModel());
            if (fur != null) {
                layers.add(new Layer(fur.parts(), SHEEP_FUR_TEXTURE, Sheep.getColor(sheep.getColor())));
            }
            return;
        }
        if (entity instanceof Villager || entity instanceof ZombieVillager) {
            String folder = entity instanceof ZombieVillager ? "zombie_villager" : "villager";
            // The cast relies on both Villager and ZombieVillager implementing VillagerDataHolder.
            VillagerData data = ((VillagerDataHolder) entity).getVillagerData();
            net.minecraft.resources.ResourceLocation type = BuiltInRegistries.VILLAGER_TYPE.getKey(data.getType());
            // The type and profession overlays reuse the base parts with another texture. A colour
            // of -1 is opaque white, so the texture is left untinted.
            layers.add(new Layer(selection.parts(),
                    villagerTexture(folder, "type", type), -1));
            // The NONE profession adds no overlay, so only the type layer is drawn.
            if (data.getProfession() != VillagerProfession.NONE) {
                net.minecraft.resources.ResourceLocation profession =
                        BuiltInRegistries.VILLAGER_PROFESSION.getKey(data.getProfession());
                layers.add(new Layer(selection.parts(),
                        villagerTexture(folder, "profession", profession), -1));
            }
        }
    }

    /** Texture d'un villageois : {@code textures/entity/<dossier>/<sorte>/<id>.png}. */
    private static net.minecraft.resources.ResourceLocation villagerTexture(
            String folder, String kind, net.minecraft.resources.ResourceLocation id) {
        // The namespace of the id is kept. Example: minecraft:plains with folder "villager" and
        // kind "type" gives minecraft:textures/entity/villager/type/plains.png.
        return id.withPath(chemin -> "textures/entity/" + folder + "/" + kind + "/" + chemin + ".png");
    }

    @Nullable
    private static SheepFurModel<Sheep> sheepFurModel;

    /**
     * Baked on first use and then reused until clearCache.
     */
    private static SheepFurModel<Sheep> sheepFurModel() {
        if (sheepFurModel == null) {
            sheepFurModel = new SheepFurModel<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHEEP_FUR));
        }
        return sheepFurModel;
    }

    private static final Map<String, Entity> DUMMIES = new HashMap<>();
    private static final Set<ResourceLocation> BROKEN = new HashSet<>();
    @Nullable
    private static Level dummyLevel;

    /**
     * Entite factice du mob, dans la variante voulue, mise en cache pour le niveau courant.
     * Un mob qu'on ne sait pas creer est ecarte.
     */
    @Nullable
    private static Entity dummy(ResourceLocation entityId, String variant) {
        // With no level loaded nothing can be created, so every render and describe call draws or
        // reports nothing.
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return null;
        }
        // Cached dummies belong to the old level and are dropped when the level changes. BROKEN is
        // kept across levels.
        if (level != dummyLevel) {
            DUMMIES.clear();
            dummyLevel = level;
        }
        if (BROKEN.contains(entityId)) {
            return null;
        }

        // One cache entry per id and variant. Example: "minecraft:pig#" for the default variant.
        String key = entityId + "#" + variant;
        Entity cached = DUMMIES.get(key);
        if (cached != null) {
            return cached;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(entityId).orElse(null);
        Entity entity = null;
        try {
            entity = type != null ? type.create(level) : null;
            // An empty variant keeps the entity exactly as created.
            if (entity != null && !variant.isEmpty()) {
                HeadVariants.sourceFor(entity).apply(entity, variant);
            }
        } catch (Exception | LinkageError e) {
            FentetiaMobHead.LOGGER.debug("[Heads] entité factice {} impossible.", entityId, e);
            entity = null;
        }
        // An unknown id, a null from create, or a failed variant all mark the id broken for the
        // rest of the session.
        if (entity == null) {
            BROKEN.add(entityId);
            return null;
        }
        DUMMIES.put(key, entity);
        return entity;
    }

    private static boolean renderModel(Entity entity, float yaw, PoseStack poseStack,
                                       MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super Entity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
            Selection selection = select(livingRenderer.getModel());
            if (selection == null) {
                return false;
            }

            List<Layer> layers = new ArrayList<>();
            // The base texture comes first, so the overlays are drawn after it.
            layers.add(new Layer(selection.parts(), renderer.getTextureLocation(entity), -1));
            addVanillaLayers(entity, selection, layers);

            List<ModelPart> parts = new ArrayList<>();
            layers.forEach(layer -> parts.addAll(layer.parts()));
            // Parts of every layer are reset, including the sheep fur model, because all of them
            // are drawn.
            Map<ModelPart, PartPose> saved = resetPoses(parts);
            try {
                Fit fit = fit(selection);
                if (fit == null) {
                    return false;
                }
                float[] main = fit.main();

                // Model space has Y pointing down. Flipping X and Y turns it upright, as the
                // vanilla living renderer does.
                poseStack.scale(-1.0F, -1.0F, 1.0F);
                poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
                // The translation comes after the scale, so it is in scaled model units. Dividing
                // by 16 converts pixels to blocks, and dividing by 32 also halves min+max to get
                // the centre. Example: main X from -2 to 6 moves the model by -4 / 32 = -0.125
                // block.
                poseStack.scale(fit.scale(), fit.scale(), fit.scale());
                // Centrage X/Z d'après le cube principal, pour que la tete soit au milieu de l'image.
                poseStack.translate(
                        -(main[0] + main[3]) / 32.0F,
                        -fit.full()[4] / 16.0F,
                        -(main[2] + main[5]) / 32.0F);

                // Each layer gets its own buffer for its texture, with back faces kept.
                for (Layer layer : layers) {
                    VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(layer.texture()));
                    for (ModelPart part : layer.parts()) {
                        renderTree(part, selection.filters(), poseStack, consumer,
                                packedLight, layer.color());
                    }
                }
                // Returning false sends render to the whole-entity fallback.
                return true;
            } finally {
                saved.forEach(ModelPart::loadPose);
            }
        }
        return false;
    }

    /** Modele de crane du dragon, cree a la demande. */
    @Nullable
    private static SkullModelBase dragonHeadModel;
    private static final ResourceLocation ENDER_DRAGON = ResourceLocation.withDefaultNamespace("ender_dragon");

    private static void renderDragonHead(float yaw, PoseStack poseStack, MultiBufferSource buffers,
                                         int packedLight) {
        if (dragonHeadModel == null) {
            dragonHeadModel = SkullBlockRenderer.createSkullRenderers(Minecraft.getInstance().getEntityModels())
                    .get(SkullBlock.Types.DRAGON);
        }
        poseStack.pushPose();
        // Le crane se dessine depuis le coin du bloc : on le recentre sur l'origine.
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        SkullBlockRenderer.renderSkull(null, yaw, 0.0F, poseStack, buffers, packedLight, dragonHeadModel,
                SkullBlockRenderer.getRenderType(SkullBlock.Types.DRAGON, null));
        poseStack.popPose();
    }

    /** Dernier recours : les entites sans modele expose, le renderer les dessine tout de même. */
    private static void renderWholeEntity(Entity entity, float yaw, PoseStack poseStack,
                                          MultiBufferSource buffers, int packedLight) {
        // The largest collision dimension becomes FALLBACK_SIZE. Example: a 0.9 x 1.4 box gives
        // 0.5 / 1.4, about 0.357.
        float size = Math.max(entity.getBbWidth(), entity.getBbHeight());
        float scale = size > 0.0F ? FALLBACK_SIZE / size : 1.0F;
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.scale(scale, scale, scale);
        Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(entity)
                .render(entity, 0.0F, 0.0F, poseStack, buffers, packedLight);
    }

    /**
     * Choisit les pieces a rendre dans le modele.
     *
     * Cascade : les parties d'un AgeableListModel d'abord, puis la racine d'un HierarchicalModel,
     * les {@code parts()} d'un ListModel, et les champs ModelPart en derniere ressource.
     */
    @Nullable
    private static Selection select(EntityModel<?> model) {
        // The checks run in order and the first match wins. An AgeableListModel with no parts
        // falls through to the next checks.
        if (model instanceof AgeableListModel<?> ageable) {
            List<ModelPart> parts = new ArrayList<>();
            addUnique(parts, invokeParts(AGEABLE_HEAD_PARTS, ageable));
            addUnique(parts, invokeParts(AGEABLE_BODY_PARTS, ageable));
            if (!parts.isEmpty()) {
                return new Selection(Mode.WHOLE, parts, "ageable");
            }
        }
        if (model instanceof HierarchicalModel<?> hierarchical) {
            return new Selection(Mode.WHOLE, List.of(hierarchical.root()), "root");
        }
        if (model instanceof ListModel<?> list) {
            List<ModelPart> parts = new ArrayList<>();
            list.parts().forEach(parts::add);
            return parts.isEmpty() ? null : new Selection(Mode.WHOLE, parts, "parts()");
        }

        // EntityModel nu : repli par réflexion sur les ModelPart.
        return allFields(model);
    }

    /**
     * Nulls and repeats are skipped, so a part listed as both head and body is drawn once.
     */
    private static void addUnique(List<ModelPart> parts, Iterable<ModelPart> more) {
        for (ModelPart part : more) {
            if (part != null && !parts.contains(part)) {
                parts.add(part);
            }
        }
    }

    /**
     * Tous les ModelPart accessibles par réflexion, pour les EntityModel nus qui n'exposent
     * ni {@code parts()} ni {@code root()}.
     */
    @Nullable
    private static Selection allFields(EntityModel<?> model) {
        List<ModelPart> parts = new ArrayList<>();
        // Walks up the superclasses, stopping before EntityModel. Static and inaccessible fields
        // are skipped.
        for (Class<?> type = model.getClass(); type != null && type != EntityModel.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == ModelPart.class && !java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.trySetAccessible()) {
                    try {
                        ModelPart part = (ModelPart) field.get(model);
                        if (part != null && !parts.contains(part)) {
                            parts.add(part);
                        }
                    } catch (IllegalAccessException e) {
                        FentetiaMobHead.LOGGER.debug("[Heads] champ {} illisible.", field, e);
                    }
                }
            }
        }
        return parts.isEmpty() ? null : new Selection(Mode.WHOLE, parts, "fields");
    }

    /** Les premiers segments d'un modele segmente : {@code segment0}, et {@code segment1} s'il existe. */
    @Nullable
    private static Selection frontSegments(ModelPart root) {
        ModelPart first = root.children.get("segment0");
        if (first == null) {
            return null;
        }
        ModelPart second = root.children.get("segment1");
        return second != null ? new Selection(Mode.BODY, List.of(first, second), "segment0+segment1")
                : new Selection(Mode.BODY, List.of(first), "segment0");
    }

    /** La tete lue dans le champ {@code head} du modele, avec les champs accessoires. */
    @Nullable
    private static Selection fromFields(EntityModel<?> model) {
        ModelPart head = null;
        List<ModelPart> accessories = new ArrayList<>();
        StringBuilder label = new StringBuilder("field:head");
        for (Class<?> type = model.getClass(); type != null && type != EntityModel.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() != ModelPart.class || java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        || !field.trySetAccessible()) {
                    continue;
                }
                String name = field.getName().toLowerCase(Locale.ROOT);
                try {
                    ModelPart part = (ModelPart) field.get(model);
                    if (part == null) {
                        continue;
                    }
                    if (name.equals("head")) {
                        head = part;
                    } else if (isAccessory(field.getName())) {
                        accessories.add(part);
                        label.append('+').append(field.getName());
                    }
                } catch (IllegalAccessException e) {
                    FentetiaMobHead.LOGGER.debug("[Heads] champ {} illisible.", field, e);
                }
            }
        }
        if (head == null) {
            return null;
        }
        List<ModelPart> parts = new ArrayList<>();
        parts.add(head);
        parts.addAll(accessories);
        return new Selection(Mode.HEAD, parts, label.toString());
    }

    /** Cherche en largeur la premiere piece non vide portant l'un des noms, et ses freres accessoires. */
    @Nullable
    private static Selection findNamed(List<ModelPart> roots, Mode mode, String... names) {
        ArrayDeque<ModelPart> queue = new ArrayDeque<>(roots);
        while (!queue.isEmpty()) {
            ModelPart parent = queue.poll();
            for (String name : names) {
                ModelPart match = parent.children.get(name);
                if (match == null || (match.cubes.isEmpty() && match.children.isEmpty())) {
                    continue;
                }

                List<ModelPart> parts = new ArrayList<>();
                parts.add(match);
                StringBuilder label = new StringBuilder(name);
                parent.children.forEach((siblingName, sibling) -> {
                    if (sibling != match && isAccessory(siblingName)) {
                        parts.add(sibling);
                        label.append('+').append(siblingName);
                    }
                });
                return new Selection(mode, parts, label.toString());
            }
            queue.addAll(parent.children.values());
        }
        return null;
    }

    /** Invoque par reflexion une methode protegee d'{@link AgeableListModel}. */
    @SuppressWarnings("unchecked")
    private static List<ModelPart> invokeParts(Method method, AgeableListModel<?> model) {
        // Any access failure becomes an IllegalStateException for the caller.
        try {
            List<ModelPart> parts = new ArrayList<>();
            ((Iterable<ModelPart>) method.invoke(model)).forEach(parts::add);
            return parts;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("AgeableListModel#" + method.getName() + " inaccessible", e);
        }
    }

    /**
     * Remet toutes les pieces au repos le temps des mesures et du rendu ;
     * renvoie leurs poses d'origine pour les restaurer.
     */
    private static Map<ModelPart, PartPose> resetPoses(List<ModelPart> parts) {
        // Keyed by instance. Every pose is stored before any reset, so a part reachable from two
        // roots is saved in its original pose only once.
        Map<ModelPart, PartPose> saved = new IdentityHashMap<>();
        for (ModelPart part : parts) {
            part.getAllParts().forEach(child -> saved.putIfAbsent(child, child.storePose()));
        }
        saved.keySet().forEach(ModelPart::resetPose);
        return saved;
    }

    @Nullable
    private static Fit fit(Selection selection) {
        // Bounds start inverted. If no visible cube is added, min stays above max and fit returns
        // null.
        float[] full = emptyBounds();
        for (ModelPart part : selection.parts()) {
            accumulate(part, new PoseStack(), true, selection.filters(), full);
        }
        if (full[0] > full[3]) {
            return null;
        }

        // Cadrage sur le cube de la tete, pas sur le grand axe
        float[] main = full;
        // Partial selections are framed on the largest cube of their first part. If that part has
        // no usable cube, its whole filtered tree is used instead.
        if (selection.mode() != Mode.WHOLE) {
            main = mainCubeBounds(selection.parts().getFirst());
            if (main[0] > main[3]) {
                main = emptyBounds();
                accumulate(selection.parts().getFirst(), new PoseStack(), true, true, main);
            }
        }

        // The 0.001 floor avoids dividing by zero for flat pieces.
        float width = Math.max(main[3] - main[0], 0.001F);
        float height = Math.max(main[4] - main[1], 0.001F);
        float depth = Math.max(main[5] - main[2], 0.001F);
        // A head is fitted by its width or depth to 8 px, with height capped at 12. Example: an
        // 8x8x8 head gives min(1, 1.5) = 1. Other modes fit the largest axis, so a part 16 px tall
        // gives 0.5.
        float scale = selection.mode() == Mode.HEAD
                ? Math.min(TARGET_WIDTH / Math.max(width, depth), MAX_HEIGHT / height)
                : TARGET_WIDTH / Math.max(height, Math.max(width, depth));

        // Plafond sur l'encombrement total, accessoires compris.
        float extent = Math.max(full[3] - full[0], Math.max(full[4] - full[1], full[5] - full[2]));
        // Example: a total extent of 40 px caps the scale at 0.5. A zero extent gives positive
        // infinity, which leaves the scale unchanged.
        scale = Math.min(scale, MAX_EXTENT / extent);

        return new Fit(main, full, scale);
    }

    private static float[] emptyBounds() {
        return new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    }

    /** Bornes du plus gros cube de la piece, enfants exclus mis a part. */
    private static float[] mainCubeBounds(ModelPart head) {
        float[] bounds = emptyBounds();
        // A one-slot array, so the recursion can update it. Starting at -1 lets even a zero-volume
        // cube win first.
        float[] largestVolume = {-1.0F};
        findLargestCube(head, new PoseStack(), largestVolume, bounds);
        return bounds;
    }

    private static void findLargestCube(ModelPart part, PoseStack poseStack, float[] largestVolume, float[] bounds) {
        // An invisible part hides its whole subtree. skipDraw hides only the part's own cubes; its
        // children are still visited.
        if (!part.visible) {
            return;
        }
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        if (!part.skipDraw) {
            for (ModelPart.Cube cube : part.cubes) {
                float volume = (cube.maxX - cube.minX) * (cube.maxY - cube.minY) * (cube.maxZ - cube.minZ);
                if (volume > largestVolume[0]) {
                    largestVolume[0] = volume;
                    // The bounds are cleared first so they always hold only the current largest
                    // cube.
                    System.arraycopy(emptyBounds(), 0, bounds, 0, bounds.length);
                    addCube(poseStack.last().pose(), cube, bounds);
                }
            }
        }
        // Excluded children are always skipped here, whatever the mode.
        part.children.forEach((name, child) -> {
            if (!isExcluded(name)) {
                findLargestCube(child, poseStack, largestVolume, bounds);
            }
        });
        poseStack.popPose();
    }

    /** Extension geometrique d'un arbre, translations et rotations comprises. */
    private static void accumulate(ModelPart part, PoseStack poseStack, boolean withChildren, boolean filter, float[] bounds) {
        if (!part.visible) {
            return;
        }
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        if (!part.skipDraw) {
            for (ModelPart.Cube cube : part.cubes) {
                addCube(poseStack.last().pose(), cube, bounds);
            }
        }
        if (withChildren) {
            part.children.forEach((name, child) -> {
                if (!filter || !isExcluded(name)) {
                    accumulate(child, poseStack, true, filter, bounds);
                }
            });
        }
        poseStack.popPose();
    }

    private static void addCube(Matrix4f pose, ModelPart.Cube cube, float[] bounds) {
        Vector3f corner = new Vector3f();
        // The three bits of i pick min or max on each axis, covering all 8 corners. Coordinates
        // are divided by 16 to match the block-unit pose translation, then multiplied back to
        // pixels. Rotated cubes therefore give an axis-aligned box around them.
        for (int i = 0; i < 8; i++) {
            pose.transformPosition(
                    ((i & 1) == 0 ? cube.minX : cube.maxX) / 16.0F,
                    ((i & 2) == 0 ? cube.minY : cube.maxY) / 16.0F,
                    ((i & 4) == 0 ? cube.minZ : cube.maxZ) / 16.0F,
                    corner
            ).mul(16.0F);
            bounds[0] = Math.min(bounds[0], corner.x);
            bounds[1] = Math.min(bounds[1], corner.y);
            bounds[2] = Math.min(bounds[2], corner.z);
            bounds[3] = Math.max(bounds[3], corner.x);
            bounds[4] = Math.max(bounds[4], corner.y);
            bounds[5] = Math.max(bounds[5], corner.z);
        }
    }

    /** Dessine un arbre de pieces, translations et rotations comprises. */
    private static void renderTree(ModelPart part, boolean filter, PoseStack poseStack,
                                   VertexConsumer consumer, int packedLight, int color) {
        if (!part.visible) {
            return;
        }
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        if (!part.skipDraw) {
            for (ModelPart.Cube cube : part.cubes) {
                cube.compile(poseStack.last(), consumer, packedLight, OverlayTexture.NO_OVERLAY, color);
            }
        }
        // In partial selections, excluded children and their whole subtrees are not drawn.
        part.children.forEach((name, child) -> {
            if (!filter || !isExcluded(name)) {
                renderTree(child, filter, poseStack, consumer, packedLight, color);
            }
        });
        poseStack.popPose();
    }

    /**
     * A name needs an accessory word and no excluded word. Example: "left_ear" matches;
     * "neck_horn" does not.
     */
    private static boolean isAccessory(String name) {
        Set<String> words = words(name);
        return words.stream().anyMatch(ACCESSORY_WORDS::contains)
                && words.stream().noneMatch(EXCLUDED_WORDS::contains);
    }

    private static boolean isExcluded(String name) {
        return words(name).stream().anyMatch(EXCLUDED_WORDS::contains);
    }

    private static Set<String> words(String name) {
        // Example: "rightHindLeg" becomes "right_hind_leg", which gives {right, hind, leg}.
        // "horn2" gives {horn}.
        String spaced = name.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        return Arrays.stream(WORD_SPLIT.split(spaced))
                .filter(word -> !word.isEmpty())
                .collect(Collectors.toSet());
    }
}
