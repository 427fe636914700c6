/*
 * Registers two operator-only commands that self-test the mod's loot content and report each
 * result. "test" resets the shared counters and runs its checks in the overworld in a fixed order:
 * item registration, recipes, loot tables, armour, effects, moss and grapple. It then builds a
 * bench with a lantern, snow, ice, a still husk and a falling arrow. "suite" finds that bench
 * through static fields set by "test", checks what changed over the elapsed time, and tears the
 * bench down. Both commands share the pass/fail counters and the command source used by verif and
 * info, and each returns 1 only when no check failed.
 */
package com.fentetia.hole.butin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.bibelot.Bibelots;
import com.fentetia.hole.bibelot.Poche;
import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.faune.puits.ObjetsPuits;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.eau.EauBouillante;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * /fentetia_hole hole butins test
 *
 * Le banc d'essai des butins, en deux temps :
 *
 *   - "butins test" vérifie tout ce qui se voit tout de suite, puis pose un
 *     banc : une lanterne de mousse entre de la glace et de la neige, un husk
 *     immobile, et une flèche piquante qui tombe sur lui ;
 *   - "butins suite", lancé quelques secondes après, vérifie que la neige et
 *     la glace sont restées et que la cible est ralentie, puis démonte le banc.
 */
public final class CommandesButins {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private CommandesButins() {}

    /**
     * Pass and fail counts for the command currently running; test and suite reset both to zero,
     * and bilan reads them.
     */
    private static int ok, ko;
    /**
     * Source of the running command; verif and info send chat through it, so it must be assigned
     * before either is called.
     */
    private static CommandSourceStack src;
    /**
     * Centre of the bench built by poserBanc; non-null means the bench stands and its chunk is
     * forced, and suite sets it back to null after teardown.
     */
    private static BlockPos banc;
    /**
     * The husk standing on the bench; suite checks it for slowness, then discards it.
     */
    private static Entity cible;
    /**
     * Arrow dropped on the husk; suite only reads it for its log line.
     */
    private static AbstractArrow fleche;

    /**
     * Builds the literal tree fentetia_hole > hole > butins > test|suite; the permission-level-2
     * requirement sits on the "hole" node, so both subcommands inherit it.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
            .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                .then(Commands.literal("butins")
                    .then(Commands.literal("test").executes(CommandesButins::test))
                    .then(Commands.literal("suite").executes(CommandesButins::suite)))));
    }

    /**
     * Counts one result and always logs it; only failures go to the command source, so a clean run
     * shows just the summary in chat.
     */
    private static void verif(boolean c, String quoi) {
        if (c) ok++;
        else ko++;
        String l = "[butins] " + (c ? "OK " : "ECHEC ") + quoi;
        HoleMod.LOGGER.info(l);
        if (!c) {
            // The false argument keeps the message from being broadcast to other operators.
            src.sendSuccess(() -> Component.literal(l), false);
        }
    }

    /**
     * Unlike verif, always both logs and sends the line to the command source.
     */
    private static void info(String l) {
        HoleMod.LOGGER.info("[butins] " + l);
        src.sendSuccess(() -> Component.literal("[butins] " + l), false);
    }

    /**
     * Summary plus command result: for example 40 ok and 0 ko returns 1, while 39 ok and 1 ko
     * returns 0.
     */
    private static int bilan() {
        info("bilan : " + ok + " ok, " + ko + " echec(s)");
        return ko == 0 ? 1 : 0;
    }

    // ----------------------------------------------------------------------
    // "butins test"
    // ----------------------------------------------------------------------

    private static int test(CommandContext<CommandSourceStack> c) {
        // Must come first, since every verif and info call below writes through src.
        src = c.getSource();
        // Counters restart at zero so a previous run's results do not leak into this summary.
        ok = 0;
        ko = 0;
        MinecraftServer s = src.getServer();
        ServerLevel n = s.overworld();
        // poserBanc runs last, so the bench is built only if no earlier step threw; a throw in any
        // step skips all later steps.
        try {
            objets();
            recettes(s, n);
            butin(s, n);
            armures(n);
            effets(n);
            mousse(s, n);
            grappin(n);
            poserBanc(n);
        } catch (Throwable t) {
            HoleMod.LOGGER.error("[butins] exception", t);
            verif(false, "exception " + t);
        }
        return bilan();
    }

    /** Objets qui doivent être enregistrés, en plus des viandes et des pièces d'armure. */
    private static final String[] OBJETS = {
        "hole_mousse_luisante", "hole_lanterne_mousse", "hole_dard_piquemite",
        "hole_ecaille_guettemare", "hole_corne_stalagmime", "hole_griffe_rodeur",
        "hole_fleche_piquante", "hole_gants_escalade", "hole_orbe_plumobulle", "hole_grappin_corne",
        "hole_bottes_guettemare", "hole_peau_plumobulle", "hole_petite_peau_grimpinette", "hole_peau_grimpinette",
        "hole_peau_rodeur", "hole_petite_peau_piquemite", "hole_peau_piquemite", "hole_peau_guettemare",
        "hole_peau_happevoile", "hole_peau_bourrebouche", "hole_petite_peau_mimoroche", "hole_membrane_happevoile",
        "hole_voile_happevoile"};

    /**
     * Collects the 23 fixed names, every meat's path and every armour piece's path, then checks
     * each one in the item registry under the fentetia_hole namespace.
     */
    private static void objets() {
        // Copied into an ArrayList because List.of returns an unmodifiable list and ids is
        // appended to below.
        List<String> ids = new java.util.ArrayList<>(List.of(OBJETS));
        for (var v : Viandes.TOUTES) {
            ids.add(v.getId().getPath());
        }
        for (Peaux.Jeu j : Peaux.JEUX) {
            for (DeferredItem<ArmorItem> p : j.pieces()) {
                ids.add(p.getId().getPath());
            }
        }
        // Each missing id is also reported as its own failure, so one missing item adds two to ko:
        // its own check and the total check.
        int manque = 0;
        for (String id : ids) {
            if (!BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", id))) {
                verif(false, "objet " + id);
                manque++;
            }
        }
        verif(manque == 0, ids.size() + " objets enregistres");
        // These fixed sizes must follow any change to Viandes.TOUTES or Peaux.JEUX; the 16 also
        // feeds the raw/cooked pairing loop in recettes.
        verif(Viandes.TOUTES.size() == 16, "16 viandes");
        verif(Peaux.JEUX.size() == 7, "7 jeux d'armure");
    }

    /** Les recettes voulues existent, les viandes crues se cuisent, et les viandes cuites se mangent. */
    private static void recettes(MinecraftServer s, ServerLevel n) {
        // Result items of every loaded recipe, of any type; this only proves that some recipe
        // yields each expected item, not what its ingredients are.
        Set<Item> produits = new HashSet<>();
        for (RecipeHolder<?> r : s.getRecipeManager().getRecipes()) {
            produits.add(r.value().getResultItem(s.registryAccess()).getItem());
        }
        // Mutable copy so the armour pieces can be appended to it.
        List<Item> attendus = new java.util.ArrayList<>(List.of(MousseLuisante.O_LANTERNE.get(),
            Butins.FLECHE.get(), Armures.BOTTES_GUETTEMARE.get(), Cordes.GRAPPIN_CORNE.get(),
            Butins.GANTS.get(), Peaux.PEAU_GRIMPINETTE.get(), Peaux.PEAU_PIQUEMITE.get(),
            ObjetsPuits.VOILE.get()));
        for (Peaux.Jeu j : Peaux.JEUX) {
            for (DeferredItem<ArmorItem> p : j.pieces()) {
                attendus.add(p.get());
            }
        }
        for (Item i : attendus) {
            verif(produits.contains(i), "recette -> " + BuiltInRegistries.ITEM.getKey(i));
        }

        // Viandes rangées par paires : crue, puis cuite.
        for (int k = 0; k < Viandes.TOUTES.size(); k += 2) {
            Item cru = Viandes.TOUTES.get(k).get();
            Item cuit = Viandes.TOUTES.get(k + 1).get();
            // One input is reused for the furnace, smoker and campfire lookups.
            SingleRecipeInput e = new SingleRecipeInput(new ItemStack(cru));
            // Only the furnace check compares the output with the paired cooked item; the smoker
            // and campfire checks only require that some recipe exists.
            verif(s.getRecipeManager().getRecipeFor(RecipeType.SMELTING, e, n)
                .map(r -> r.value().getResultItem(s.registryAccess()).is(cuit)).orElse(false),
                "four " + cuit);
            verif(s.getRecipeManager().getRecipeFor(RecipeType.SMOKING, e, n).isPresent(),
                "fumoir " + cuit);
            verif(s.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, e, n).isPresent(),
                "feu de camp " + cuit);
            // The FOOD component on the cooked stack; null means the item is not edible, and
            // otherwise the message shows nutrition/saturation.
            FoodProperties nour = new ItemStack(cuit).get(DataComponents.FOOD);
            verif(nour != null, "nourriture " + cuit + " = "
                + (nour == null ? "?" : nour.nutrition() + "/" + nour.saturation()));
        }
    }

    /** Chaque créature donne ses objets attendus (le stalagmime sans viande),
     *  et sa viande cuite si elle brûle. La table de butin est tirée 400 fois
     *  avec un faux joueur pour attaquant. */
    private static void butin(MinecraftServer s, ServerLevel n) {
        // Fake player used as the killer in every loot draw, so loot conditions that need a player
        // kill can pass.
        FakePlayer fp = FakePlayerFactory.getMinecraft(n);
        // Expected drops per creature id; nine entries, within Map.of's limit of ten pairs, and
        // iteration order is unspecified.
        Map<String, List<Item>> attendu = Map.of(
            "hole_piquemite", List.of(Butins.DARD.get(), Viandes.PIQUEMITE.get(), Peaux.PETITE_PEAU_PIQUEMITE.get()),
            "hole_guettemare", List.of(Butins.ECAILLE.get(), Viandes.GUETTEMARE.get(), Peaux.PEAU_GUETTEMARE.get()),
            "hole_stalagmime", List.of(Butins.CORNE.get()),
            "hole_rodeur", List.of(Butins.GRIFFE.get(), Viandes.RODEUR.get(), Peaux.PEAU_RODEUR.get()),
            "hole_plumobulle", List.of(Butins.ORBE.get(), Viandes.PLUMOBULLE.get(), Peaux.PEAU_PLUMOBULLE.get()),
            "hole_grimpinette", List.of(Viandes.GRIMPINETTE.get(), Peaux.PETITE_PEAU_GRIMPINETTE.get()),
            "hole_happevoile", List.of(Viandes.HAPPEVOILE.get(), Peaux.PEAU_HAPPEVOILE.get(), ObjetsPuits.MEMBRANE.get()),
            "hole_bourrebouche", List.of(Viandes.BOURREBOUCHE.get(), Peaux.PEAU_BOURREBOUCHE.get()),
            "hole_mimoroche", List.of(Viandes.MIMOROCHE.get(), Peaux.PETITE_PEAU_MIMOROCHE.get()));
        // Cooked meat expected when the creature burns; stalagmime has no entry, so its burning
        // pass checks nothing.
        Map<String, Item> cuit = Map.of(
            "hole_piquemite", Viandes.PIQUEMITE_CUITE.get(),
            "hole_guettemare", Viandes.GUETTEMARE_CUITE.get(),
            "hole_rodeur", Viandes.RODEUR_CUITE.get(),
            "hole_plumobulle", Viandes.PLUMOBULLE_CUITE.get(),
            "hole_grimpinette", Viandes.GRIMPINETTE_CUITE.get(),
            "hole_happevoile", Viandes.HAPPEVOILE_CUITE.get(),
            "hole_bourrebouche", Viandes.BOURREBOUCHE_CUITE.get(),
            "hole_mimoroche", Viandes.MIMOROCHE_CUITE.get());

        for (Map.Entry<String, List<Item>> e : attendu.entrySet()) {
            EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("fentetia_hole", e.getKey()));
            // create can return null or a non-living entity; the instanceof test counts both as
            // one failure and moves on.
            Entity b = t.create(n);
            if (!(b instanceof LivingEntity v)) {
                verif(false, "entite " + e.getKey());
                continue;
            }
            // The creature is only positioned to give the loot context an origin; it is never
            // added to the world.
            v.setPos(0, 300, 0);
            // Pass 0 draws with the creature not burning, and pass 1 draws with it on fire for 200
            // ticks.
            for (int feu = 0; feu < 2; feu++) {
                // Une créature insensible au feu ne brûle pas : pas de viande cuite à vérifier.
                if (feu == 1 && t.fireImmune()) {
                    info(e.getKey() + " insensible au feu : pas de viande cuite au butin (comme en vanilla)");
                    continue;
                }
                // Ticks are set explicitly on both passes, so pass 0 always starts unlit.
                v.setRemainingFireTicks(feu == 1 ? 200 : 0);
                // Tirage direct de la table de butin, sans tuer la créature.
                LootTable lt = s.reloadableRegistries().getLootTable(v.getLootTable());
                Set<Item> vu = new HashSet<>();
                // 400 draws make rare drops likely to appear: a drop with a 1% chance is still
                // missed with probability 0.99^400, about 1.8%.
                for (int k = 0; k < 400; k++) {
                    // A fresh context for each draw, with a player-attack damage source from fp
                    // filling the attacker, direct attacker and last-damage-player slots.
                    LootParams p = new LootParams.Builder(n)
                        .withParameter(LootContextParams.THIS_ENTITY, v)
                        .withParameter(LootContextParams.ORIGIN, v.position())
                        .withParameter(LootContextParams.DAMAGE_SOURCE, n.damageSources().playerAttack(fp))
                        .withParameter(LootContextParams.ATTACKING_ENTITY, fp)
                        .withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, fp)
                        .withParameter(LootContextParams.LAST_DAMAGE_PLAYER, fp)
                        .create(LootContextParamSets.ENTITY);
                    // Only item kinds are kept; stack counts are ignored.
                    for (var i : lt.getRandomItems(p)) {
                        vu.add(i.getItem());
                    }
                }
                // Pass 0 checks every expected item; pass 1 checks only the cooked meat, and only
                // for creatures listed in cuit.
                if (feu == 0) {
                    for (Item i : e.getValue()) {
                        verif(vu.contains(i), "butin " + e.getKey() + " -> " + BuiltInRegistries.ITEM.getKey(i));
                    }
                    // Extra stalagmime rule: none of the 400 draws may contain any item in
                    // Viandes.TOUTES, raw or cooked.
                    if (e.getKey().equals("hole_stalagmime")) {
                        verif(vu.stream().noneMatch(Viandes.TOUTES.stream()
                            .map(DeferredHolder::get).toList()::contains), "stalagmime sans viande");
                    }
                } else if (cuit.containsKey(e.getKey())) {
                    verif(vu.contains(cuit.get(e.getKey())), "butin en feu " + e.getKey() + " -> viande cuite");
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Les armures et les coups
    // ----------------------------------------------------------------------

    /** Par jeu : la défense de chaque pièce, dans l'ordre du jeu, puis la valeur d'enchantement. */
    private static final Map<String, int[]> DEF = Map.of(
        "plumobulle", new int[] {1, 4, 3, 1, 15},
        "grimpinette", new int[] {1, 3, 3, 1, 18},
        "rodeur", new int[] {2, 5, 4, 2, 10},
        "piquemite", new int[] {1, 5, 4, 2, 9},
        "guettemare", new int[] {2, 6, 5, 2, 11},
        "happevoile", new int[] {2, 6, 5, 2, 12},
        "bourrebouche", new int[] {2, 5, 4, 2, 14});

    /** Chaque pièce est portée par un zombie : défense, emplacement, robustesse et enchantement. */
    private static void armures(ServerLevel n) {
        // For each set, DEF must hold its name: indices 0–3 are the expected defence of the pieces
        // in order, and index 4 is the enchantment value.
        for (Peaux.Jeu j : Peaux.JEUX) {
            int[] a = DEF.get(j.nom());
            // A fresh zombie per set, never added to the world; it only resolves and holds
            // equipment slots.
            Zombie z = EntityType.ZOMBIE.create(n);
            // k walks the defence entries in step with the pieces, so a set may have at most four
            // pieces.
            int k = 0;
            int total = 0;
            for (DeferredItem<ArmorItem> p : j.pieces()) {
                ArmorItem ai = p.get();
                ItemStack st = new ItemStack(ai);
                // The slot the zombie picks for the stack must match the armour item's own slot,
                // and the stack must then actually be in that slot.
                EquipmentSlot slot = z.getEquipmentSlotForItem(st);
                z.setItemSlot(slot, st);
                verif(ai.getDefense() == a[k] && slot == ai.getEquipmentSlot() && z.getItemBySlot(slot).is(ai),
                    "armure " + p.getId().getPath() + " defense " + ai.getDefense() + " slot " + slot);
                // Expected toughness is 0.5 for guettemare, 1.0 for happevoile and 0 for every
                // other set.
                verif(ai.getToughness() == (j.nom().equals("guettemare") ? 0.5F : j.nom().equals("happevoile") ? 1.0F : 0F),
                    "robustesse " + p.getId().getPath());
                verif(ai.getMaterial().value().enchantmentValue() == a[4], "enchant " + p.getId().getPath());
                total += ai.getDefense();
                k++;
            }
            // Set total must lie in 8..15; for example plumobulle gives 1 + 4 + 3 + 1 = 9 and
            // guettemare gives 2 + 6 + 5 + 2 = 15, both passing.
            verif(total > 7 && total <= 15, "jeu " + j.nom() + " total " + total + " (cuir 7, fer 15)");
        }
    }

    /** Les bottes contre l'eau bouillante et le magma, puis l'orbe, la flèche,
     *  les gants et les bibelots. */
    private static void effets(ServerLevel n) {
        // Four cases, with and without boots against boiling water and the hot floor; damage is
        // expected only without boots, so bottes = 1 and t = 1 expect unchanged health.
        for (int bottes = 0; bottes < 2; bottes++) {
            for (int t = 0; t < 2; t++) {
                // A new zombie per case, so each hit is measured from full health.
                Zombie z = EntityType.ZOMBIE.create(n);
                z.setPos(0, 300, 0);
                if (bottes == 1) {
                    z.setItemSlot(EquipmentSlot.FEET, new ItemStack(Armures.BOTTES_GUETTEMARE.get()));
                }
                float avant = z.getHealth();
                // Both hits deal 4 points; the health drop is compared, not the return value of
                // hurt.
                z.hurt(t == 0 ? n.damageSources().source(EauBouillante.DEGATS) : n.damageSources().hotFloor(), 4F);
                boolean touche = z.getHealth() < avant;
                verif(touche == (bottes == 0),
                    (t == 0 ? "eau bouillante" : "magma") + (bottes == 1 ? " avec" : " sans") + " bottes : "
                        + (touche ? "degats" : "aucun degat"));
            }
        }

        // L'orbe : chute lente, en un usage.
        FakePlayer fp = FakePlayerFactory.getMinecraft(n);
        // The fake player is shared with the earlier steps, so its inventory and effects are
        // cleared first.
        fp.getInventory().clearContent();
        fp.removeAllEffects();
        fp.setPos(0.5, 305, 0.5);
        // Two orbs in hand, so using exactly one shows as a count of 1.
        fp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Butins.ORBE.get(), 2));
        // use is called directly and its return value is ignored; only the effect and the stack
        // count are checked.
        Butins.ORBE.get().use(n, fp, InteractionHand.MAIN_HAND);
        MobEffectInstance e = fp.getEffect(MobEffects.SLOW_FALLING);
        // Slow falling must last between 120 and 160 ticks inclusive.
        verif(e != null && e.getDuration() >= 120 && e.getDuration() <= 160, "orbe : chute lente "
            + (e == null ? 0 : e.getDuration()) + " ticks");
        verif(fp.getMainHandItem().getCount() == 1, "orbe a usage unique");
        // Effects are removed again so the glove tests start without slow falling.
        fp.removeAllEffects();

        // La flèche porte la lenteur.
        PotionContents pc = new ItemStack(Butins.FLECHE.get()).get(DataComponents.POTION_CONTENTS);
        // The arrow stack's potion contents must carry a custom slowness effect; pc is null if the
        // component is absent.
        verif(pc != null && pc.customEffects().stream().anyMatch(x -> x.getEffect().is(MobEffects.MOVEMENT_SLOWDOWN)),
            "fleche porte lenteur");

        // Les gants montent contre un mur ; accroupi, on tient.
        ItemStack g = new ItemStack(Butins.GANTS.get());
        // Gloves in the main hand for the first climbing checks.
        fp.setItemInHand(InteractionHand.MAIN_HAND, g);
        // Airborne, touching a wall and falling at -0.3 set up the climbing case.
        fp.setOnGround(false);
        fp.horizontalCollision = true;
        fp.setDeltaMovement(0, -0.3, 0);
        // escalade is called directly with a hand-built pre-tick event, bypassing the event bus.
        Butins.escalade(new PlayerTickEvent.Pre(fp));
        // Climbing must set vertical speed to exactly 0.15, within 1e-6.
        verif(Math.abs(fp.getDeltaMovement().y - 0.15) < 1e-6, "gants : monte contre un mur");
        // While sneaking, vertical speed must become zero: the player holds on.
        fp.setShiftKeyDown(true);
        Butins.escalade(new PlayerTickEvent.Pre(fp));
        verif(Math.abs(fp.getDeltaMovement().y) < 1e-6, "gants : accroupi tient");
        // Sneak released so the next ticks climb again.
        fp.setShiftKeyDown(false);

        // La réserve s'épuise après 60 ticks, puis on retombe ; elle est rendue au sol.
        for (int k = 0; k < 70; k++) {
            // 70 more ticks, more than the 60-tick reserve, with the wall contact and airborne
            // state still set.
            Butins.escalade(new PlayerTickEvent.Pre(fp));
        }
        // After the reserve is spent, one more falling tick must leave speed negative and the
        // reserve at 0.
        fp.setDeltaMovement(0, -0.3, 0);
        Butins.escalade(new PlayerTickEvent.Pre(fp));
        verif(fp.getDeltaMovement().y < 0 && Butins.reste(fp) == 0, "gants : reserve epuisee apres 60 ticks");
        // The glove stack g itself must show 3 points of wear after these climbing ticks.
        verif(g.getDamageValue() == 3, "gants : usure " + g.getDamageValue());
        // One tick on the ground must refill the reserve to 60.
        fp.setOnGround(true);
        Butins.escalade(new PlayerTickEvent.Pre(fp));
        verif(Butins.reste(fp) == 60, "gants : reserve rendue au sol");

        // Les bibelots :
        // une poche qui n'accepte que le tag, où les gants montent et s'usent,
        // et qu'on vide à la mort comme l'inventaire.
        fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Poche poche = Bibelots.poche(fp);
        // Slot 0 must refuse dirt and accept gloves.
        verif(!poche.isItemValid(0, new ItemStack(Items.DIRT))
            && poche.isItemValid(0, new ItemStack(Butins.GANTS.get())), "bibelots : seuls les objets du tag y entrent");
        // Gloves go into slot 1, not slot 0, to check that wear lands on the slot actually used.
        poche.setStackInSlot(1, new ItemStack(Butins.GANTS.get()));
        fp.setOnGround(false);
        fp.setDeltaMovement(0, -0.3, 0);
        // 20 airborne ticks against the wall: speed must be 0.15, and the pouch stack must carry 1
        // point of wear.
        for (int k = 0; k < 20; k++) {
            Butins.escalade(new PlayerTickEvent.Pre(fp));
        }
        verif(Math.abs(fp.getDeltaMovement().y - 0.15) < 1e-6 && poche.getStackInSlot(1).getDamageValue() == 1,
            "gants en case de bibelot : montent, usure sur la case (" + poche.getStackInSlot(1).getDamageValue() + ")");
        // vider must return exactly the gloves and leave slot 1 empty.
        List<ItemStack> lache = Bibelots.vider(fp);
        verif(lache.size() == 1 && lache.get(0).is(Butins.GANTS.get()) && poche.getStackInSlot(1).isEmpty(),
            "mort sans keepInventory : les bibelots tombent, cases videes");
        // A grounded tick refills the reserve, so later users of this fake player start full.
        fp.setOnGround(true);
        Butins.escalade(new PlayerTickEvent.Pre(fp));
        // Wall contact and inventory are reset, since the fake player is shared.
        fp.horizontalCollision = false;
        fp.getInventory().clearContent();
    }

    // ----------------------------------------------------------------------
    // La mousse
    // ----------------------------------------------------------------------

    /** Lumière, récolte, poudre d'os et génération de la mousse luisante. */
    private static void mousse(MinecraftServer s, ServerLevel n) {
        // Moss state attached to the face below; its light must be 12.
        BlockState m = MousseLuisante.sur(Direction.DOWN);
        verif(m.getLightEmission() == 12, "mousse lumiere " + m.getLightEmission());
        // La lanterne ne doit fondre ni la neige ni la glace.
        int ll = MousseLuisante.LANTERNE.get().defaultBlockState().getLightEmission();
        // The lantern must emit at most 11, the level the check treats as safe for snow and ice.
        verif(ll <= 11, "lanterne lumiere " + ll + " (<= 11 : ne fond ni neige ni glace)");

        // Posée sur une dalle de pierre : elle ne se récolte qu'aux cisailles.
        BlockPos sp = n.getSharedSpawnPos();
        // Test area at y 300, above the spawn's x and z.
        BlockPos b = new BlockPos(sp.getX(), 300, sp.getZ());
        // 5×5 stone slab; flag 2 sends the change to clients without notifying neighbours.
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                n.setBlock(b.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        BlockPos p = b.above();
        // Flag 3 also notifies neighbours, so the moss is placed as a normal block would be.
        n.setBlock(p, m, 3);
        FakePlayer fp = FakePlayerFactory.getMinecraft(n);
        // Drops are computed without breaking the block, once with shears and once bare-handed,
        // with no block entity.
        List<ItemStack> cisaille = Block.getDrops(n.getBlockState(p), n, p, null, fp, new ItemStack(Items.SHEARS));
        List<ItemStack> main = Block.getDrops(n.getBlockState(p), n, p, null, fp, ItemStack.EMPTY);
        // Shears must yield the moss item and the bare hand must yield nothing.
        verif(cisaille.stream().anyMatch(i -> i.is(MousseLuisante.O_MOUSSE.get())) && main.isEmpty(),
            "mousse : recoltee aux cisailles seulement");

        // La poudre d'os l'étend sur la dalle.
        GlowLichenBlock bloc = MousseLuisante.MOUSSE.get();
        // Baseline count in a 7×7 area over three layers, taken before bonemeal.
        int avant = compte(n, b, 3);
        // At most 6 bonemeal attempts, stopping as soon as the block is no longer a valid target.
        for (int k = 0; k < 6 && bloc.isValidBonemealTarget(n, p, n.getBlockState(p)); k++) {
            bloc.performBonemeal(n, n.random, p, n.getBlockState(p));
        }
        // Only growth is required: the count after must exceed the count before.
        verif(compte(n, b, 3) > avant, "mousse : la poudre d'os l'etend (" + avant + " -> " + compte(n, b, 3) + ")");

        // Nettoyage, puis recherche de la mousse dans 7x7 chunks de la strate 1.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // Clears y 0..2 over 7×7, removing the slab, the placed moss and any spread moss.
                for (int y = 0; y <= 2; y++) {
                    n.setBlock(b.offset(x, y, z), Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }
        // Null when the first-stratum level does not exist on this server; that is one failure and
        // the scan is skipped.
        ServerLevel s1 = s.getLevel(Strates.STRATE_1);
        if (s1 == null) {
            verif(false, "strate 1 absente");
            return;
        }
        int total = 0;
        // Scans chunks -3..3 on each axis, 49 in all; getChunk loads or generates any that are not
        // yet present.
        for (int cx = -3; cx <= 3; cx++) {
            for (int cz = -3; cz <= 3; cz++) {
                LevelChunk ch = s1.getChunk(cx, cz);
                for (LevelChunkSection sec : ch.getSections()) {
                    // Air-only sections cannot hold moss and are skipped.
                    if (sec.hasOnlyAir()) {
                        continue;
                    }
                    // The index packs local coordinates as x = i & 15, y = i >> 8, z = (i >> 4) &
                    // 15; for example i = 273 gives x 1, y 1, z 1.
                    for (int i = 0; i < 16 * 16 * 16; i++) {
                        if (sec.getBlockState(i & 15, i >> 8, (i >> 4) & 15).is(bloc)) {
                            total++;
                        }
                    }
                }
            }
        }
        info("mousse generee dans 7x7 chunks de S1 : " + total);
        verif(total > 0, "mousse presente dans S1");
    }

    /**
     * Counts moss blocks in the inclusive box from (-r, 0, -r) to (r, 2, r); r = 3 covers 7 × 3 ×
     * 7 = 147 positions.
     */
    private static int compte(ServerLevel n, BlockPos b, int r) {
        int c = 0;
        for (BlockPos q : BlockPos.betweenClosed(b.offset(-r, 0, -r), b.offset(r, 2, r))) {
            if (n.getBlockState(q).is(MousseLuisante.MOUSSE.get())) {
                c++;
            }
        }
        return c;
    }

    // ----------------------------------------------------------------------
    // Le grappin en vrai
    // ----------------------------------------------------------------------

    /** Le grappin de corne s'accroche sous un bloc de pierre, avec 48 de corde,
     *  et l'enroulement rend l'objet. */
    private static void grappin(ServerLevel n) {
        BlockPos sp = n.getSharedSpawnPos();
        // Anchor block 8 blocks east and south of spawn at y 315, high enough for the hanging
        // rope.
        BlockPos t = new BlockPos(sp.getX() + 8, 315, sp.getZ() + 8);
        n.setBlock(t, Blocks.STONE.defaultBlockState(), 3);
        // Hangs the grapple from the face below the stone; returns the anchor position, or null
        // when it cannot attach.
        BlockPos a = Ancrage.accrocher(n, t, Direction.DOWN, Direction.NORTH, true, true);
        verif(a != null, "grappin de corne s'accroche");
        // On failure the stone is removed and the remaining grapple checks are skipped.
        if (a == null) {
            n.setBlock(t, Blocks.AIR.defaultBlockState(), 3);
            return;
        }
        // Rope length must be exactly 48.
        int l = Ancrage.longueur(n, a);
        verif(l == 48, "grappin de corne : corde " + l);
        // L'objet rendu peut finir dans l'inventaire du joueur ou au sol.
        FakePlayer fp = FakePlayerFactory.getMinecraft(n);
        fp.getInventory().clearContent();
        // Fake player placed 3 blocks under the stone, near the rope.
        fp.setPos(t.getX() + 0.5, t.getY() - 3, t.getZ() + 0.5);
        Ancrage.enrouler(n, a, fp);
        // The item may go to the inventory or drop nearby, so both places are searched.
        boolean rendu = fp.getInventory().contains(new ItemStack(Cordes.GRAPPIN_CORNE.get()));
        // Searches item entities within 4 blocks horizontally and 60 vertically, which covers the
        // rope's length.
        for (Entity e : (List<Entity>) (List<?>) n.getEntities((Entity) null,
                new AABB(t).inflate(4, 60, 4), x -> x instanceof ItemEntity)) {
            rendu |= ((ItemEntity) e).getItem().is(Cordes.GRAPPIN_CORNE.get());
            // Every item entity in the box is discarded, not just grapples, so no drops are left
            // behind.
            e.discard();
        }
        verif(rendu, "grappin de corne rendu a l'enroulement");
        fp.getInventory().clearContent();
        // Removes the anchor stone; the inventory was cleared just before.
        n.setBlock(t, Blocks.AIR.defaultBlockState(), 3);
    }

    // ----------------------------------------------------------------------
    // Le banc et "butins suite"
    // ----------------------------------------------------------------------

    /** Le banc : une lanterne entre de la glace et de la neige, un husk immobile,
     *  et une flèche piquante au-dessus de lui. Le chunk reste chargé jusqu'à "butins suite". */
    private static void poserBanc(ServerLevel n) {
        BlockPos sp = n.getSharedSpawnPos();
        // Bench 8 blocks west and north of spawn at y 290, kept in banc for suite.
        banc = new BlockPos(sp.getX() - 8, 290, sp.getZ() - 8);
        ChunkPos cp = new ChunkPos(banc);
        // The forced chunk keeps the bench loaded and ticking between commands; only suite
        // unforces it.
        n.setChunkForced(cp.x, cp.z, true);
        // Une cage de pierre, vide à l'intérieur.
        for (BlockPos q : BlockPos.betweenClosed(banc.offset(-2, -1, -2), banc.offset(2, 6, 2))) {
            n.setBlock(q, Blocks.STONE.defaultBlockState(), 2);
        }
        for (BlockPos q : BlockPos.betweenClosed(banc.offset(-1, 0, -1), banc.offset(1, 5, 1))) {
            n.setBlock(q, Blocks.AIR.defaultBlockState(), 3);
        }
        // Lantern in the centre, ice to its east and snow to its west.
        n.setBlock(banc, MousseLuisante.LANTERNE.get().defaultBlockState(), 3);
        n.setBlock(banc.east(), Blocks.ICE.defaultBlockState(), 3);
        // Keeps stone under the snow so the snow layer has support.
        n.setBlock(banc.west().below(), Blocks.STONE.defaultBlockState(), 3);
        n.setBlock(banc.west(), Blocks.SNOW.defaultBlockState(), 3);

        // A persistent husk with no AI stays put one block south of the lantern until suite checks
        // it.
        Husk h = EntityType.HUSK.create(n);
        h.setNoAi(true);
        h.setPersistenceRequired();
        h.moveTo(banc.getX() + 0.5, banc.getY(), banc.getZ() + 1.5);
        n.addFreshEntity(h);
        cible = h;

        // La flèche piquante, sans tireur, tombe droit sur le husk.
        AbstractArrow f = Butins.FLECHE.get()
            .createArrow(n, new ItemStack(Butins.FLECHE.get()), h, null);
        // The arrow is created with the husk as shooter, then its owner is cleared, so it falls
        // without a shooter.
        f.setOwner(null);
        // Starts 4.8 blocks above the bench floor, right over the husk, moving down at 1.5 blocks
        // per tick.
        f.setPos(banc.getX() + 0.5, banc.getY() + 4.8, banc.getZ() + 1.5);
        f.setDeltaMovement(new Vec3(0, -1.5, 0));
        n.addFreshEntity(f);
        // Kept only so suite can log its position and state.
        fleche = f;
        info("banc pose en " + banc.toShortString() + " ; lancer 'butins suite' dans quelques secondes");
    }

    /**
     * Reads the bench state left by test; banc is null if test never ran, or if an earlier suite
     * already finished its teardown.
     */
    private static int suite(CommandContext<CommandSourceStack> c) {
        src = c.getSource();
        ok = 0;
        ko = 0;
        ServerLevel n = src.getServer().overworld();
        if (banc == null) {
            verif(false, "banc absent (lancer 'butins test' d'abord)");
            return bilan();
        }
        try {
            // Ticks aléatoires forcés sur la neige et la glace.
            int lum = n.getBrightness(LightLayer.BLOCK, banc.west());
            // 40 forced random ticks on each block, instead of waiting for the world's random
            // ticks.
            for (int k = 0; k < 40; k++) {
                n.getBlockState(banc.east()).randomTick(n, banc.east(), n.random);
                n.getBlockState(banc.west()).randomTick(n, banc.west(), n.random);
            }
            verif(n.getBlockState(banc.west()).is(Blocks.SNOW), "neige intacte pres de la lanterne (lumiere " + lum + ")");
            verif(n.getBlockState(banc.east()).is(Blocks.ICE), "glace intacte pres de la lanterne");

            // The husk must be alive-typed and carry slowness.
            verif(cible instanceof LivingEntity v && v.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                "fleche piquante : la cible est ralentie");
            // État de la cible et de la flèche, pour le journal.
            if (cible instanceof LivingEntity v1) {
                info("cible : vie " + v1.getHealth() + ", effets " + v1.getActiveEffects()
                    + ", fleche " + (fleche == null ? "?" : fleche.position() + " " + (fleche.isRemoved() ? "retiree" : "presente")));
            }
            // Discards the husk, then every entity within 4 blocks of the bench, including the
            // arrow and any drops.
            if (cible != null) {
                cible.discard();
            }
            for (Entity e : n.getEntities((Entity) null, new AABB(banc).inflate(4), x -> true)) {
                e.discard();
            }
            // Same box as the stone shell in poserBanc, now set to air with flag 2.
            for (BlockPos q : BlockPos.betweenClosed(banc.offset(-2, -1, -2), banc.offset(2, 6, 2))) {
                n.setBlock(q, Blocks.AIR.defaultBlockState(), 2);
            }
            ChunkPos cp = new ChunkPos(banc);
            // Unforces the chunk and clears banc, so a second suite reports that no bench is
            // present.
            n.setChunkForced(cp.x, cp.z, false);
            banc = null;
        } catch (Throwable t) {
            HoleMod.LOGGER.error("[butins] exception", t);
            verif(false, "exception " + t);
        }
        return bilan();
    }
}
