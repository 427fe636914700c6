/*
 * Checks the brine registered as fentetia:brine in two ways: its registry entries must be the very
 * instances the mod's holders return, and a player looking down pours its bucket onto stone. Then
 * a player stands in a brine block for twenty ticks and must lose exactly one point to the brine
 * damage type, while a zombie on dry stone stays unhurt.
 */
package com.fentetia.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** La saumure : son type, ses fluides, son bloc et son seau qui la verse, et ses dégâts, du type fentetia:brine. */
class BrineFluidsTest {

    @Test
    void laSaumureEstEnregistreeEtSesPiecesSeTiennent() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("fentetia", "brine");
        // assertSame requires the same instance in both places, not an equal copy.
        assertSame(BrineFluids.TYPE.get(), NeoForgeRegistries.FLUID_TYPES.get(id));
        assertSame(BrineFluids.SOURCE.get(), BuiltInRegistries.FLUID.get(id));
        assertSame(ModRegistry.BRINE_BUCKET.get(), BrineFluids.SOURCE.get().getBucket());
        // The flowing fluid must report the same type as the source.
        assertSame(BrineFluids.TYPE.get(), BrineFluids.FLOWING.get().getFluidType());

        // Le joueur, qui regarde à ses pieds une pierre, y verse son seau : la saumure se pose dessus.
        BlockPos pos = new BlockPos(40, 70, 40);
        // Flag 3 updates neighbours and sends the change to clients; the stone gives the bucket a
        // solid top face to pour onto.
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Saunier");
        // Pitch 90 looks straight down, so the use ray hits the stone below and the brine lands at
        // pos.
        joueur.moveTo(40.5, 70, 40.5, 0.0F, 90.0F);
        ItemStack seau = new ItemStack(ModRegistry.BRINE_BUCKET.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, seau);
        joueur.gameMode.useItem(joueur, monde, seau, InteractionHand.MAIN_HAND);
        assertSame(BrineFluids.TYPE.get(), monde.getFluidState(pos).getFluidType());
        // Pouring leaves an empty bucket in the hand.
        assertTrue(joueur.getMainHandItem().is(Items.BUCKET));
    }

    @Test
    void unJoueurBaigneDansLaSaumurePerdUnPointParSecondeEnDegatsDeSaumure() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos pos = new BlockPos(60, 70, 60);
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(pos, ModRegistry.BRINE.get().defaultBlockState(), 3);
        monde.setBlock(new BlockPos(80, 69, 80), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer baigneur = JoueurDeTest.connecter("Baigneur", PlayerFaction.frontalier());
        baigneur.setPos(60.5, 70.0, 60.5);
        // Control entity at (80, 70, 80) on dry stone: brine damage must not reach anything
        // outside the fluid.
        Zombie aSec = EntityType.ZOMBIE.create(monde);
        aSec.setPos(80.5, 70.0, 80.5);
        monde.addFreshEntity(aSec);
        float vie = baigneur.getHealth();

        // Une seconde de jeu : le monde fait vivre ses entités, la saumure mord une fois.
        for (int t = 0; t < 20; t++) {
            // The supplier answers the level's time check; returning true lets each tick run in
            // full. Twenty ticks make one second.
            monde.tick(() -> true);
        }
        // Exact float comparison: one bite of 1.0, no more, in that second.
        assertEquals(vie - 1.0F, baigneur.getHealth());
        assertTrue(baigneur.getLastDamageSource().is(BrineFluids.DAMAGE));
        // The dry zombie keeps its full health.
        assertEquals(aSec.getMaxHealth(), aSec.getHealth());
    }
}
