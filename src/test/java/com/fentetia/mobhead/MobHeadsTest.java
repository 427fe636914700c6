/*
 * Checks mob heads from start to finish on the shared test server: what a kill drops, the drop
 * odds by rarity, and head blocks that are placed and then broken. The kill tests set
 * HEAD_DROP_CHANCE to 1.0 and leave a zombie at 1 health, so the only thing that changes is who
 * lands the blow. The placement tests either drive the client through simulated mouse buttons or
 * call useOn directly, then read the entity id back from the block entity or from the returned
 * item. Dropped items are always searched in a box grown by one block around a position, and
 * ramasser discards what it finds so later searches start empty.
 */
package com.fentetia.mobhead;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les têtes de mobs : le butin à la mort, les chances selon la rareté, et la tête posée, puis cassée. */
class MobHeadsTest {

    /**
     * Runs once for the class because two tests go through Minecraft.getInstance() and GLFW button
     * presses, which need the client side running.
     */
    @BeforeAll
    static void demarrer() {
        ServeurDeTest.client();
    }

    /**
     * The same 1-health zombie kill is done twice: by a player, which must drop exactly one zombie
     * head, and by another zombie's doHurtTarget, which must drop nothing. With the chance fixed
     * at 1.0, an empty drop can only come from the killer not being a player.
     */
    @Test
    void unMobTueParUnJoueurLacheSaTeteEtPasAutrement() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        // Setting the chance to 1.0 rules out the roll, so a missing drop points to the killer
        // rule alone.
        HeadsConfig.HEAD_DROP_CHANCE.set(1.0);
        // This player is never added to the player list; the test only calls its attack method.
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Fanny"));

        // The kills happen at x 2600.5 and 2610.5, ten blocks apart, so one kill's one-block
        // search box cannot pick up the other's items.
        List<ItemEntity> butin = tuer(monde, 2600.5, joueur::attack);
        assertEquals(1, butin.size());
        assertEquals(ResourceLocation.withDefaultNamespace("zombie"), MobHeadData.entityId(butin.get(0).getItem()));

        // This zombie is never added to the world; it only serves as the attacker.
        Zombie autre = EntityType.ZOMBIE.create(monde);
        assertTrue(tuer(monde, 2610.5, autre::doHurtTarget).isEmpty());
    }

    /** Ce qu'un zombie à bout de forces, achevé d'un coup, laisse au sol. */
    private static List<ItemEntity> tuer(ServerLevel monde, double x, Consumer<Entity> coup) {
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        // The items are looked up right after the blow with no tick in between, so they are still
        // inside the zombie's grown bounding box.
        zombie.setPos(x, 120, 0.5);
        monde.addFreshEntity(zombie);
        // At 1 health any hit kills, so the attacker's damage does not matter.
        zombie.setHealth(1.0F);
        coup.accept(zombie);
        // The death is checked first, so an empty list afterwards means nothing dropped, not that
        // the zombie survived.
        assertTrue(zombie.isDeadOrDying());
        return monde.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(1));
    }

    /**
     * Uses real client input: a left click kills the zombie, right clicks place its head on the
     * floor and a wolf head on a wall, and holding the left button breaks them. The returned items
     * and the re-placed block must keep the entity id, and for the wolf also the variant "black".
     */
    @Test
    void uneTeteCasseeRendSonMobEtReposeeLeMontre() {
        ServerPlayer joueur = JoueurDeTest.connecter("Hector");
        ServerLevel monde = joueur.serverLevel();
        // Stone floor at y 99 covering x 2698 to 2700 and z 2700 to 2703. Flag 3 updates the
        // neighbours and sends the change to clients, so the client can see the blocks it will aim
        // at.
        for (BlockPos p : BlockPos.betweenClosed(2698, 99, 2700, 2700, 99, 2703)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        // The wolf head is placed on this block's east face, so it ends up at mur.east(), which is
        // (2699, 100, 2702).
        BlockPos mur = new BlockPos(2698, 100, 2702);
        monde.setBlock(mur, Blocks.STONE.defaultBlockState(), 3);
        // With yaw 0 the player faces +z, toward the zombie three blocks away at z 2703.5.
        joueur.moveTo(2700.5, 100, 2700.5, 0f, 0f);
        // Un zombie à bout de forces, achevé du bouton d'attaque, lâche sa tête.
        HeadsConfig.HEAD_DROP_CHANCE.set(1.0);
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        // With no AI the zombie stays where the client aims.
        zombie.setNoAi(true);
        zombie.moveTo(2700.5, 100, 2703.5);
        monde.addFreshEntity(zombie);
        zombie.setHealth(1.0F);
        ServeurDeTest.tick();
        // Aims the client's own player at the centre of the zombie's box before the attack button
        // is pressed.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Collects around the zombie's block and removes the head from the ground so it cannot
        // turn up in the next search.
        List<ItemStack> tete = ramasser(monde, zombie.blockPosition());
        assertEquals(1, tete.size());

        // Posée au sol, cassée, reposée : c'est toujours le zombie. Une tête de loup noir, au mur, garde le sien.
        BlockPos sol = new BlockPos(2700, 100, 2702);
        ResourceLocation zombieId = ResourceLocation.withDefaultNamespace("zombie");
        // The aim is the centre of the stone under sol, so the ray from above hits its top face
        // and the head is set at sol.
        ItemStack rendue = poserPuisCasser(joueur, tete.get(0), Vec3.atCenterOf(sol.below()), sol);
        assertEquals(zombieId, MobHeadData.entityId(rendue));
        // Places the item that breaking returned, to check that the broken head's id survives a
        // second placement.
        poser(joueur, rendue, Vec3.atCenterOf(sol.below()));
        assertEquals(zombieId, ((MobHeadBlockEntity) monde.getBlockEntity(sol)).entityId());
        // The wolf head is built directly with variant "black". The aim (2699.0, 100.5, 2702.5)
        // lies on the wall block's east face, at x 2699.
        ItemStack loup = poserPuisCasser(joueur, MobHeadData.create(EntityType.WOLF, "black"), new Vec3(2699.0, 100.5, 2702.5), mur.east());
        assertEquals(List.of(ResourceLocation.withDefaultNamespace("wolf"), "black"), List.of(MobHeadData.entityId(loup), MobHeadData.variant(loup)));
    }

    /** La tête posée du bouton d'utiliser sur le point visé (au sol ou au mur), puis cassée le bouton d'attaque tenu : ce qu'elle rend. */
    private static ItemStack poserPuisCasser(ServerPlayer joueur, ItemStack tete, Vec3 vise, BlockPos pos) {
        ServerLevel monde = joueur.serverLevel();
        poser(joueur, tete, vise);
        // Checking for the head block before breaking tells a placement failure apart from a
        // breaking failure.
        assertTrue(monde.getBlockEntity(pos) instanceof MobHeadBlockEntity);
        // Aims at the centre of the head's shape, moved to pos, instead of the block centre,
        // because a head fills only part of its block.
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, monde.getBlockState(pos).getShape(monde, pos).bounds().move(pos).getCenter());
        // Pressing without releasing holds the attack button, which breaking a block takes.
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        // Ticks until the block turns to air, at most 100 times. If the cap is reached, the size
        // check below fails.
        for (int i = 0; i < 100 && !monde.getBlockState(pos).isAir(); i++) ServeurDeTest.tick();
        // Releases the button so it is not still held during the next placement.
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        List<ItemStack> rendue = ramasser(monde, pos);
        assertEquals(1, rendue.size());
        return rendue.get(0);
    }

    /**
     * Puts the head in the server player's main hand, turns the client player toward the target,
     * and presses use.
     */
    private static void poser(ServerPlayer joueur, ItemStack tete, Vec3 vise) {
        joueur.setItemInHand(InteractionHand.MAIN_HAND, tete);
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, vise);
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    /** Les objets tombés autour de pos, ramassés. */
    private static List<ItemStack> ramasser(ServerLevel monde, BlockPos pos) {
        // The box is the block at pos grown by one block on each side.
        List<ItemEntity> sol = monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // Discarded entities cannot be collected again by a later search nearby; their stacks are
        // still read on the next line.
        sol.forEach(ItemEntity::discard);
        return sol.stream().map(ItemEntity::getItem).toList();
    }

    /**
     * The rarity of a variant is checked against its mob: brown mooshroom is EPIC and red is
     * UNCOMMON, pale wolf is COMMON and black is UNCOMMON.
     */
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
        // With a base of 0.04 a red mooshroom is expected at 0.02, half the base.
        assertEquals(0.04 * 0.5, HeadDropChances.chance(mooshroom, "red"), 1e-9);
        // The warden ignores the base chance and uses the boss value. A mob from another namespace
        // uses the modded value whatever its variant, here "x".
        assertEquals(HeadsConfig.bossHeadDropChance(),
                HeadDropChances.chance(ResourceLocation.withDefaultNamespace("warden"), ""), 1e-9);
        assertEquals(HeadsConfig.moddedHeadDropChance(),
                HeadDropChances.chance(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob"), "x"), 1e-9);
    }

    /**
     * Places a creeper head through ItemStack.useOn with no client input and reads the entity id
     * back from the block entity.
     */
    @Test
    void uneTetePoseeGardeSonMob() {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), "Gilles"));
        BlockPos sol = new BlockPos(20, 70, 20);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, MobHeadData.create(EntityType.CREEPER, ""));

        // The hit is on the UP face of sol, so the head goes into sol.above(), the block checked
        // next.
        joueur.getItemInHand(InteractionHand.MAIN_HAND).useOn(new UseOnContext(joueur, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false)));

        assertEquals(MobHeads.MOB_HEAD.get(), monde.getBlockState(sol.above()).getBlock());
        MobHeadBlockEntity tete = (MobHeadBlockEntity) monde.getBlockEntity(sol.above());
        assertEquals(ResourceLocation.withDefaultNamespace("creeper"), tete.entityId());
    }
}
