package com.fentetia.mobhead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Les têtes de mobs : le butin à la mort, les chances selon la rareté, et la tête posée. */
class MobHeadsTest {

    @Test
    void unMobTueParUnJoueurLacheSaTeteEtPasAutrement() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        HeadsConfig.HEAD_DROP_CHANCE.set(1.0);
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Fanny"));

        List<ItemEntity> butin = tuer(monde, 2600.5, joueur::attack);
        assertEquals(1, butin.size());
        assertEquals(ResourceLocation.withDefaultNamespace("zombie"), MobHeadData.entityId(butin.get(0).getItem()));

        Zombie autre = EntityType.ZOMBIE.create(monde);
        assertTrue(tuer(monde, 2610.5, autre::doHurtTarget).isEmpty());
    }

    /** Ce qu'un zombie à bout de forces, achevé d'un coup, laisse au sol. */
    private static List<ItemEntity> tuer(ServerLevel monde, double x, Consumer<Entity> coup) {
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setPos(x, 120, 0.5);
        monde.addFreshEntity(zombie);
        zombie.setHealth(1.0F);
        coup.accept(zombie);
        assertTrue(zombie.isDeadOrDying());
        return monde.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(1));
    }

    @Test
    void laRareteDUneVarianteNeDescendJamaisSousCelleDuMob() {
        ResourceLocation mooshroom = ResourceLocation.withDefaultNamespace("mooshroom");
        ResourceLocation wolf = ResourceLocation.withDefaultNamespace("wolf");
        assertEquals(Rarity.EPIC, HeadDropChances.rarity(mooshroom, "brown"));
        assertEquals(Rarity.UNCOMMON, HeadDropChances.rarity(mooshroom, "red"));
        assertEquals(Rarity.COMMON, HeadDropChances.rarity(wolf, "pale"));
        assertEquals(Rarity.UNCOMMON, HeadDropChances.rarity(wolf, "black"));
        // Les boss ont leur chance propre, les mobs des autres mods une chance unique.
        HeadsConfig.HEAD_DROP_CHANCE.set(0.04);
        assertEquals(0.04 * 0.5, HeadDropChances.chance(mooshroom, "red"), 1e-9);
        assertEquals(HeadsConfig.bossHeadDropChance(),
                HeadDropChances.chance(ResourceLocation.withDefaultNamespace("warden"), ""), 1e-9);
        assertEquals(HeadsConfig.moddedHeadDropChance(),
                HeadDropChances.chance(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob"), "x"), 1e-9);
    }

    @Test
    void uneTetePoseeGardeSonMob() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Gilles"));
        BlockPos sol = new BlockPos(20, 70, 20);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, MobHeadData.create(EntityType.CREEPER, ""));

        joueur.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false)));

        assertEquals(MobHeads.MOB_HEAD.get(), monde.getBlockState(sol.above()).getBlock());
        MobHeadBlockEntity tete = (MobHeadBlockEntity) monde.getBlockEntity(sol.above());
        assertEquals(ResourceLocation.withDefaultNamespace("creeper"), tete.entityId());
    }
}
