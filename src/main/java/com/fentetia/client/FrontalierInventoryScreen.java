/*
 * Draws the vanilla player inventory with a dark panel on its right that shows the faction sheet.
 * init and render both start at topPos + 40 and step LIGNE per SkillStat in enum order, so each
 * "+" button sits on the same row as the value it spends on. The values are read from the
 * PLAYER_FACTION attachment on every frame. A button sends only the stat's ordinal to the server,
 * and a last button below the sheet toggles FrontalierContainerUi.
 */
package com.fentetia.client;

import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.SkillStat;
import com.fentetia.network.payload.SpendSkillPointPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Inventaire du Frontalier : l'inventaire du joueur, avec à sa droite la fiche de faction
 * (niveau, expérience, points à dépenser) et un bouton « + » par statistique, qui dépense un
 * point côté serveur ({@link SpendSkillPointPayload}).
 */
public class FrontalierInventoryScreen extends AbstractContainerScreen<InventoryMenu> {

    private static final ResourceLocation FOND =
            ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final int FICHE_LARGEUR = 118;
    private static final int LIGNE = 14;
    private static final int TITRE = 0xFFFFD966;
    private static final int TEXTE = 0xFFE6E0F0;
    private static final int TERNE = 0xFF8A8494;

    private final Player joueur;

    public FrontalierInventoryScreen(Player joueur) {
        super(joueur.inventoryMenu, joueur.getInventory(), Component.translatable("screen.fentetia.frontalier"));
        this.joueur = joueur;
    }

    @Override
    protected void init() {
        super.init();
        // The panel starts 4 px right of the inventory and is FICHE_LARGEUR wide, so subtracting
        // 18 puts the 14 px button 4 px inside the panel's right edge.
        int x = leftPos + imageWidth + 4 + FICHE_LARGEUR - 18;
        int y = topPos + 40;
        for (SkillStat stat : SkillStat.values()) {
            // The stat is identified by its ordinal alone, so reordering SkillStat changes which
            // stat each button spends on, unless the receiving side uses the same order.
            addRenderableWidget(Button.builder(Component.literal("+"),
                            bouton -> PacketDistributor.sendToServer(new SpendSkillPointPayload(stat.ordinal())))
                    .bounds(x, y - 3, 14, 12)
                    .build());
            y += LIGNE;
        }
        // Bascule de l'interface transparente des conteneurs.
        addRenderableWidget(Button.builder(Component.translatable("screen.fentetia.frontalier.conteneurs"),
                        bouton -> FrontalierContainerUi.basculer())
                .bounds(leftPos + imageWidth + 4, topPos + imageHeight - 20, FICHE_LARGEUR, 16)
                .build());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(FOND, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // The fill runs from 2 px right of the inventory to 2 px past the panel's nominal width,
        // which is 122 px in all, so it covers the text at +8 and the buttons. Alpha E0 leaves it
        // mostly opaque.
        graphics.fill(leftPos + imageWidth + 2, topPos, leftPos + imageWidth + 6 + FICHE_LARGEUR,
                topPos + imageHeight, 0xE0100C18);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background, slots and widgets are drawn first so the sheet text lands on top of the
        // panel. The tooltip comes last so nothing covers it.
        super.render(graphics, mouseX, mouseY, partialTick);
        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        int x = leftPos + imageWidth + 8;
        int y = topPos + 6;
        graphics.drawString(font, Component.translatable("screen.fentetia.frontalier.niveau",
                faction.factionLevel()), x, y, TITRE);
        // Progress is a fraction turned into a whole percent: 0.375 becomes 37.5, which Math.round
        // takes to 38.
        graphics.drawString(font, Component.translatable("screen.fentetia.frontalier.xp",
                Math.round(faction.factionXpProgress() * 100.0F)), x, y + 11, TERNE);
        graphics.drawString(font, Component.translatable("screen.fentetia.frontalier.points",
                faction.skillPoints()), x, y + 22, faction.skillPoints() > 0 ? TITRE : TERNE);
        y = topPos + 40;
        for (SkillStat stat : SkillStat.values()) {
            // The translation key comes from the enum name lowercased with Locale.ROOT, so STAMINA
            // always gives "...stat.stamina" whatever the system locale.
            graphics.drawString(font, Component.translatable(
                    "screen.fentetia.frontalier.stat." + stat.name().toLowerCase(java.util.Locale.ROOT),
                    niveau(faction, stat)), x, y, TEXTE);
            y += LIGNE;
        }
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The switch expression has no default, so adding a SkillStat without a case here fails to
     * compile. STAMINA and OXYGEN show point counts rather than levels.
     */
    private static int niveau(PlayerFaction faction, SkillStat stat) {
        return switch (stat) {
            case STR -> faction.strLevel();
            case VIT -> faction.vitLevel();
            case END -> faction.endLevel();
            case AGI -> faction.agiLevel();
            case STAMINA -> faction.staminaPoints();
            case OXYGEN -> faction.oxygenPoints();
        };
    }
}
