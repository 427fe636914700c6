/*
 * Registers the strata-5 content: two blocks with their block items, two plain materials, a tool
 * tier and five tools built on it, a sword whose holder is healed on damage, a four-piece armor
 * set, a harmful effect that plays fake sounds to one player, and three brewable potions. Blocks
 * and items go through FentetiaHole's registers, while the effect and potion registers declared
 * here are attached by init, which also hooks the tick, damage and brewing listeners. The effect
 * path runs from atteindre, which either rewards a player in the full armor or applies and renews
 * the effect, to tic, which on random ticks calls halluciner. The only mutable shared state is
 * SONS, extended through ajouter and read on every hallucination. jeuComplet and anything calling
 * get() on a deferred holder work only once registration has run.
 */
package com.fentetia.hole.strate5;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.butin.Armures;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/*
 * Équipement de la strate 5 : la rhizorite brute, le minerai, le
 * bloc, le lingot ; l'outillage ; l'épée racine ; l'armure de
 * rhizorite, qui protège des hallucinations ; et les potions de sève.
 */
public final class EquipementS5 {

    /**
     * The class holds only static registrations and helpers and is never instantiated.
     */
    private EquipementS5() {}

    // ---- Blocs : le minerai (luit un peu) et le bloc pressé ----------

    public static final DeferredBlock<Block> MINERAI =
            FentetiaHole.BLOCS.register("hole_minerai_rhizorite",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GRAY)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .requiresCorrectToolForDrops().strength(6.5F, 6.0F)
                            .sound(SoundType.DEEPSLATE).lightLevel(etat -> 3)));

    /**
     * Against the ore, the pressed block resists explosions better (8.0 vs 6.0), mines a little
     * faster (hardness 5.5 vs 6.5) and gives light level 5 in every state instead of 3; both drop
     * nothing without the correct tool.
     */
    public static final DeferredBlock<Block> BLOC =
            FentetiaHole.BLOCS.register("hole_bloc_rhizorite",
                    () -> new Block(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .requiresCorrectToolForDrops().strength(5.5F, 8.0F)
                            .sound(SoundType.METAL).lightLevel(etat -> 5)));

    /**
     * Declared after MINERAI so the block holder it wraps is already assigned in static
     * initialization order.
     */
    public static final DeferredItem<BlockItem> O_MINERAI =
            FentetiaHole.OBJETS.registerSimpleBlockItem(MINERAI);

    public static final DeferredItem<BlockItem> O_BLOC =
            FentetiaHole.OBJETS.registerSimpleBlockItem(BLOC);

    // ---- Matière : la rhizorite brute et le lingot ----------------

    public static final DeferredItem<Item> BRUTE = FentetiaHole.OBJETS.register(
            "hole_rhizorite_brute", () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> LINGOT = FentetiaHole.OBJETS.register(
            "hole_lingot_rhizorite", () -> new Item(new Item.Properties()));

    // ---- Outillage : le tier. Durée 1800, vitesse 8.5, 3.5 de dégâts
    //      en bonus, réparé au lingot -----------

    public static final Tier RHIZORITE = new Tier() {
        // Every tool on this tier starts with 1800 uses; armor durability is set separately in
        // piece.
        @Override public int getUses() { return 1800; }

        @Override public float getSpeed() { return 8.5F; }

        // Added to each tool's own base damage by createAttributes below; for example the
        // pickaxe's 1.0 plus 3.5 gives a +4.5 attack damage modifier.
        @Override public float getAttackDamageBonus() { return 3.5F; }

        // Blocks in this tag give no drops when broken with a rhizorite tool; the tag lives in the
        // strata-6 equipment class.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() {
            return EquipementS6.INCORRECT_RHIZORITE;
        }

        @Override public int getEnchantmentValue() { return 16; }

        // LINGOT is resolved on each call, so the tier object can be built during class loading
        // before the ingot exists; this method must not be called before items are registered.
        @Override public Ingredient getRepairIngredient() {
            return Ingredient.of(LINGOT.get());
        }
    };

    /**
     * The -2.8 speed modifier on the player's base 4.0 leaves 1.2 attacks per second.
     */
    public static final DeferredItem<PickaxeItem> PIOCHE = FentetiaHole.OBJETS.register(
            "hole_pioche_rhizorite",
            () -> new PickaxeItem(RHIZORITE, new Item.Properties().attributes(
                PickaxeItem.createAttributes(RHIZORITE, 1.0F, -2.8F))));

    /**
     * Damage modifier 5.0 + 3.5 = +8.5, attack speed 4.0 - 3.0 = 1.0.
     */
    public static final DeferredItem<AxeItem> HACHE = FentetiaHole.OBJETS.register(
            "hole_hache_rhizorite",
            () -> new AxeItem(RHIZORITE, new Item.Properties().attributes(
                AxeItem.createAttributes(RHIZORITE, 5.0F, -3.0F))));

    /**
     * Damage modifier 1.5 + 3.5 = +5.0, attack speed 1.0.
     */
    public static final DeferredItem<ShovelItem> PELLE = FentetiaHole.OBJETS.register(
            "hole_pelle_rhizorite",
            () -> new ShovelItem(RHIZORITE, new Item.Properties().attributes(
                ShovelItem.createAttributes(RHIZORITE, 1.5F, -3.0F))));

    /**
     * Damage modifier -3.0 + 3.5 = +0.5; a speed modifier of 0 keeps the full 4.0.
     */
    public static final DeferredItem<HoeItem> HOUE = FentetiaHole.OBJETS.register(
            "hole_houe_rhizorite",
            () -> new HoeItem(RHIZORITE, new Item.Properties().attributes(
                HoeItem.createAttributes(RHIZORITE, -3.0F, 0.0F))));

    // ---- L'épée racine : 20 % des dégâts infligés reviennent au
    //      porteur en soins (voir boire) -----------------

    public static final float DRAIN = 0.2F;

    /**
     * Its lifesteal is not in this class but in boire, which looks for this item in the attacker's
     * main hand.
     */
    public static final class EpeeRacine extends SwordItem {

        EpeeRacine(final Item.Properties proprietes) {
            super(RHIZORITE, proprietes);
        }

        /**
         * Delegates to SwordItem.hurtEnemy, so hits wear durability the normal sword way.
         */
        @Override
        public boolean hurtEnemy(final ItemStack pile, final LivingEntity cible,
                                 final LivingEntity porteur) {
            return super.hurtEnemy(pile, cible, porteur);
        }

        /**
         * super is not called, so this override contributes exactly one gray translated line.
         */
        @Override
        public void appendHoverText(final ItemStack pile, final TooltipContext contexte,
                                    final List<Component> lignes, final TooltipFlag drapeau) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_epee_racine")
                .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Declared as a SwordItem holder though it builds an EpeeRacine; damage 3 + 3.5 gives +6.5 and
     * speed 4.0 - 2.4 gives 1.6.
     */
    public static final DeferredItem<SwordItem> EPEE = FentetiaHole.OBJETS.register(
            "hole_epee_racine",
            () -> new EpeeRacine(new Item.Properties().rarity(Rarity.UNCOMMON)
                .attributes(SwordItem.createAttributes(RHIZORITE, 3, -2.4F))));

    // ---- L'armure de rhizorite ---------------

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MATERIAU = Armures.materiau(
        "hole_rhizorite", 3, 6, 8, 3, 16, 2.5F, 0.04F, LINGOT);

    /**
     * One class serves all four slots: the slot comes from the type, the protection values from
     * MATERIAU.
     */
    public static final class Piece extends ArmorItem {
        Piece(final ArmorItem.Type type, final Item.Properties proprietes) {
            super(MATERIAU, type, proprietes);
        }

        /**
         * Same one-line gray tooltip as the sword, with the armor's key; every piece shows it.
         */
        @Override
        public void appendHoverText(final ItemStack pile, final TooltipContext contexte,
                                    final List<Component> lignes, final TooltipFlag drapeau) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.armure_rhizorite")
                .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Durability is the platform's per-slot base times 35, e.g. helmet 11 × 35 = 385, chestplate
     * 16 × 35 = 560, leggings 15 × 35 = 525, boots 13 × 35 = 455.
     */
    private static DeferredItem<ArmorItem> piece(final String nom, final ArmorItem.Type type) {
        return FentetiaHole.OBJETS.register(nom,
            () -> new Piece(type, new Item.Properties()
                .durability(type.getDurability(35))));
    }

    public static final DeferredItem<ArmorItem> CASQUE = piece("hole_casque_rhizorite", ArmorItem.Type.HELMET);

    public static final DeferredItem<ArmorItem> PLASTRON = piece("hole_plastron_rhizorite", ArmorItem.Type.CHESTPLATE);

    public static final DeferredItem<ArmorItem> JAMBIERES = piece("hole_jambieres_rhizorite", ArmorItem.Type.LEGGINGS);

    public static final DeferredItem<ArmorItem> BOTTES = piece("hole_bottes_rhizorite", ArmorItem.Type.BOOTS);

    /**
     * True only when each of the four slots holds exactly its matching rhizorite piece; an empty
     * slot or any other item fails, and a failing HEAD check skips the rest.
     */
    public static boolean jeuComplet(final LivingEntity entite) {
        return entite.getItemBySlot(EquipmentSlot.HEAD).is(CASQUE.get())
            && entite.getItemBySlot(EquipmentSlot.CHEST).is(PLASTRON.get())
            && entite.getItemBySlot(EquipmentSlot.LEGS).is(JAMBIERES.get())
            && entite.getItemBySlot(EquipmentSlot.FEET).is(BOTTES.get());
    }

    // ---- Les hallucinations ----------

    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    /**
     * Carries no behavior of its own; what it does comes from atteindre and tic while a player has
     * it, and the second argument is its color.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HALLUCINATIONS = EFFETS.register(
        "hole_hallucinations", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5FA88C) {});

    /** Durée de l'effet posé (20 s). */
    public static final int DUREE = 400;
    /** En dessous de cette durée restante, l'effet est renouvelé. */
    static final int RENOUVELLEMENT = 300;

    /**
     * Bound of the one-in-N draw in tic, so it must stay positive; at 20 ticks per second, 1/40
     * per tick gives the stated mean.
     */
    static final int FREQUENCE = 40; // une hallucination toutes les 2 s en moyenne

    /** Une hallucination sonore : nom, son, volume, hauteur et nombre de répétitions. */
    public record Son(String nom, Holder<SoundEvent> son, float volume,
                      float hauteur, int fois) {}

    /**
     * Wrapped in an ArrayList because List.of alone is immutable and ajouter appends; each entry
     * is drawn with equal chance, 1/7 with the seven here, and fois is how many packets go out,
     * six for coconnelle.
     */
    static final List<Son> SONS = new ArrayList<>(List.of(
        new Son("tisseuse", Holder.direct(SoundEvents.SPIDER_AMBIENT), 0.9F, 1.6F, 3),
        new Son("tisseuse_pas", Holder.direct(SoundEvents.SPIDER_STEP), 0.6F, 0.8F, 4),
        new Son("griffaile", Holder.direct(SoundEvents.BAT_TAKEOFF), 1.4F, 0.5F, 1),
        new Son("griffaile_pique", Holder.direct(SoundEvents.PHANTOM_SWOOP), 1.2F, 0.7F, 1),
        new Son("coconnelle", Holder.direct(SoundEvents.SILVERFISH_AMBIENT), 0.7F, 1.3F, 6),
        new Son("predateur", Holder.direct(SoundEvents.WARDEN_HEARTBEAT), 1.0F, 0.6F, 2),
        new Son("predateur_rale", Holder.direct(SoundEvents.RAVAGER_AMBIENT), 0.8F, 0.55F, 1)));

    /** Les sons d'hallucination existants (copie). */
    public static List<Son> sons() {
        // A snapshot: later ajouter calls don't appear in a list already returned, and callers
        // can't change SONS through it.
        return List.copyOf(SONS);
    }

    /** Ajoute un son à la liste des hallucinations. */
    public static void ajouter(final Son son) {
        // The new entry joins the uniform draw at once; nothing checks for duplicates, so adding
        // an equal Son twice doubles its weight.
        SONS.add(son);
    }

    /** L'hallucination sonore : un son au hasard, joué dans une direction
     *  au hasard, entre 5 et 14 blocs du joueur. */
    public static Son halluciner(final ServerPlayer joueur, final RandomSource aleatoire) {
        // Needs at least one entry, since the list size is the draw's bound.
        Son choisi = SONS.get(aleatoire.nextInt(SONS.size()));
        // A full-circle angle and a distance in [5, 14) place the point on a horizontal ring;
        // angle 0 with distance 9 puts it 9 blocks along +X.
        double angle = aleatoire.nextDouble() * Math.PI * 2.0D;
        double distance = 5.0D + aleatoire.nextDouble() * 9.0D;
        double x = joueur.getX() + Math.cos(angle) * distance;
        // (r - 0.3) × 4 lies in [-1.2, 2.8), so the sound tends to come from above the player's
        // feet.
        double y = joueur.getY() + (aleatoire.nextDouble() - 0.3D) * 4.0D;
        double z = joueur.getZ() + Math.sin(angle) * distance;
        // Each repetition adds Gaussian jitter of standard deviation 1 block horizontally and 0.5
        // vertically, scales pitch by 0.9 to 1.1 (griffaile's 0.5 becomes 0.45 to 0.55) and uses a
        // fresh seed.
        for (int i = 0; i < choisi.fois(); i++) {
            // Envoyé au seul joueur concerné ; position et hauteur
            // légèrement variées à chaque répétition.
            joueur.connection.send(new ClientboundSoundPacket(choisi.son(),
                    SoundSource.HOSTILE,
                    x + aleatoire.nextGaussian(), y + aleatoire.nextGaussian() * 0.5D,
                    z + aleatoire.nextGaussian(),
                    choisi.volume(), choisi.hauteur()
                            * (0.9F + 0.2F * aleatoire.nextFloat()),
                    aleatoire.nextLong()));
        }
        // Returned so a caller can tell which sound played; tic ignores it.
        return choisi;
    }

    /**
     * With the full set the success fires on every call and an effect already present is left as
     * it is.
     */
    static void atteindre(final ServerPlayer joueur) {
        if (jeuComplet(joueur)) {
            // L'armure complète protège : succès au lieu de l'effet.
            Succes.declencher(joueur, "rhizorite_sourd");
            return;
        }
        // pose ou renouvelle l'effet ; message à la première pose
        MobEffectInstance actuel = joueur.getEffect(HALLUCINATIONS);
        // Renewal waits until under 300 ticks remain, at least 100 ticks after the last
        // application: 350 left is kept, 250 left is reset to 400.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT) {
            // Amplifier 0, not ambient, particles hidden, icon shown.
            joueur.addEffect(new MobEffectInstance(HALLUCINATIONS, DUREE, 0, false, false, true));
            // actuel was read before addEffect, so null means the effect was absent: the
            // action-bar message shows on a fresh application, never on a renewal.
            if (actuel == null) {
                joueur.displayClientMessage(Component.translatable(
                    "message.fentetia_hole.hole.mal_remontee_s5"), true);
            }
        }
    }

    /**
     * Runs for every player after each tick; non-server players fail the first test. The random
     * draw is taken only when the player has the effect and lacks the full set, so putting the
     * armor on silences the sounds while the effect keeps running.
     */
    static void tic(final PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)
                || !joueur.hasEffect(HALLUCINATIONS)
                || jeuComplet(joueur)
                || joueur.getRandom().nextInt(FREQUENCE) != 0) {
            return;
        }
        halluciner(joueur, joueur.getRandom());
    }

    // ---- Les potions de sève : simple, longue (redstone) et forte
    //      (poudre de glowstone). --------

    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "fentetia_hole");

    public static final DeferredHolder<Potion, Potion> SEVE = POTIONS.register(
        "hole_seve", () -> new Potion("hole_seve",
            new MobEffectInstance(MobEffects.HEAL, 1, 0),
            new MobEffectInstance(MobEffects.REGENERATION, 600, 0)));

    /**
     * Same as SEVE with Regeneration stretched to 1800 ticks (90 s).
     */
    public static final DeferredHolder<Potion, Potion> SEVE_LONGUE = POTIONS.register(
        "hole_seve_longue", () -> new Potion("hole_seve",
            new MobEffectInstance(MobEffects.HEAL, 1, 0),
            new MobEffectInstance(MobEffects.REGENERATION, 1800, 0)));

    /**
     * Both effects at level II (amplifier 1), with Regeneration shortened to 440 ticks (22 s).
     */
    public static final DeferredHolder<Potion, Potion> SEVE_FORTE = POTIONS.register(
        "hole_seve_forte", () -> new Potion("hole_seve",
            new MobEffectInstance(MobEffects.HEAL, 1, 1),
            new MobEffectInstance(MobEffects.REGENERATION, 440, 1)));

    /**
     * An awkward potion plus the radicelles item from Strate5 gives SEVE; redstone or glowstone
     * dust then turn SEVE into the long or strong form, and since both start from SEVE one upgrade
     * can't be stacked on the other.
     */
    static void brasser(final RegisterBrewingRecipesEvent evenement) {
        PotionBrewing.Builder constructeur = evenement.getBuilder();
        constructeur.addMix(Potions.AWKWARD, Strate5.O_RADICELLES.get(), SEVE);
        constructeur.addMix(SEVE, Items.REDSTONE, SEVE_LONGUE);
        constructeur.addMix(SEVE, Items.GLOWSTONE_DUST, SEVE_FORTE);
    }

    /**
     * Must run while the mod bus still accepts registrations; only this class's two registers go
     * there, while the three listeners go on the game bus.
     */
    public static void init(final IEventBus bus) {
        EFFETS.register(bus);
        POTIONS.register(bus);
        NeoForge.EVENT_BUS.addListener(EquipementS5::tic);
        NeoForge.EVENT_BUS.addListener(EquipementS5::boire);
        NeoForge.EVENT_BUS.addListener(EquipementS5::brasser);
    }

    /**
     * Fires after damage is applied, so getNewDamage is the amount dealt after reductions; 7.5
     * damage heals the holder 7.5 × 0.2 = 1.5.
     */
    public static void boire(final LivingDamageEvent.Post evenement) {
        // les 20 % qui reviennent à l'épée racine (DRAIN)
        LivingEntity victime = evenement.getEntity();
        // Server side only; zero or negative damage heals nothing.
        if (victime.level().isClientSide() || evenement.getNewDamage() <= 0.0F) {
            return;
        }
        // Only the direct entity counts, so damage from a projectile never heals; self-damage and
        // dead attackers are excluded, and the test is what the attacker holds when the damage
        // lands, whatever the damage type.
        if (evenement.getSource().getDirectEntity() instanceof LivingEntity attaquant
                && attaquant != victime && attaquant.isAlive()
                && attaquant.getMainHandItem().is(EPEE.get())) {
            attaquant.heal(DRAIN * evenement.getNewDamage());
        }
    }
}
