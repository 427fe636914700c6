// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity: how to make one and on which blocks it may stand. */
public class BlockEntityType<T extends BlockEntity> {
    /**
     * Only the white bed here and, on the next line, only the white banners, so isValid is false
     * for any other colour, unlike Minecraft, whose bed and banner types list every colour.
     */
    public static final BlockEntityType<BedBlockEntity> BED = register("bed", Builder.of(BedBlockEntity::new, Blocks.WHITE_BED));
    public static final BlockEntityType<BannerBlockEntity> BANNER = register("banner", Builder.of(BannerBlockEntity::new, Blocks.WHITE_BANNER, Blocks.WHITE_WALL_BANNER));
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel", Builder.of(BarrelBlockEntity::new, Blocks.BARREL));
    public static final BlockEntityType<BellBlockEntity> BELL = register("bell", Builder.of(BellBlockEntity::new, Blocks.BELL));
    public static final BlockEntityType<CampfireBlockEntity> CAMPFIRE = register("campfire", Builder.of(CampfireBlockEntity::new, Blocks.CAMPFIRE));
    /**
     * No blocks are listed, so isValid is false for every sign, unlike Minecraft, which lists each
     * sign block; a hanging sign's entity is also made by Plain here and so reports SIGN as its
     * type, where Minecraft gives it HANGING_SIGN.
     */
    public static final BlockEntityType<BlockEntity> SIGN = register("sign", Builder.of(Plain::new));
    public static final BlockEntityType<BlockEntity> HANGING_SIGN = register("hanging_sign", Builder.of(Plain::new));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;
    private final Holder.Reference<BlockEntityType<?>> builtInRegistryHolder = BuiltInRegistries.BLOCK_ENTITY_TYPE.createIntrusiveHolder(this);

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = new HashSet<>(validBlocks);
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(null));
    }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    /** Gives more blocks to this type (the NeoForge event that adds blocks uses it). */
    public void addValidBlocks(Block... blocks) { validBlocks.addAll(Arrays.asList(blocks)); }

    public Holder.Reference<BlockEntityType<?>> builtInRegistryHolder() { return builtInRegistryHolder; }

    /** Makes a block entity at a position. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    /** Gathers the factory and the blocks. */
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, new HashSet<>(Arrays.asList(blocks)));
        }

        public BlockEntityType<T> build(Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
    }

    /** A block entity with no data of its own (signs here). */
    private static final class Plain extends BlockEntity {
        Plain(BlockPos pos, BlockState state) { super(SIGN, pos, state); }
    }
}
