/*
 * Defines an immobile, never-despawning mob that turns its head toward nearby players, speaks a
 * random translated line on a main-hand click and drops its journal when it dies. Its variant is a
 * synced integer index into VARIANTES, but saves and spawn tags hold the variant id string, which
 * readAdditionalSaveData maps back to an index. The static etiquette helper builds spawn NBT in
 * that same shape. The entity type is registered on the mod's deferred register, and its
 * attributes are attached through a mod-bus event.
 */
package com.fentetia.hole.details;

import com.google.gson.JsonPrimitive;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.JournauxAventuriers;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Le survivant : personnage immobile et persistant qui regarde les joueurs,
 * donne une réplique au clic droit et laisse son carnet à sa mort.
 */
@EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.MOD)
public class Survivant extends PathfinderMob {

    /**
     * Chaque survivant : son carnet (titre exact dans {@link HistoiresJournaux}),
     * son nombre de répliques (clés {@code survivant.fentetia_hole.<id>.<n>}).
     */
    public record Variante(String id, String nom, int strate, String carnet, boolean assis, int repliques) {
    }

    /**
     * Saves store the id, not the position, so reordering keeps saved survivors' variants. Each
     * strate must be the one whose HistoiresJournaux list holds the carnet title, and repliques n
     * means keys .1 through .n must exist.
     */
    public static final List<Variante> VARIANTES = List.of(
            new Variante("ugo", "Ugo", 3, "Tome troisième, Sainfoin", true, 4),
            new Variante("napoleon", "Napoléon Gauthier", 5, "Le draveur de la Matapédia", true, 4),
            new Variante("maelle", "Maëlle", 6, "Mission Sainfoin, tome IV", true, 4),
            new Variante("femme_source", "La femme de la source", 7, "Carnet de Raymond Ollier", true, 4));

    /**
     * The hitbox is 0.6 wide and 1.8 tall; clients track it within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Survivant>> TYPE =
            FentetiaHole.ENTITES.register("hole_survivant", () ->
                    EntityType.Builder.of(Survivant::new, MobCategory.MISC)
                            .sized(0.6f, 1.8f).clientTrackingRange(8).build("hole_survivant"));

    /** Indice dans {@link #VARIANTES} ; défaut 0. */
    private static final EntityDataAccessor<Integer> VARIANTE =
            SynchedEntityData.defineId(Survivant.class, EntityDataSerializers.INT);

    /** Charge la classe : le type d'entité est enregistré. */
    public static void init() {
    }

    public Survivant(EntityType<? extends Survivant> type, Level niveau) {
        super(type, niveau);
        // jamais despawn
        this.setPersistenceRequired();
    }

    /**
     * Zero movement speed keeps it in place even when pushed by goals; knockback resistance 0.6
     * removes part of each hit's knockback.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                // résiste en partie au recul
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D);
    }

    @SubscribeEvent
    public static void attributsEvt(EntityAttributeCreationEvent evenement) {
        // Without this entry the type would have no attribute set, and survivors could not be
        // created.
        evenement.put(TYPE.get(), Survivant.attributs().build());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        super.defineSynchedData(constructeur);
        // Default 0 means a survivor with no saved variant is the first entry, Ugo.
        constructeur.define(VARIANTE, 0);
    }

    public Variante variante() {
        int i = entityData.get(VARIANTE);
        // Clamped so a bad index never throws: with four variants, 7 gives min(3,7)=3, the last
        // one, and -2 gives 0.
        return VARIANTES.get(Math.max(0, Math.min(VARIANTES.size() - 1, i)));
    }

    /** Indice brut de variante dans {@link #VARIANTES}. */
    public int indiceVariante() {
        // Unlike variante(), this value is not clamped and may lie outside the list.
        return entityData.get(VARIANTE);
    }

    @Override
    protected void registerGoals() {
        // pas de goal de déplacement/attaque : il ne fait que regarder passer
        this.goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Looking at a player within 8 blocks outranks random glances.
        this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag donnees) {
        super.addAdditionalSaveData(donnees);
        // The clamped variant is used, so the saved id is always one from VARIANTES.
        donnees.putString("Variante", variante().id());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag donnees) {
        super.readAdditionalSaveData(donnees);
        // getString gives an empty string when the key is absent; with no match the index keeps
        // its current value.
        String id = donnees.getString("Variante");
        for (int i = 0; i < VARIANTES.size(); i++) {
            if (VARIANTES.get(i).id().equals(id)) {
                entityData.set(VARIANTE, i);
            }
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // CLIC DROIT : une réplique tirée au hasard, en main principale seulement.
    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // mobInteract runs once per hand; acting on the server and the main hand only keeps one
        // message per click.
        if (!level().isClientSide && main == InteractionHand.MAIN_HAND) {
            Variante v = variante();
            // nextInt(repliques) gives 0..n-1, so the key suffix runs 1..n: Ugo with 4 may say
            // survivant.fentetia_hole.ugo.3.
            int n = 1 + random.nextInt(v.repliques());
            joueur.displayClientMessage(Component.literal(v.nom() + " : ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.translatable("survivant.fentetia_hole." + v.id() + "." + n)
                            .withStyle(ChatFormatting.WHITE)), false);
        }
        // Success is returned for both hands and both sides, so the click is used up even when no
        // line is shown.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /**
     * Loot de mort : son carnet. Le titre doit correspondre EXACTEMENT à
     * une entrée de {@link HistoiresJournaux} de la bonne strate, sinon aucun
     * loot et un warn console.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel niveau, DamageSource source, boolean recent) {
        super.dropCustomDeathLoot(niveau, source, recent);
        Variante v = variante();
        List<HistoiresJournaux.Histoire> liste = HistoiresJournaux.de(v.strate());
        for (int i = 0; i < liste.size(); i++) {
            if (liste.get(i).titre().equals(v.carnet())) {
                // The position of the matching story in its strate's list is the index handed to
                // the journal builder.
                this.spawnAtLocation(JournauxAventuriers.livre(v.strate(), i));
                return;
            }
        }
        HoleMod.LOGGER.warn("survivant {} : carnet introuvable « {} »", v.id(), v.carnet());
    }

    /**
     * Étiquette NBT d'apparition d'un survivant : variante, nom affiché,
     * persistance, position et lacet.
     */
    public static CompoundTag etiquette(String id, double x, double y, double z, float lacet) {
        CompoundTag balise = new CompoundTag();
        // The entity type id that spawn data is resolved from.
        balise.putString("id", "fentetia_hole:hole_survivant");
        // Read back by readAdditionalSaveData under the same key.
        balise.putString("Variante", id);
        for (Variante v : VARIANTES) {
            if (v.id().equals(id)) {
                // nom affiché, encodé en composant texte JSON
                balise.putString("CustomName", new JsonPrimitive(v.nom()).toString());
            }
        }
        balise.putBoolean("PersistenceRequired", true);
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        // Position is a list of three doubles in x, y, z order.
        balise.put("Pos", pos);
        // orientation : lacet donné, tangage nul
        ListTag rot = new ListTag();
        // Rotation holds yaw first, then pitch.
        rot.add(FloatTag.valueOf(lacet));
        rot.add(FloatTag.valueOf(0f));
        balise.put("Rotation", rot);
        return balise;
    }
}
