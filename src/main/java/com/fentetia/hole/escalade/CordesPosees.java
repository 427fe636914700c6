package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.BlocCorde;
import com.fentetia.hole.corde.BlocPiton;
import com.fentetia.hole.corde.Cordes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Les cordes statiques posées dans le monde, par position de leur ancrage.
 *
 * @implNote Les objets-corde gardent leur usure : la corde rendue est celle qui a été posée.
 */
public final class CordesPosees extends SavedData {
    /** Cordes existantes, par position de leur bloc tête (l'ancrage). */
    final Map<GlobalPos, ItemStack> cordes = new HashMap<>();

    /**
     * All dimensions share one file in the overworld's storage; the dimension is part of each key.
     */
    public static CordesPosees de(MinecraftServer s) {
        return s.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(CordesPosees::new, CordesPosees::lire, null),
                "fentetia_hole_cordes_statiques");
    }

    public static CordesPosees lire(CompoundTag t, HolderLookup.Provider r) {
        CordesPosees d = new CordesPosees();
        // 10 is the compound tag type, so elements of any other type are not read.
        for (Tag x : t.getList("cordes", 10)) {
            CompoundTag c = (CompoundTag) x;
            ItemStack s = ItemStack.parseOptional(r, c.getCompound("corde"));
            Optional<BlockPos> p = NbtUtils.readBlockPos(c, "pos");
            // Entries with an empty stack or an unreadable position are dropped on load.
            if (s.isEmpty() || p.isEmpty()) continue;
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(c.getString("dim")));
            d.cordes.put(GlobalPos.of(dim, p.get()), s);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag t, HolderLookup.Provider r) {
        ListTag l = new ListTag();
        for (Map.Entry<GlobalPos, ItemStack> e : cordes.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putString("dim", e.getKey().dimension().location().toString());
            c.put("pos", NbtUtils.writeBlockPos(e.getKey().pos()));
            c.put("corde", e.getValue().saveOptional(r));
            l.add(c);
        }
        t.put("cordes", l);
        return t;
    }

    /**
     * Replaces any rope already stored for this anchor.
     */
    public void poser(GlobalPos g, ItemStack s) {
        cordes.put(g, s);
        setDirty();
    }

    @Nullable
    public ItemStack voir(GlobalPos g) {
        return cordes.get(g);
    }

    /** L'objet-corde posé depuis cet ancrage, s'il y en a un. */
    @Nullable
    public static ItemStack ici(ServerLevel n, BlockPos haut) {
        ItemStack s = de(n.getServer()).voir(GlobalPos.of(n.dimension(), haut));
        // Returns the stored stack itself, so callers that change it change the saved entry.
        if (s == null || !(s.getItem() instanceof ObjetCorde o)) return null;
        // Une corde d'une autre sorte pend sous l'ancrage : ce n'est pas celle-ci.
        BlockPos q = haut.below();
        // Only the block directly below is checked; with no rope block there, the stored stack is
        // returned.
        if (n.getBlockState(q).is(Cordes.CORDE.get())
                && n.getBlockState(q).getValue(BlocCorde.SORTE) != o.sorte()) return null;
        return s;
    }

    /** Retire la corde posée sur cet ancrage des données et la rend. */
    @Nullable
    public static ItemStack rendre(ServerLevel n, BlockPos haut) {
        CordesPosees d = de(n.getServer());
        GlobalPos g = GlobalPos.of(n.dimension(), haut);
        // ici runs before the removal, and the entry is removed even when ici returned null
        // because of a kind mismatch.
        ItemStack s = ici(n, haut);
        if (d.cordes.remove(g) != null) d.setDirty();
        return s;
    }

    /**
     * Remplace dans la liste le premier rouleau par la corde posée sur cet ancrage.
     */
    public static void substituer(ServerLevel n, BlockPos haut, List<ItemStack> l) {
        // Only the first roll in the list is replaced; the entry is already removed from the data
        // even when the list holds no roll.
        ItemStack s = rendre(n, haut);
        if (s == null) return;
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).is(Cordes.ROULEAU.get())) {
                l.set(i, s);
                return;
            }
        }
    }

    /** La corde posée sur cet ancrage, ou un rouleau neuf à défaut. */
    public static ItemStack objet(ServerLevel n, BlockPos haut) {
        ItemStack s = rendre(n, haut);
        return s != null ? s : new ItemStack(Cordes.ROULEAU.get());
    }

    /**
     * Use de k points la corde posée sur cet ancrage. Retourne vrai quand la corde rompt.
     */
    public static boolean user(ServerLevel n, BlockPos haut, int k) {
        ItemStack s = ici(n, haut);
        if (s == null) return false;
        // Example: max damage 100, damage 97, k 3 gives 100, which is not below the max, so the
        // rope breaks.
        s.setDamageValue(s.getDamageValue() + k);
        de(n.getServer()).setDirty();
        if (s.getDamageValue() < s.getMaxDamage()) return false;
        de(n.getServer()).cordes.remove(GlobalPos.of(n.dimension(), haut));
        rompues++;
        // Corde rompue : le fil disparaît et l'ancrage est libéré.
        BlockPos q = haut.below();
        if (n.getBlockState(q).is(Cordes.CORDE.get())) n.removeBlock(q, false);
        BlockState b = n.getBlockState(haut);
        // Flag 3 notifies neighbouring blocks and sends the change to clients.
        if (b.is(Cordes.ANCRE.get())) n.setBlock(haut, Blocks.AIR.defaultBlockState(), 3);
        else if (b.getBlock() instanceof BlocAncrageB)
            n.setBlock(haut, b.setValue(BlocAncrageB.CORDEE, false), 3);
        else if (b.getBlock() instanceof BlocPiton)
            n.setBlock(haut, b.setValue(BlocPiton.CORDEE, false), 3);
        n.playSound(null, haut, SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 1.2f, 0.6f);
        return true;
    }

    /**
     * Fait revivre les cordes posées ; les données sont marquées si l'une a changé.
     */
    public void reparer() {
        boolean m = false;
        for (ItemStack s : cordes.values()) {
            int d = s.getDamageValue();
            ObjetCorde.vivre(s);
            // Only a change in damage value marks the data dirty.
            m |= s.getDamageValue() != d;
        }
        if (m) setDirty();
    }

    public static int rompues;
}
