// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

/** The kinds of synced values. */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /**
     * Each kind here is an empty marker that carries no stream codec. Minecraft's serializers each
     * carry the codec that writes and reads their value.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<BlockState> BLOCK_STATE = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {};
}
