package com.fentetia.astrede;

import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Prepare un villageois a son arrivee dans le monde : lui donne une cote s'il n'en a
 * pas, lui rend son IA, et lui ajoute le but d'aller a la table.
 */
public final class SystemeEloArrivee {

    private SystemeEloArrivee() {
    }

    public static void arrivee(EntityJoinLevelEvent evenement) {
        // This runs on the server only and for villagers only.
        if (evenement.getLevel().isClientSide() || !(evenement.getEntity() instanceof Villager villageois)) {
            return;
        }
        // Un villageois sans cote en tire une tout de suite ; sinon on la relit.
        if (villageois.getData(SystemeElo.COTE.get()) <= 0
                && villageois.getPersistentData().getInt("fentetia_cote") <= 0) {
            SystemeElo.definir(villageois, SystemeElo.tirer(villageois.getRandom()));
        } else {
            SystemeElo.coteDe(villageois);
        }
        // Sans IA, un villageois ne peut pas aller a la table : on la lui rend,
        // sauf s'il est passager.
        if (villageois.isNoAi() && !villageois.isPassenger()) {
            villageois.setNoAi(false);
        }
        // Le but d'aller s'asseoir a une table, en priorite 1.
        villageois.goalSelector.addGoal(1, new AllerALaTable(villageois));
    }
}
