/*
 * Checks tier 8 of the wish egg. Palier 8 must keep every power and limit of tier 7 with a larger
 * quantity of 128, and the item and block must be registered. The snow serpent's loot table file
 * must name the tier 8 egg. A wish through VoeuOeuf must grant 100 items and use up one egg, while
 * a 200-item wish must give nothing and consume the egg. The wish part uses a fake player whose
 * inventory is cleared before each wish, so compter counts only what that wish delivered.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.oeuf.EffetsDesir;
import com.fentetia.hole.oeuf.ObjetOeufDesir;
import com.fentetia.hole.oeuf.OeufsDesir;
import com.fentetia.hole.oeuf.Palier;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.strate.Strates;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** T150 : le palier 8. L'Oeuf du désir au 8, 128 exemplaires, tous les
 *  pouvoirs, et le Serpent des neiges le porte. USAGE INTERNE. */
final class TestsT150 {

    private TestsT150() {}

    static void lancer(MinecraftServer s) {
        // --- le palier : il HERITE du 7 a la seule difference du nombre --------
        Palier p7 = Palier.STRATE_7;
        Palier p8 = OeufsDesir.PALIER_8;
        boolean tous = true;
        // tous stays true only if tier 8 has every value of Palier.Pouvoir; a single missing power
        // makes it false.
        for (Palier.Pouvoir pv : Palier.Pouvoir.values()) tous &= p8.a(pv);
        // The maximum power must equal tier 7's, while creature count, alteration radius and
        // effect strength may only stay the same or grow.
        CommandesAtelier.verif(p8.niveau() == 8 && p8.quantite() == 128 && p8.quantite() > p7.quantite()
                        && p8.puissanceMax() == p7.puissanceMax()
                        && p8.permis().containsAll(p7.permis())
                        && tous
                        && p8.creaturesMax() >= p7.creaturesMax()
                        && p8.rayonAlteration() >= p7.rayonAlteration()
                        && p8.forceEffets() >= p7.forceEffets(),
                "oeuf S8 : palier 8 herite de tout le palier 7, 128 exemplaires (S7 "
                        + p7.quantite() + "), meme plafond");

        ObjetOeufDesir o8 = OeufsDesir.OEUF_8.get();
        CommandesAtelier.verif(o8.palier == p8 && BuiltInRegistries.BLOCK.getKey(OeufsDesir.BLOC_8.get())
                        .getPath().equals("hole_oeuf_desir_s8"),
                "oeuf S8 : objet et bloc enregistres");

        // --- le butin du Serpent : l'oeuf y figure -------------------------------
        LootTable lt = s.reloadableRegistries().getLootTable(
                FauneS8.SERPENT.get().getDefaultLootTable());
        // Reads the raw JSON of the serpent's loot table and searches for the egg id as plain
        // text. A missing file or a read error gives false.
        boolean garde = lt.toString() != null && s.getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                        "loot_table/entities/hole_serpent_neige.json"))
                .map(r -> {
                    try (InputStream in = r.open()) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                                .contains("hole_oeuf_desir_s8");
                    } catch (IOException e) { return false; }
                }).orElse(false);
        CommandesAtelier.verif(garde, "oeuf S8 : le Serpent des neiges le laisse a sa mort");

        // --- le voeu, ce qu'il accorde : 100 exemplaires au palier 8 -----------
        ServerLevel n = s.getLevel(Strates.STRATE_1);
        if (n == null) n = s.overworld();
        FakePlayer a = FakePlayerFactory.get(n,
                new GameProfile(UUID.fromString("5e8a0150-0000-4000-8000-000000000150"), "Oeuf8"));
        a.moveTo(0.5, n.getMaxBuildHeight() + 40, 0.5);
        try {
            a.getInventory().clearContent();
            // Two eggs in hand: after a granted wish one egg must remain, which shows exactly one
            // was consumed.
            ItemStack pile = new ItemStack(o8, 2);
            a.setItemInHand(InteractionHand.MAIN_HAND, pile);
            VoeuOeuf.exaucer(a, InteractionHand.MAIN_HAND, pile, o8,
                    "donne moi 100 torches");
            // The 100 torches may be split across several stacks, for example 64 + 36, which is
            // why compter sums every slot.
            int recu = compter(a);
            CommandesAtelier.verif(recu == 100 && pile.getCount() == 1,
                    "oeuf S8 : 100 exemplaires accordes (" + recu + "), oeuf consomme");

            // --- 200 depassent le plafond S8 : on perd le voeu ET l'oeuf --------
            a.getInventory().clearContent();
            // The same stack, now holding one egg, goes back in hand.
            a.setItemInHand(InteractionHand.MAIN_HAND, pile);
            // Clears any item cooldown on the egg, so the second wish is not refused for that
            // reason.
            a.getCooldowns().removeCooldown(o8);
            VoeuOeuf.exaucer(a, InteractionHand.MAIN_HAND, pile, o8,
                    "donne moi 200 torches");
            // 200 exceeds the quantity of 128, so no items may arrive and the last egg must be
            // gone.
            CommandesAtelier.verif(compter(a) == 0 && pile.isEmpty(),
                    "oeuf S8 : 200 > 128, l'avidite devore l'oeuf");
        } finally {
            a.getInventory().clearContent();
            EffetsDesir.retirerTout(a);
        }
    }

    /**
     * Sums the counts of all non-empty inventory slots except wish eggs, so an egg left in hand
     * does not count as granted.
     */
    private static int compter(FakePlayer a) {
        int c = 0;
        for (int i = 0; i < a.getInventory().getContainerSize(); i++) {
            ItemStack st = a.getInventory().getItem(i);
            if (!st.isEmpty() && !(st.getItem() instanceof ObjetOeufDesir)) c += st.getCount();
        }
        return c;
    }
}
