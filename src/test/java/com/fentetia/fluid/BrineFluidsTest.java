package com.fentetia.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** La saumure : son type, ses fluides, son bloc et son seau qui la verse, et ses dégâts. */
class BrineFluidsTest {

    @Test
    void laSaumureEstEnregistreeEtSesPiecesSeTiennent() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("fentetia", "brine");
        assertSame(BrineFluids.TYPE.get(), NeoForgeRegistries.FLUID_TYPES.get(id));
        assertSame(BrineFluids.SOURCE.get(), BuiltInRegistries.FLUID.get(id));
        assertSame(ModRegistry.BRINE_BUCKET.get(), BrineFluids.SOURCE.get().getBucket());
        assertSame(BrineFluids.TYPE.get(), BrineFluids.FLOWING.get().getFluidType());

        // Le joueur, qui regarde à ses pieds une pierre, y verse son seau : la saumure se pose dessus.
        BlockPos pos = new BlockPos(40, 70, 40);
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Saunier");
        joueur.moveTo(40.5, 70, 40.5, 0.0F, 90.0F);
        ItemStack seau = new ItemStack(ModRegistry.BRINE_BUCKET.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, seau);
        joueur.gameMode.useItem(joueur, monde, seau, InteractionHand.MAIN_HAND);
        assertSame(BrineFluids.TYPE.get(), monde.getFluidState(pos).getFluidType());
        assertTrue(joueur.getMainHandItem().is(Items.BUCKET));
    }

    @Test
    void unMobBaigneDansLaSaumurePerdUnPointParSeconde() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos pos = new BlockPos(60, 70, 60);
        monde.setBlock(pos, ModRegistry.BRINE.get().defaultBlockState(), 3);
        Zombie baigne = EntityType.ZOMBIE.create(monde);
        baigne.setPos(60.5, 70.0, 60.5);
        Zombie aSec = EntityType.ZOMBIE.create(monde);
        aSec.setPos(80.5, 70.0, 80.5);
        float vie = baigne.getHealth();

        for (Zombie z : new Zombie[] {baigne, aSec}) {
            z.tickCount = 19;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(z));
        }
        assertEquals(vie, baigne.getHealth());
        for (Zombie z : new Zombie[] {baigne, aSec}) {
            z.tickCount = 20;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(z));
        }
        assertEquals(vie - 1.0F, baigne.getHealth());
        assertEquals(vie, aSec.getHealth());
    }
}
