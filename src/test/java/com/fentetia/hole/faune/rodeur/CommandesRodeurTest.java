/*
 * Runs `fentetia_hole rodeur essai 8 8 zombie` as the console and checks both its reply and what
 * it leaves in the strate 1 level. `executer` collects each feedback line in order. The reply must
 * start with "rodeur", mention an "appui" and name a zombie prey with its position. A scan of that
 * level must then find exactly one Rodeur whose target is a Zombie.
 */
package com.fentetia.hole.faune.rodeur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.strate.Strates;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** {@code /fentetia_hole rodeur essai} : un rôdeur posé sur un perchoir de la strate 1, sa proie pour cible. */
class CommandesRodeurTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    private static List<String> executer(String commande) throws CommandSyntaxException {
        List<String> retours = new ArrayList<>();
        CommandSourceStack console = new CommandSourceStack(serveur, serveur.overworld(), Vec3.ZERO, null, 4,
                "Server", c -> retours.add(c.getString()));
        serveur.getCommands().getDispatcher().execute(commande, console);
        return retours;
    }

    @Test
    void lEssaiPoseUnRodeurEtSaProie() throws CommandSyntaxException {
        // Un plancher de pierre dans la strate 1, sous le relief : la colonne a toujours un perchoir.
        ServerLevel s1 = serveur.getLevel(Strates.STRATE_1);
        // The slab at y 120 spans x and z from -12 to 28, which is 20 blocks on each side of
        // column 8, 8. Flag 2 sends the change to clients without block updates.
        for (int x = -12; x <= 28; x++) {
            for (int z = -12; z <= 28; z++) {
                s1.setBlock(new BlockPos(x, 120, z), Blocks.STONE.defaultBlockState(), 2);
            }
        }
        String essai = executer("fentetia_hole rodeur essai 8 8 zombie").get(0);
        assertTrue(essai.startsWith("rodeur ") && essai.contains(" appui "), essai);
        assertTrue(essai.contains(" ; proie zombie en "), essai);
        List<Rodeur> rodeurs = new ArrayList<>();
        // `getAllEntities` walks the whole level, so any other Rodeur already present there would
        // break the count of one.
        s1.getAllEntities().forEach(e -> { if (e instanceof Rodeur r) rodeurs.add(r); });
        assertEquals(1, rodeurs.size());
        assertTrue(rodeurs.get(0).getTarget() != null && rodeurs.get(0).getTarget() instanceof Zombie);
    }
}
