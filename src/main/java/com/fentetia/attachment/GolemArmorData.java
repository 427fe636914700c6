package com.fentetia.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Armure du Golem portée par un joueur : active ou non, HP maximale et restante de l'armure,
 * bloc dont elle est faite et tick de game-time où elle a été formée.
 */
public record GolemArmorData(boolean active, float maxHp, float currentHp, Block block, long startTick) {

	/** Aucune armure. */
	public static final GolemArmorData EMPTY = new GolemArmorData(false, 0F, 0F, Blocks.AIR, 0L);

	/** Le bloc est enregistré par son identifiant de registre. */
	private static final Codec<Block> BLOCK_CODEC = ResourceLocation.CODEC.xmap(
			BuiltInRegistries.BLOCK::get, BuiltInRegistries.BLOCK::getKey);

	public static final Codec<GolemArmorData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.BOOL.optionalFieldOf("active", false).forGetter(GolemArmorData::active),
			Codec.FLOAT.optionalFieldOf("max_hp", 0F).forGetter(GolemArmorData::maxHp),
			Codec.FLOAT.optionalFieldOf("current_hp", 0F).forGetter(GolemArmorData::currentHp),
			BLOCK_CODEC.optionalFieldOf("block", Blocks.AIR).forGetter(GolemArmorData::block),
			Codec.LONG.optionalFieldOf("start_tick", 0L).forGetter(GolemArmorData::startTick))
			.apply(instance, GolemArmorData::new));

	/** L'ordre des champs fait le format réseau des deux côtés. */
	public static final StreamCodec<ByteBuf, GolemArmorData> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, GolemArmorData::active,
			ByteBufCodecs.FLOAT, GolemArmorData::maxHp,
			ByteBufCodecs.FLOAT, GolemArmorData::currentHp,
			ResourceLocation.STREAM_CODEC.map(BuiltInRegistries.BLOCK::get, BuiltInRegistries.BLOCK::getKey),
			GolemArmorData::block,
			ByteBufCodecs.VAR_LONG, GolemArmorData::startTick,
			GolemArmorData::new);

	public boolean isActive() {
		return active;
	}

	/** Copie avec une HP restante nouvelle ; à réécrire sur le joueur pour prendre effet. */
	public GolemArmorData withHp(float hp) {
		return new GolemArmorData(active, maxHp, hp, block, startTick);
	}

	public BlockState getBlockState() {
		return block.defaultBlockState();
	}
}
