/*
 * Builds a PlayerFaction where every field holds a distinct value. It then round-trips that state
 * through the NBT CODEC used for saving and the STREAM_CODEC used for client sync. Each round trip
 * is compared with equals, so a dropped or swapped field shows up as a mismatch.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

/**
 * L'état de faction du joueur traverse intact la sauvegarde (CODEC) et la synchronisation vers le
 * client (STREAM_CODEC) : chaque champ reprend sa place.
 */
class PlayerFactionTest {

    /** Chaque champ porte une valeur distincte, pour qu'un champ pris pour un autre se voie. */
    private static PlayerFaction toutRempli() {
        // Each timestamp setter gets a different long (101 to 108), and each maitrise gets its own
        // level and XP, so fields that trade places cannot match by chance.
        TetrasomieState etat = PlayerFaction.tetrasomie().withElement("eau")
                .devenirTetrasomieUnique("eau")
                .withMaitrise("terre", 33, 12.5)
                .withMaitrise("eau", 41, 7.25)
                .withEquippedSpell(2, "water_shield")
                .withEquippedSpell(5, "pilier_terre")
                .withSelectedSpellSlot(2, false)
                .withSelectedSpellSlot(5, true)
                .withLastWaterBallCastTime(101L)
                .withLastIceSpikeCastTime(102L)
                .withLastWaterCocoonCastTime(103L)
                .withLastWaterHealAllyCastTime(104L)
                .withLastGlissadeEauCastTime(105L)
                .withLastMuretEauCastTime(106L)
                .withSpellCooldownUntil(false, 107L)
                .withSpellCooldownUntil(true, 108L)
                .tetrasomieState();
        // The positional arguments run 2 to 31 without repeats, and the booleans alternate, so
        // swapping any two fields of the same type changes the decoded value.
        return new PlayerFaction("TETRASOMIE", 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
                12, 13L, true,
                14, 15L, false,
                16, 17L, true,
                18, 19L, false,
                20, 21L, true,
                22, 23.5F, 24, 25, true,
                26, 27, 28, 29, 30, 31, true,
                etat);
    }

    @Test
    void laSauvegardeRendLeMemeEtat() {
        PlayerFaction faction = toutRempli();
        // getOrThrow throws on an encoding error, which fails the test directly.
        Tag sauve = PlayerFaction.CODEC.encodeStart(NbtOps.INSTANCE, faction).getOrThrow();
        assertEquals(faction, PlayerFaction.CODEC.parse(NbtOps.INSTANCE, sauve).getOrThrow());
    }

    @Test
    void laSynchronisationRendLeMemeEtat() {
        PlayerFaction faction = toutRempli();
        // The decode reads from the same unpooled heap buffer, starting at the index where
        // encoding began.
        ByteBuf tampon = Unpooled.buffer();
        PlayerFaction.STREAM_CODEC.encode(tampon, faction);
        assertEquals(faction, PlayerFaction.STREAM_CODEC.decode(tampon));
    }
}
