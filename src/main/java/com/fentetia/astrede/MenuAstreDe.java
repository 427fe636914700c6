/*
 * Mirrors a dice table game on the client. The table position and seat number are fixed at
 * construction, either directly or read from the opening buffer. The game, names, gains,
 * candidates and die materials start empty and are replaced together by appliquer; the accessors
 * only read what was last applied. The menu adds no slots, and it stays open while a table block
 * remains at that position within reach.
 */
package com.fentetia.astrede;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

// Le menu de la table : la position de la table, la place du joueur, et le reflet de l'état appliqué
// depuis la table (la partie, les noms, les gains, les candidats et les matières des dés).
public class MenuAstreDe extends AbstractContainerMenu {
    private final BlockPos table;
    private final int place;

    private PartieAstreDe partie = new PartieAstreDe();
    private String nom0 = "";
    private String nom1 = "";
    private int gain0, gain1;
    private boolean face;
    private String enRoute = "";
    private List<CandidatAstre> candidats = List.of();
    private String matiere0 = "", matiere1 = "";

    public MenuAstreDe(int id, Inventory inventaire, RegistryFriendlyByteBuf donnees) {
        // The sender must write the block position first and the seat as one byte after it,
        // because the buffer is read back in that order.
        this(id, donnees.readBlockPos(), donnees.readByte());
    }

    public MenuAstreDe(int id, BlockPos table, int place) {
        super((MenuType<?>) AstreDe.MENU.get(), id);
        this.table = table;
        this.place = place;
    }

    public BlockPos table() { return table; }

    public int place() { return place; }

    public PartieAstreDe partie() { return partie; }

    /**
     * Any value other than 0 selects the second name, so both 1 and 5 return nom1; gain and
     * matiere follow the same rule.
     */
    public String nom(int joueur) { return joueur == 0 ? nom0 : nom1; }

    public int gain(int joueur) { return joueur == 0 ? gain0 : gain1; }

    public boolean faceOccupee() { return face; }

    public String enRoute() { return enRoute; }

    public List<CandidatAstre> candidats() { return candidats; }

    // La matière reçue pour une place (vide si aucune)
    public String matiere(int place) { return place == 0 ? matiere0 : matiere1; }

    /**
     * Replaces every mirrored value in one call. A null text becomes an empty string, and the
     * candidates are copied into an immutable list, so later changes to the caller's list do not
     * reach the menu.
     */
    public void appliquer(PartieAstreDe partie, String nom0, String nom1, int gain0, int gain1,
                          boolean face, String enRoute, List<CandidatAstre> candidats,
                          String matiere0, String matiere1) {
        this.partie = partie;
        this.nom0 = nom0;
        this.nom1 = nom1;
        this.gain0 = gain0;
        this.gain1 = gain1;
        this.face = face;
        this.enRoute = enRoute == null ? "" : enRoute;
        this.candidats = candidats == null ? List.of() : List.copyOf(candidats);
        this.matiere0 = matiere0 == null ? "" : matiere0;
        this.matiere1 = matiere1 == null ? "" : matiere1;
    }

    @Override
    public boolean stillValid(Player joueur) {
        // The squared distance to the block centre is compared with 64, which is a reach of 8
        // blocks. For a table at x 10, a player at x 17 gives 6.5 squared, 42.25, so the menu
        // stays valid.
        return AstreDe.estTable(joueur.level().getBlockState(table))
                && joueur.distanceToSqr(table.getX() + 0.5, table.getY() + 0.5, table.getZ() + 0.5) < 64;
    }

    @Override
    public ItemStack quickMoveStack(Player joueur, int index) {
        // With no slots, a shift-click never moves anything.
        return ItemStack.EMPTY;
    }
}
