/*
 * Makes a snow block whose stored items live in a per-dimension SavedData map, keyed by the packed
 * block position, instead of in the block itself. Items are added with deposer. vider takes a
 * position's list out of the map and drops each stack above the block. A player using the cache
 * empties it and turns it into a plain snow block, and any replacement by a different block
 * empties it through onRemove. Both using and breaking give the player five minutes of Luck. The
 * map is written as a list of position/item-list compounds and read back by lire.
 */
package com.fentetia.hole.faune.s8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;

/**
 * <b>La cache de Renarde</b> : bloc de neige qui garde des objets.
 *
 * <p>Les objets ne vivent pas dans le bloc : ils sont rangés par position dans le
 * {@link Registre}, un SavedData par dimension, et ressortent quand la cache est vidée
 * ou retirée.
 */
public class CacheRenarde extends Block
{
    public CacheRenarde(BlockBehaviour.Properties p)
    {
        super(p);
    }

    /** Déverse le contenu de la cache au-dessus d'elle ; renvoie le nombre d'objets. */
    public static int vider(ServerLevel monde, BlockPos position)
    {
        // oter removes the entry, so a second call at the same position drops nothing.
        List<ItemStack> objets = Registre.de(monde).oter(position);
        for (ItemStack objet : objets)
        {
            popResource(monde, position.above(), objet);
        }
        // The sound plays only when something came out; the return value counts stacks, not items.
        if (!objets.isEmpty())
        {
            monde.playSound(null, position, SoundEvents.SNOW_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
        }
        return objets.size();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level monde, BlockPos position,
                                               Player joueur, BlockHitResult resultat)
    {
        if (monde instanceof ServerLevel serveur)
        {
            // Emptying happens before the block is swapped. The swap then triggers onRemove, whose
            // second vider finds no entry.
            vider(serveur, position);
            chance(joueur);
            // La cache vidée redevient un simple bloc de neige.
            serveur.setBlock(position, Blocks.SNOW_BLOCK.defaultBlockState(), 3);
        }
        // Reports success on both sides, so the client shows the interaction too.
        return InteractionResult.sidedSuccess(monde.isClientSide);
    }

    /** Cinq minutes de chance : 6000 ticks. */
    static void chance(Player joueur)
    {
        // 6000 ticks at 20 ticks per second is five minutes; amplifier 0 is Luck I.
        joueur.addEffect(new MobEffectInstance(MobEffects.LUCK, 6000, 0));
    }

    @Override
    public BlockState playerWillDestroy(Level monde, BlockPos position, BlockState etat, Player joueur)
    {
        if (!monde.isClientSide)
        {
            // Breaking only grants Luck here; the items come out through onRemove.
            chance(joueur);
        }
        return super.playerWillDestroy(monde, position, etat, joueur);
    }

    @Override
    protected void onRemove(BlockState etat, Level monde, BlockPos position,
                            BlockState nouveau, boolean deplace)
    {
        // Vide la cache quelle que soit la façon dont le bloc disparaît.
        if (!etat.is(nouveau.getBlock()) && monde instanceof ServerLevel serveur)
        {
            // A state change within the same block does not empty it; only a different block does.
            vider(serveur, position);
        }
        super.onRemove(etat, monde, position, nouveau, deplace);
    }

    /** Registre des caches, par dimension, sauvegardé avec le monde. */
    public static final class Registre extends SavedData
    {
        /**
         * Maps a packed block position to its stacks; each dimension has its own registry, so
         * positions do not clash across dimensions.
         */
        final Map<Long, List<ItemStack>> caches = new HashMap<>();
        private HolderLookup.Provider fournisseur;

        public static Registre de(ServerLevel monde)
        {
            // Loads the registry through lire the first time, or creates an empty one if nothing
            // was saved yet.
            Registre registre = monde.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Registre::new, Registre::lire, null),
                    "fentetia_hole_caches_renarde");
            // Refreshed on every lookup with the current level's registries.
            registre.fournisseur = monde.registryAccess();
            return registre;
        }

        static Registre lire(CompoundTag tag, HolderLookup.Provider fournisseur)
        {
            Registre registre = new Registre();
            // A missing or mistyped list reads as empty, so a fresh tag gives an empty registry.
            for (Tag element : tag.getList("Caches", Tag.TAG_COMPOUND))
            {
                CompoundTag entree = (CompoundTag) element;
                List<ItemStack> liste = new ArrayList<>();
                for (Tag objet : entree.getList("Objets", Tag.TAG_COMPOUND))
                {
                    // Stacks that fail to parse are skipped, not kept as empty stacks.
                    ItemStack.parse(fournisseur, objet).ifPresent(liste::add);
                }
                registre.caches.put(entree.getLong("Pos"), liste);
            }
            return registre;
        }

        /** Ajoute une copie de l'objet à la cache de cette position. */
        public void deposer(BlockPos position, ItemStack objet)
        {
            // Stores a copy so later changes to the caller's stack do not reach the cache;
            // setDirty gets it written on the next save.
            caches.computeIfAbsent(position.asLong(), cle -> new ArrayList<>()).add(objet.copy());
            setDirty();
        }

        public List<ItemStack> contenu(BlockPos position)
        {
            // Returns the stored list itself, or an empty immutable list when the position has no
            // cache.
            return caches.getOrDefault(position.asLong(), List.of());
        }

        List<ItemStack> oter(BlockPos position)
        {
            // The registry is only marked dirty when an entry really existed and was removed.
            List<ItemStack> objets = caches.remove(position.asLong());
            if (objets == null)
            {
                return List.of();
            }
            setDirty();
            return objets;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider fournisseur)
        {
            ListTag racine = new ListTag();
            caches.forEach((cle, objets) ->
            {
                CompoundTag entree = new CompoundTag();
                entree.putLong("Pos", cle);
                ListTag liste = new ListTag();
                for (ItemStack objet : objets)
                {
                    // Empty stacks are left out of the written list.
                    if (!objet.isEmpty())
                    {
                        liste.add(objet.save(fournisseur));
                    }
                }
                entree.put("Objets", liste);
                racine.add(entree);
            });
            tag.put("Caches", racine);
            return tag;
        }
    }
}
