package com.fentetia.hole.details;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Ce qui est laissé sur place : un bloc objet et un bloc écrit par strate 3..13
 * (données dans {@link DonneesLaisses}), plus les souvenirs. Pas de
 * BlockEntity : l'objet ou le mot est un indice dans l'état de bloc.
 */
public final class Laisses {

    private Laisses() {
    }

    /** strate -> bloc objet déposé, pour les strates 3..13. */
    public static final Map<Integer, DeferredBlock<BlocObjetLaisse>> OBJETS = new LinkedHashMap<>();
    /** strate -> bloc écrit gravé, pour les strates 3..13. */
    public static final Map<Integer, DeferredBlock<BlocEcrit>> ECRITS = new LinkedHashMap<>();
    /** id de souvenir -> item. */
    public static final Map<String, DeferredItem<Item>> SOUVENIRS = new LinkedHashMap<>();

    static {
        // Registers eleven object blocks and eleven written blocks, one pair per strata 3 to 13
        // inclusive, named with an "_s<strata>" suffix. Other sizes have no entry in OBJETS or
        // ECRITS.
        for (int taille = 3; taille <= 13; taille++) {
            // The lambdas need an effectively final copy because the loop variable changes each
            // pass.
            final int t = taille;
            // An object block breaks instantly, has no collision, drops nothing and is destroyed
            // when a piston pushes it.
            OBJETS.put(taille, FentetiaHole.BLOCS.registerBlock("hole_objet_laisse_s" + taille,
                    p -> new BlocObjetLaisse(t, p),
                    BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instabreak()
                            .sound(SoundType.WOOD).noOcclusion().noCollission()
                            .noLootTable().pushReaction(PushReaction.DESTROY)));
            ECRITS.put(taille, FentetiaHole.BLOCS.registerBlock("hole_ecrit_s" + taille,
                    p -> new BlocEcrit(t, p),
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                            .strength(2.5f).sound(SoundType.STONE).noLootTable()));
        }
        // s[0] is the item id and s[1] is an optional effect string. If s[1] is missing or empty,
        // the item is a plain Souvenir.
        for (String[] s : DonneesLaisses.SOUVENIRS) {
            String id = s[0];
            String effet = s.length > 1 ? s[1] : "";
            SOUVENIRS.put(id, FentetiaHole.OBJETS.register(id, () -> effet.isEmpty()
                    ? new Souvenir(new Item.Properties())
                    : new SouvenirEffet(new Item.Properties(), effet)));
        }
    }

    /** Charge la classe : ses registres prennent place d'abord. */
    public static void init() {
    }

    /** Le souvenir récupérable par identifiant (liste SOUVENIRS). */
    public static ItemStack souv(String id) {
        // An unknown id logs a warning and yields an empty stack instead of throwing.
        DeferredItem<Item> e = SOUVENIRS.get(id);
        if (e == null) {
            HoleMod.LOGGER.warn("souvenir inconnu {}", id);
            return ItemStack.EMPTY;
        }
        return new ItemStack(e.get());
    }

    /** Délègue à {@link BlocObjetPose#unique}. */
    public static ItemStack unique(ItemStack pile, String id, int usuraMax) {
        return BlocObjetPose.unique(pile, id, usuraMax);
    }

    /** Paquets groupés en un seul sac. */
    public static ItemStack sac(String id, ItemStack... contenu) {
        return BlocObjetPose.sac(id, contenu);
    }

    /** État de bloc de l'objet `nom` de la liste de la taille `taille`. */
    public static BlockState objet(int taille, String nom, Direction faceAdossee) {
        // The list position becomes the OBJET property, so reordering this list changes what
        // blocks already placed in a world display.
        List<DonneesLaisses.Objet> liste = DonneesLaisses.objets(taille);
        for (int i = 0; i < liste.size(); i++) {
            if (liste.get(i).nom().equals(nom)) {
                return OBJETS.get(taille).get().defaultBlockState()
                        .setValue(BlocObjetLaisse.OBJET, i)
                        .setValue(BlocObjetLaisse.FACING, faceAdossee);
            }
        }
        // An unknown name fails loudly. No default block state is returned.
        throw new IllegalArgumentException("objet laisse inconnu s" + taille + " " + nom);
    }

    /** État de bloc de l'écrit `mot` de la taille `taille`. */
    public static BlockState ecrit(int taille, String mot, Direction faceAdossee) {
        // If a word appears twice, its first index is used.
        int i = DonneesLaisses.ecrits(taille).indexOf(mot);
        if (i < 0) {
            throw new IllegalArgumentException("ecrit inconnu s" + taille + " " + mot);
        }
        return ECRITS.get(taille).get().defaultBlockState()
                .setValue(BlocEcrit.MOT, i)
                .setValue(BlocEcrit.FACING, faceAdossee);
    }

    /** Souvenir qui, utilisé, donne un effet puis se consomme. */
    public static class SouvenirEffet extends Souvenir {
        /** "id_effet;durée en ticks;amplificateur" */
        private final String effet;

        public SouvenirEffet(Item.Properties props, String effet) {
            super(props);
            this.effet = effet;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
            ItemStack stack = joueur.getItemInHand(main);
            // Only the server applies the effect, plays the sound and consumes the item. The
            // client just reports success.
            if (!niveau.isClientSide) {
                // The string is parsed on every use. For example, "minecraft:speed;200;1" gives
                // speed for 200 ticks (10 s) at amplifier 1. An id that isn't registered gives no
                // effect, but the item is still consumed.
                String[] p = effet.split(";");
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(p[0])).ifPresent(e ->
                        joueur.addEffect(new MobEffectInstance(e, Integer.parseInt(p[1]), Integer.parseInt(p[2]))));
                niveau.playSound(null, joueur.blockPosition(),
                        SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 0.6f, 1.2f);
                // consume leaves the stack intact for players with infinite materials (creative).
                stack.consume(1, joueur);
            }
            return InteractionResultHolder.sidedSuccess(stack, niveau.isClientSide);
        }
    }
}
