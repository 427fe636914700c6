/*
 * Draws and runs the client screen for a two-seat dice scoring game: two score sheets sit on
 * either side of a central board, where the dice are animated as shaded, perspective-projected
 * solids with twelve faces. On each frame, renderBg first calls animer. animer hashes the game
 * state read from the menu, compares it with the previous frame, decides whether to hide, place or
 * throw the dice, and then steps a small 2D physics and rotation simulation. Drawing comes next.
 * For each die, FormeDe.remplir must run before souligner, peindre and the digit pass, because it
 * fills the static projection arrays that those passes read. The click handling here only sends
 * action packets to the server; the screen changes once the menu's state does.
 */
package com.fentetia.astrede;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * La table d'Astre-Dé : une feuille de score de chaque côté, le plateau des dés au centre.
 */
public class EcranAstreDe extends AbstractContainerScreen<MenuAstreDe> {
    private static final ResourceLocation PAPIER =
        ResourceLocation.fromNamespaceAndPath("fentetia", "textures/gui/feuille_astre.png");

    /**
     * Used both as the screen's image size and, in renderBg, as the texture's own dimensions, so
     * the sheet texture is drawn one texel per GUI pixel.
     */
    private static final int LARGEUR = 500;
    private static final int HAUTEUR = 400;
    /**
     * Score-row indexes that get a section heading above them. yCase adds an extra 9-pixel line
     * for each one, and entete maps the same indexes to heading keys, so the two must change
     * together.
     */
    private static final int[] ENTETES = {0, 12, 18, 23, 27};
    /**
     * X offset of seat 1's sheet from leftPos. Seat 0 sits at 14. renderBg and caseCliquee both
     * repeat these two offsets, so drawing and hit-testing stay aligned only if they match.
     */
    private static final int COLONNE_DROITE = 352;
    /**
     * Half-size of a die in pixels. It is the inset from the board edges, half the minimum centre
     * distance enforced by cogner, and the half-width of the square that DeAnime.contient tests
     * for clicks.
     */
    private static final int RAYON = 13;

    /**
     * One animation record per die slot, reused across throws; slot i always mirrors partie.de(i)
     * and partie.verrou(i).
     */
    private final DeAnime[] des = new DeAnime[PartieAstreDe.DES];
    /**
     * Scratch draw order for dessinerDes, kept as a field so that no array is allocated per frame.
     */
    private final int[] ordre = new int[PartieAstreDe.DES];
    /**
     * Hash of the rolls-remaining count and the die values last seen by animer. MIN_VALUE means
     * nothing has been seen yet, and animer treats that first sight as a placement without a
     * throw.
     */
    private int signature = Integer.MIN_VALUE;
    /**
     * Die values recorded at the last hash change. They separate a real change of values from a
     * change of the remaining-roll count alone.
     */
    private final int[] valeurs = new int[PartieAstreDe.DES];
    /**
     * Wall-clock milliseconds of the previous animer call. It stays zero until the first frame,
     * which animer treats as a fixed 16 ms step.
     */
    private long dernierTemps;

    public EcranAstreDe(MenuAstreDe menu, Inventory inventaire, Component titre) {
        super(menu, inventaire, titre);
        this.imageWidth = LARGEUR;
        this.imageHeight = HAUTEUR;
        // L'étiquette d'inventaire est repoussée hors de l'écran.
        this.inventoryLabelY = 10000;
        // Slots are created once; every later change mutates them in place.
        for (int i = 0; i < des.length; i++) {
            des[i] = new DeAnime();
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphique, float partiel, int sourisX, int sourisY) {
        // Animation runs before anything is drawn, so positions, orientations and the
        // hide/place/throw decision for this frame are final before dessinerCentre reads them.
        animer();
        int x = this.leftPos;
        int y = this.topPos;
        graphique.blit(PAPIER, x, y, 0.0F, 0.0F, LARGEUR, HAUTEUR, LARGEUR, HAUTEUR);
        // Seat 0's sheet goes at x + 14 and seat 1's at x + COLONNE_DROITE; caseCliquee uses the
        // same offsets to find clicked cells.
        dessinerFeuille(graphique, x + 14, 0);
        dessinerFeuille(graphique, x + COLONNE_DROITE, 1);
        dessinerCentre(graphique, sourisX, sourisY);
    }

    // Le titre est dessiné au centre, par dessinerCentre.
    @Override
    protected void renderLabels(GuiGraphics graphique, int sourisX, int sourisY) {
    }

    @Override
    public void render(GuiGraphics graphique, int sourisX, int sourisY, float partiel) {
        super.render(graphique, sourisX, sourisY, partiel);
    }

    @Override
    public boolean mouseClicked(double sourisX, double sourisY, int bouton) {
        // Only the left button is handled by the game; other buttons go straight to the default
        // container handling.
        if (bouton != 0) return super.mouseClicked(sourisX, sourisY, bouton);
        PartieAstreDe partie = menu.partie();
        int place = menu.place();

        // Le joueur qui a la main : un dé, le lancer, puis une case de sa feuille.
        if (place == partie.actif() && partie.commencee()) {
            // Checks run in a fixed order: die, roll button, score cell. The first hit sends one
            // packet and consumes the click. A die can be toggled only when it is settled or
            // settling (auRepos) and holds a value above zero, so clicks on a die still tumbling
            // fall through.
            for (int i = 0; i < des.length; i++) {
                if (des[i].auRepos() && des[i].contient(sourisX, sourisY)
                    && partie.de(i) > 0) {
                    envoyer(ActionAstreDePayload.VERROU, i);
                    return true;
                }
            }
            // Mirrors dessinerCentre, which draws this button only for the active seat while rolls
            // remain, so clicks cannot reach an undrawn button.
            if (partie.lancersRestants() > 0 && zoneLancer().contient(sourisX, sourisY)) {
                envoyer(ActionAstreDePayload.LANCER, 0);
                return true;
            }
            // caseCliquee only tests the clicking player's own sheet, so clicks on the opponent's
            // sheet give -1. A cell is sent only after at least one roll and only while it is
            // still free.
            int cas = caseCliquee(sourisX, sourisY, place);
            if (cas >= 0 && partie.aLance() && partie.feuille(place).libre(cas)) {
                envoyer(ActionAstreDePayload.CASE, cas);
                return true;
            }
        }
        // Hors d'un duel en cours : choisir un candidat, ou demander une nouvelle partie.
        if (peutPreparer() && menu.enRoute().isEmpty()) {
            // Same branching as in dessinerCentre: the new-game button shows when the face is
            // occupied or there are no candidates, otherwise the candidate list does. The button
            // sends -1 with no UUID, while appeler sends 0 with the chosen candidate's UUID.
            if (menu.faceOccupee() || menu.candidats().isEmpty()) {
                if (zoneNouvelle().contient(sourisX, sourisY)) {
                    envoyer(ActionAstreDePayload.NOUVELLE, -1);
                    return true;
                }
            } else {
                int choisi = candidatClique(sourisX, sourisY);
                if (choisi >= 0) {
                    appeler(menu.candidats().get(choisi).id());
                    return true;
                }
            }
        }
        return super.mouseClicked(sourisX, sourisY, bouton);
    }

    private void dessinerFeuille(GuiGraphics graphique, int x, int joueur) {
        PartieAstreDe partie = menu.partie();
        FeuilleAstreDe feuille = partie.feuille(joueur);
        String[] lignes = nomAffiche(joueur).split("\n");
        graphique.drawString(font, lignes[0], x + 8, topPos + 12, 0xFF2A1C10, false);
        if (lignes.length > 1) {
            graphique.drawString(font, lignes[1], x + 8, topPos + 21, 0xFF6A4030, false);
        }

        // The preview shows only on the active player's sheet, once they have rolled. Empty cells
        // then display, greyed, the score that FeuilleAstreDe.evaluer gives for the current dice.
        boolean apercu = partie.commencee() && partie.aLance()
            && joueur == partie.actif();

        for (int i = 0; i < FeuilleAstreDe.CASES; i++) {
            int ligne = yCase(i);
            if (estEntete(i)) {
                graphique.drawString(font, Component.translatable(entete(i)),
                    x + 8, ligne - 9, 0xFF7A4030, false);
            }
            // A one-pixel rule, 140 pixels wide, drawn 8 pixels below each row's text top.
            graphique.fill(x + 8, ligne + 8, x + 148, ligne + 9, 0x44604030);
            int valeur = feuille.valeur(i);
            String score;
            int couleur;
            // A negative value marks an unfilled cell. A filled cell worth zero gets a colour
            // distinct from other filled cells.
            if (valeur >= 0) {
                score = Integer.toString(valeur);
                couleur = valeur == 0 ? 0xFF8A3030 : 0xFF24180E;
            } else if (apercu) {
                score = Integer.toString(FeuilleAstreDe.evaluer(i, partie.copierDes()));
                couleur = 0xFF8A7860;
            } else {
                score = "";
                couleur = 0xFF8A7860;
            }
            graphique.drawString(font, titreCase(i), x + 8, ligne, couleur, false);
            graphique.drawString(font, score, x + 118, ligne, couleur, false);
        }

        // With headings at 0, 12, 18, 23 and 27, yCase(28) = topPos + 30 + 28·9 + 5·9 = topPos +
        // 327. The bonus line is therefore at topPos + 343 and the total at topPos + 354.
        int bas = yCase(28) + 16;
        graphique.drawString(font, Component.translatable("screen.fentetia.astre_de.bonus"),
            x + 8, bas, 0xFF24180E, false);
        graphique.drawString(font, Integer.toString(feuille.bonus()), x + 118, bas, 0xFF24180E, false);
        graphique.drawString(font, Component.translatable("screen.fentetia.astre_de.total"),
            x + 8, bas + 11, 0xFF24180E, false);
        graphique.drawString(font, Integer.toString(feuille.total()), x + 118, bas + 11, 0xFF24180E, false);
        // Les lignes suivantes du nom s'inscrivent sous le total.
        int carriere = bas + 24;
        // Name lines from index 2 on are stacked 9 pixels apart, starting 24 pixels below the
        // bonus line.
        for (int i = 2; i < lignes.length; i++) {
            graphique.drawString(font, lignes[i], x + 8, carriere, 0xFF5A4030, false);
            carriere += 9;
        }
    }

    private void dessinerCentre(GuiGraphics graphique, int sourisX, int sourisY) {
        PartieAstreDe partie = menu.partie();
        // The central well spans leftPos + 168 to leftPos + 332, so centre is leftPos + 250, the
        // same x used for the gain lines further down.
        int puitsGauche = leftPos + 168;
        int puitsDroite = leftPos + 332;
        int centre = (puitsGauche + puitsDroite) / 2;

        // Le titre est coupé s'il est trop long, sans déborder sur les feuilles.
        graphique.enableScissor(puitsGauche, topPos + 2, puitsDroite, topPos + 36);
        graphique.drawCenteredString(font, title, centre, topPos + 6, 0xFFF4EAD2);
        graphique.drawCenteredString(font, texteTour(partie), centre, topPos + 18, 0xFFE4D2A8);
        graphique.disableScissor();

        // L'étiquette de la matière des dés, sous les titres.
        Component matiere = StyleDe.etiquette(matiereAffichee());
        if (!matiere.getString().isEmpty()) {
            graphique.enableScissor(puitsGauche, topPos + 30, puitsDroite, topPos + 46);
            graphique.drawCenteredString(font, matiere, centre, topPos + 32, 0xFFC4A46A);
            graphique.disableScissor();
        }

        dessinerDes(graphique);

        // The roll button is drawn only for the active seat with rolls left. Once a roll has been
        // made, the label switches to the re-roll text carrying the remaining count.
        if (partie.commencee() && partie.lancersRestants() > 0
            && menu.place() == partie.actif()) {
            Zone lancer = zoneLancer();
            graphique.fill(lancer.x, lancer.y, lancer.x + lancer.w, lancer.y + lancer.h, 0xFF3A2818);
            String libelle = partie.aLance()
                ? Component.translatable("screen.fentetia.astre_de.relancer",
                    partie.lancersRestants()).getString()
                : Component.translatable("screen.fentetia.astre_de.lancer").getString();
            graphique.drawCenteredString(font, libelle,
                lancer.x + lancer.w / 2, lancer.y + 4, 0xFFF4EAD2);
        }

        // Préparation : l'adversaire en route, la liste des candidats, ou le bouton de nouvelle partie.
        if (peutPreparer()) {
            // Precedence is: the en-route card, then the new-game button, then the candidate list.
            // mouseClicked ignores preparation clicks while an opponent is en route.
            if (!menu.enRoute().isEmpty()) {
                dessinerEnChemin(graphique, menu.enRoute());
            } else if (menu.faceOccupee() || menu.candidats().isEmpty()) {
                Zone neuve = zoneNouvelle();
                graphique.fill(neuve.x, neuve.y, neuve.x + neuve.w, neuve.y + neuve.h, 0xFF3A2818);
                graphique.drawCenteredString(font,
                    Component.translatable("screen.fentetia.astre_de.nouvelle"),
                    neuve.x + neuve.w / 2, neuve.y + 4, 0xFFF4EAD2);
                if (!menu.faceOccupee()) {
                    graphique.drawCenteredString(font,
                        Component.translatable("screen.fentetia.astre_de.personne"),
                        neuve.x + neuve.w / 2, neuve.y + 18, 0xFFE4D2A8);
                }
            } else {
                dessinerCandidats(graphique, sourisX, sourisY);
            }
        }

        // Gains show only once the game is finished and neither the en-route card nor the
        // candidate list is up, since both occupy the area below the board.
        if (partie.terminee() && menu.enRoute().isEmpty() && menu.candidats().isEmpty()) {
            int centreGain = leftPos + 250;
            dessinerGain(graphique, 0, centreGain, topPos + 240);
            dessinerGain(graphique, 1, centreGain, topPos + 250);
        }
    }

    private void dessinerGain(GuiGraphics graphique, int joueur, int x, int y) {
        int gain = menu.gain(joueur);
        // Integer.toString already supplies the minus sign, so only positives get an explicit "+":
        // 5 gives "+5", -3 gives "-3", and 0 gives "0".
        String signe = gain > 0 ? "+" + gain : Integer.toString(gain);
        int couleur = gain > 0 ? 0xFF9FCB84 : (gain < 0 ? 0xFFE09080 : 0xFFD4C4A8);
        graphique.drawCenteredString(font, nomCourt(joueur) + "  " + signe, x, y, couleur);
    }

    /** La matière de la place qui a la main, ou de sa propre place avant la partie ;
     *  rien pour un spectateur. */
    private String matiereAffichee() {
        PartieAstreDe partie = menu.partie();
        int place = partie.commencee() ? partie.actif() : menu.place();
        // A negative place means the viewer holds no seat; menu.matiere is then not called.
        return place < 0 ? "" : menu.matiere(place);
    }

    /** Dessine les dés actifs, triés par y pour que les plus bas passent devant. */
    private void dessinerDes(GuiGraphics graphique) {
        int compte = 0;
        for (int i = 0; i < des.length; i++) {
            if (des[i].actif && des[i].finale > 0) ordre[compte++] = i;
        }
        // Insertion sort on ordre[0..compte) by screen y. It is stable, so dice with equal y keep
        // slot order and the overlap order does not swap between frames.
        for (int a = 1; a < compte; a++) {
            int cle = ordre[a];
            int b = a - 1;
            while (b >= 0 && des[ordre[b]].y > des[cle].y) {
                ordre[b + 1] = ordre[b];
                b--;
            }
            ordre[b + 1] = cle;
        }
        Zone plateau = plateau();
        // The clip is widened by 4 pixels on three sides and 6 below, so a die pressed against the
        // board edge keeps its outline and its downward-offset shadow.
        graphique.enableScissor(plateau.x - 4, plateau.y - 4,
            plateau.x + plateau.w + 4, plateau.y + plateau.h + 6);
        // Every vertex below is given in GUI coordinates and transformed by the current pose
        // matrix, so any pose translation applies to the dice too.
        Matrix4f vue = graphique.pose().last().pose();
        for (int k = 0; k < compte; k++) {
            DeAnime de = des[ordre[k]];
            // La matière de ce dé fixe les teintes, ou la texture, des passes suivantes.
            StyleDe.utiliser(MatiereDe.une(matiereAffichee(), ordre[k]));
            // Vide ce que la GUI a en attente avant le rendu direct.
            graphique.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Ni test ni écriture de profondeur : l'ordre de dessin fait foi.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.setShaderColor(1, 1, 1, 1);

            // A null sprite means an untextured material: remplir then paints full gradient faces
            // and the texture pass is skipped. With a sprite, remplir leaves only the optional
            // glass veil for the texture to cover.
            TextureAtlasSprite matiere = StyleDe.sprite();
            BufferBuilder corps = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
            // Ombre, halo et faces pleines ; une matière texturée n'y garde que son voile de verre.
            FormeDe.remplir(corps, vue, de, matiere != null);
            // Each pass is built and drawn at once. With depth testing off, the sequence
            // shadow/halo/faces, then texture, then edges, then digits is what layers each one
            // over the previous.
            BufferUploader.drawWithShader(corps.buildOrThrow());

            if (matiere != null) {
                // La texture de la matière, par-dessus, facette par facette.
                RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
                RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_BLOCKS);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                BufferBuilder tissu = Tesselator.getInstance().begin(
                    VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX_COLOR);
                FormeDe.peindre(tissu, vue, de, matiere);
                BufferUploader.drawWithShader(tissu.buildOrThrow());
            }

            // The shader is reset here because the texture pass may have switched to the textured
            // shader.
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            BufferBuilder filet = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            FormeDe.souligner(filet, vue, de);
            BufferUploader.drawWithShader(filet.buildOrThrow());

            RenderSystem.depthMask(true);

            dessinerChiffres(graphique, de);
        }
        // A final flush pushes any pending GUI draws out before the clip is removed. Culling and
        // depth testing, switched off for the dice passes, are switched back on.
        graphique.flush();
        graphique.disableScissor();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    /** Les chiffres au pochoir, centrés sur leur face. */
    private void dessinerChiffres(GuiGraphics graphique, DeAnime de) {
        int face;
        int nombre;
        // A settled die shows its final value on the face that carries it. A die that is rolling
        // or settling shows the value of whichever face currently points most toward the camera.
        if (de.pose && de.finale > 0) {
            face = FormeDe.faceDe(de.finale);
            nombre = de.finale;
        } else {
            // Pendant le roulis : la face la plus tournée vers la caméra.
            face = -1;
            // A face whose normal has a z component at or below 0.20, about 78° off the view axis,
            // is too edge-on to carry a digit.
            float meilleur = 0.20F;
            for (int i = 0; i < 12; i++) {
                float vers = FormeDe.versCamera(i);
                if (vers > meilleur) {
                    meilleur = vers;
                    face = i;
                }
            }
            if (face < 0) return;
            nombre = FormeDe.valeur(face);
        }
        // The same threshold also applies to a settled die's face. FACE_Z was written by remplir
        // for this die just before, so the reading is current.
        if (FormeDe.versCamera(face) < 0.20F) return;
        // A two-digit number uses 5 columns, one blank column, then 5 more, for 11 in all; a
        // single digit uses 5. Both use 7 rows.
        int colonnes = nombre >= 10 ? 11 : 5;
        float pas = FormeDe.pas(face, colonnes, 7);
        // pas is the size of one glyph pixel on screen. Under 0.45 pixels the digit would be
        // unreadable, so it is skipped.
        if (pas < 0.45F) return;
        Matrix4f vue = graphique.pose().last().pose();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder tampon = Tesselator.getInstance().begin(
            VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Sur une matière sombre, l'encre de la matière ; sinon un dé verrouillé
        // prend une encre foncée.
        boolean sombre = StyleDe.sombre();
        int couleur = sombre ? StyleDe.encreActuelle()
            : (de.verrou ? 0xFF2A1608 : StyleDe.encreActuelle());
        float largeur = colonnes * pas;
        float hauteur = 7 * pas;
        // The top-left corner of the glyph box, chosen so the box is centred on the face's
        // projected centroid.
        float x = FormeDe.centreX(face) - largeur * 0.5F;
        float y = FormeDe.centreY(face) - hauteur * 0.5F;
        // Sur matière sombre, une ombre du glyphe, décalée d'au moins 0.6 pixel.
        if (sombre) {
            int ombre = 0xE0100C08;
            // The shadow offset scales with the glyph cell but never drops below 0.6 pixels. pas =
            // 4 gives 0.88, and pas = 2 gives 0.6.
            float decalage = Math.max(0.6F, pas * 0.22F);
            if (nombre >= 10) {
                dessinerGlyphe(tampon, vue, nombre / 10,
                    x + decalage, y + decalage, pas, ombre);
                // The second digit starts six cells to the right, leaving the blank column. 12
                // draws '1' at x and '2' at x + 6·pas.
                dessinerGlyphe(tampon, vue, nombre % 10,
                    x + 6 * pas + decalage, y + decalage, pas, ombre);
            } else {
                dessinerGlyphe(tampon, vue, nombre,
                    x + decalage, y + decalage, pas, ombre);
            }
        }
        if (nombre >= 10) {
            dessinerGlyphe(tampon, vue, nombre / 10, x, y, pas, couleur);
            dessinerGlyphe(tampon, vue, nombre % 10, x + 6 * pas, y, pas, couleur);
        } else {
            dessinerGlyphe(tampon, vue, nombre, x, y, pas, couleur);
        }
        BufferUploader.drawWithShader(tampon.buildOrThrow());
        RenderSystem.depthMask(true);
    }

    /** Un chiffre de la police 5x7, un quad carré par pixel allumé. */
    private static void dessinerGlyphe(BufferBuilder tampon, Matrix4f vue,
                                       int chiffre, float x, float y, float pas,
                                       int couleur) {
        // GLYPHES is indexed directly, so chiffre must be 0 to 9; callers split numbers with / 10
        // and % 10.
        int[] lignes = GLYPHES[chiffre];
        for (int ligne = 0; ligne < lignes.length; ligne++) {
            int masque = lignes[ligne];
            for (int colonne = 0; colonne < 5; colonne++) {
                // Bit 4 is the leftmost column. A row mask with bits 4 and 0 set lights columns 0
                // and 4.
                if ((masque & (1 << (4 - colonne))) == 0) continue;
                float gauche = x + colonne * pas;
                float haut = y + ligne * pas;
                // Four vertices per lit cell, in the order a QUADS buffer expects.
                tampon.addVertex(vue, gauche, haut, 0).setColor(couleur);
                tampon.addVertex(vue, gauche + pas, haut, 0).setColor(couleur);
                tampon.addVertex(vue, gauche + pas, haut + pas, 0).setColor(couleur);
                tampon.addVertex(vue, gauche, haut + pas, 0).setColor(couleur);
            }
        }
    }

    /**
     * Ten digit bitmaps indexed by digit. Each holds seven row masks, read top to bottom by
     * dessinerGlyphe, with five columns per row.
     */
    private static final int[][] GLYPHES = {
        {0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E},
        {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
        {0x1E, 0x01, 0x01, 0x0E, 0x10, 0x10, 0x1F},
        {0x1E, 0x01, 0x01, 0x0E, 0x01, 0x01, 0x1E},
        {0x11, 0x11, 0x11, 0x1F, 0x01, 0x01, 0x01},
        {0x1F, 0x10, 0x10, 0x1F, 0x01, 0x01, 0x1F},
        {0x0E, 0x10, 0x10, 0x1E, 0x11, 0x11, 0x0E},
        {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
        {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E},
        {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x01, 0x0E}
    };

    private void animer() {
        PartieAstreDe partie = menu.partie();
        long maintenant = System.currentTimeMillis();
        // Wall-clock steps keep speed independent of frame rate. The first frame uses 16 ms, and
        // gaps are capped at 50 ms, so a 120 ms stall advances the simulation by 0.05 s only.
        float dt = dernierTemps == 0 ? 0.016F
            : Mth.clamp((maintenant - dernierTemps) / 1000.0F, 0, 0.05F);
        dernierTemps = maintenant;
        // The hash starts from the remaining-roll count and folds in each die value times 31. For
        // example, with 2 rolls left and values 3 then 5: (2·31 + 3)·31 + 5 = 2020.
        int signature = partie.lancersRestants();
        boolean valeursChangees = false;
        for (int i = 0; i < des.length; i++) {
            // Lock flags and values are refreshed on every frame, whether or not the hash changed.
            // A lock toggle, which leaves the hash unchanged, therefore still takes effect, and
            // the loop below settles a die locked mid-roll.
            des[i].verrou = partie.verrou(i);
            des[i].finale = partie.de(i);
            if (valeurs[i] != partie.de(i)) valeursChangees = true;
            signature = signature * 31 + partie.de(i);
        }
        if (signature != this.signature) {
            boolean premier = this.signature == Integer.MIN_VALUE;
            this.signature = signature;
            // Checks run in order: not yet rolled hides the dice; first sight places them still,
            // without a throw; changed values start a throw. A change of the remaining count alone
            // leaves positions as they are.
            if (!partie.aLance()) {
                cacher();
            } else if (premier) {
                poser(partie);
            } else if (valeursChangees) {
                lancer(partie);
            }
            for (int i = 0; i < des.length; i++) valeurs[i] = partie.de(i);
        }

        Zone plateau = plateau();
        // Chaque dé se cale vers sa face finale, ou roule librement.
        for (DeAnime de : des) {
            if (!de.actif) continue;
            // Locking a die that is still tumbling starts its settling straight away.
            if (de.verrou && !de.pose && de.calage < 0) caler(de);
            if (de.calage >= 0) {
                // Settling lasts 0.40 s. At dt = 0.016, calage grows by 0.04 per frame, which
                // takes about 25 frames.
                de.calage += dt / 0.40F;
                if (de.calage >= 1) {
                    de.calage = -1;
                    de.pose = true;
                    // At the end the exact target matrix is copied, so the resting pose does not
                    // carry the interpolation's rounding.
                    FormeDe.copier(de.but, de.matrice);
                } else {
                    float t = de.calage;
                    // Smoothstep easing starts and ends with zero speed. t = 0.25 gives 0.15625,
                    // and t = 0.5 gives 0.5.
                    t = t * t * (3 - 2 * t);
                    FormeDe.slerp(de.depart, de.arrivee, t, de.matrice);
                }
            } else if (!de.pose) {
                de.age += dt;
                // Exponential damping stays consistent at any frame rate. Over one second, linear
                // speed falls to about e^-1.65 ≈ 0.19 of its value and spin to e^-2.6 ≈ 0.074.
                float frein = (float) Math.exp(-1.65F * dt);
                de.vx *= frein;
                de.vy *= frein;
                float freinTour = (float) Math.exp(-2.60F * dt);
                de.vax *= freinTour;
                de.vay *= freinTour;
                de.vaz *= freinTour;
                de.x += de.vx * dt;
                de.y += de.vy * dt;
                // Each frame turns the die by the angular velocity vector times dt, in the screen
                // frame.
                FormeDe.tourner(de.matrice, de.vax * dt, de.vay * dt, de.vaz * dt);
                rebondir(de, plateau);
            }
        }
        // Deux passes de séparation des dés, chacune suivie d'une remise dans le plateau.
        for (int passe = 0; passe < 2; passe++) {
            for (int i = 0; i < des.length; i++) {
                // Each unordered pair is tested once per pass.
                for (int j = i + 1; j < des.length; j++) cogner(des[i], des[j]);
            }
            for (DeAnime de : des) if (de.actif) contenir(de, plateau);
        }
        for (DeAnime de : des) {
            if (!de.actif || de.pose || de.calage >= 0) continue;
            float vitesse = Math.abs(de.vx) + Math.abs(de.vy);
            float tour = Math.abs(de.vax) + Math.abs(de.vay) + Math.abs(de.vaz);
            // A die settles once it is older than 0.55 s, moving under 34 px/s, spinning under 4
            // rad/s and with no neighbour closer than 24.5 pixels. Whatever its state, it settles
            // once older than 2.15 s.
            boolean lent = de.age > 0.55F && vitesse < 34 && tour < 4.0F
                && !encombre(de);
            if (lent || de.age > 2.15F) caler(de);
        }
    }

    private void lancer(PartieAstreDe partie) {
        // La graine vient de la signature du coup : un même coup donne le même roulis.
        RandomSource hasard = RandomSource.create(signature * 0x41C64E6DL);
        Zone plateau = plateau();
        float centreX = plateau.x + plateau.w * 0.5F;
        float centreY = plateau.y + plateau.h * 0.5F;
        // Free dice start on an ellipse around the board centre. Its radius is 0.28 of the shorter
        // board side, 0.28·134 ≈ 37.5 pixels, squashed to 0.86 of that vertically.
        float anneau = Math.min(plateau.w, plateau.h) * 0.28F;
        for (int i = 0; i < des.length; i++) {
            DeAnime de = des[i];
            de.finale = partie.de(i);
            de.verrou = partie.verrou(i);
            de.actif = partie.de(i) > 0;
            if (!de.actif) continue;
            // A locked die stays where it was and keeps its roulis; it is snapped straight to its
            // resting orientation, with no tumble.
            if (de.verrou) {
                de.pose = true;
                de.calage = -1;
                if (de.finale > 0) FormeDe.orientation(de.finale, de.roulis, de.matrice);
            } else {
                // Slots are spread one tenth of a turn apart, starting half a step in, with up to
                // ±0.175 rad of random jitter.
                float angle = (i + 0.5F) * 0.62831855F + (hasard.nextFloat() - 0.5F) * 0.35F;
                de.x = centreX + Mth.cos(angle) * anneau;
                de.y = centreY + Mth.sin(angle) * anneau * 0.86F;
                // Outward speed is drawn from 300 to 540 px/s, plus a sideways component of ±130
                // px/s.
                float vitesse = 300 + hasard.nextFloat() * 240;
                float tangente = (hasard.nextFloat() - 0.5F) * 260;
                // The radial and tangential speeds are rotated by the launch angle into board x/y
                // velocity.
                de.vx = Mth.cos(angle) * vitesse - Mth.sin(angle) * tangente;
                de.vy = Mth.sin(angle) * vitesse + Mth.cos(angle) * tangente;
                // Each spin axis gets a random rate of ±15 rad/s.
                de.vax = (hasard.nextFloat() - 0.5F) * 30;
                de.vay = (hasard.nextFloat() - 0.5F) * 30;
                de.vaz = (hasard.nextFloat() - 0.5F) * 30;
                // Random twist about the face normal, used later when caler builds the resting
                // orientation.
                de.roulis = hasard.nextFloat() * 6.2831855F;
                de.pose = false;
                de.calage = -1;
                de.age = 0;
                // The tumble starts from a random orientation, so each throw begins with different
                // faces showing.
                FormeDe.identite(de.matrice);
                FormeDe.tourner(de.matrice, hasard.nextFloat() * 6.2831855F,
                    hasard.nextFloat() * 6.2831855F, hasard.nextFloat() * 6.2831855F);
            }
        }
    }

    private void poser(PartieAstreDe partie) {
        Zone plateau = plateau();
        // Dice sit on a grid of 5 columns and 2 rows. On the 148×134 board, the steps are (148 −
        // 26)/5 = 24.4 and (134 − 26)/2 = 54 pixels.
        float pasX = (plateau.w - 26) / 5.0F;
        float pasY = (plateau.h - 26) / 2.0F;
        for (int i = 0; i < des.length; i++) {
            DeAnime de = des[i];
            de.finale = partie.de(i);
            de.verrou = partie.verrou(i);
            de.actif = partie.de(i) > 0;
            de.pose = true;
            de.calage = -1;
            de.vaz = de.vay = de.vax = de.vy = de.vx = 0;
            int colonne = i % 5;
            int rangee = i / 5;
            // Twist and jitter come only from the slot index and value, so reopening the screen on
            // the same state gives the same layout.
            de.roulis = i * 0.85F + de.finale * 0.4F;
            // Small fixed offsets keep the grid from looking rigid. Slot 0 with value 4 gets x
            // jitter (0 + 12) % 7 − 3 = 2 and y jitter 4 % 9 − 4 = 0.
            de.x = plateau.x + RAYON + pasX * (colonne + 0.5F)
                + ((i * 17 + de.finale * 3) % 7) - 3;
            de.y = plateau.y + RAYON + pasY * (rangee + 0.5F)
                + ((i * 13 + de.finale) % 9) - 4;
            if (de.finale > 0) FormeDe.orientation(de.finale, de.roulis, de.matrice);
        }
        // Eight separation passes resolve overlaps the jitter may cause. Since every die is pose
        // here, cogner splits each overlap half and half.
        for (int passe = 0; passe < 8; passe++) {
            for (int i = 0; i < des.length; i++) {
                for (int j = i + 1; j < des.length; j++) cogner(des[i], des[j]);
            }
            for (DeAnime de : des) if (de.actif) contenir(de, plateau);
        }
    }

    /**
     * Inactive dice are neither drawn, nor collided, nor clickable; pose with calage −1 leaves
     * them idle in the simulation too.
     */
    private void cacher() {
        for (DeAnime de : des) {
            de.actif = false;
            de.pose = true;
            de.calage = -1;
            de.finale = 0;
        }
    }

    private void caler(DeAnime de) {
        // Does nothing if the die is already settling or settled, or has no value to show.
        if (de.calage >= 0 || de.pose || de.finale <= 0) return;
        // Converts both the current matrix and the target to quaternions. If their dot product is
        // negative, the target is negated, so the interpolation takes the shorter of the two
        // equivalent paths.
        FormeDe.orientation(de.finale, de.roulis, de.but);
        FormeDe.versQuat(de.matrice, de.depart);
        FormeDe.versQuat(de.but, de.arrivee);
        if (FormeDe.produit(de.depart, de.arrivee) < 0) {
            de.arrivee[0] = -de.arrivee[0];
            de.arrivee[1] = -de.arrivee[1];
            de.arrivee[2] = -de.arrivee[2];
            de.arrivee[3] = -de.arrivee[3];
        }
        de.calage = 0;
        // Once calage ≥ 0 the die counts as fixed in cogner; zeroing its velocities stops any
        // leftover drift.
        de.vaz = de.vay = de.vax = de.vy = de.vx = 0;
    }

    private void rebondir(DeAnime de, Zone plateau) {
        float minX = plateau.x + RAYON;
        float maxX = plateau.x + plateau.w - RAYON;
        float minY = plateau.y + RAYON;
        float maxY = plateau.y + plateau.h - RAYON;
        // The die is clamped inside the board inset by RAYON and bounces back with 48% of its
        // speed, part of the impact becoming spin. vx = −200 at the left wall gives vx = 96 and
        // vaz += 11.
        if (de.x < minX) {
            de.x = minX;
            float choc = Math.abs(de.vx);
            de.vx = choc * 0.48F;
            de.vaz += choc * 0.055F;
        } else if (de.x > maxX) {
            de.x = maxX;
            float choc = Math.abs(de.vx);
            de.vx = -choc * 0.48F;
            de.vaz -= choc * 0.055F;
        }
        if (de.y < minY) {
            de.y = minY;
            float choc = Math.abs(de.vy);
            de.vy = choc * 0.48F;
            de.vax += choc * 0.055F;
        } else if (de.y > maxY) {
            de.y = maxY;
            float choc = Math.abs(de.vy);
            de.vy = -choc * 0.48F;
            de.vax -= choc * 0.055F;
        }
    }

    private void contenir(DeAnime de, Zone plateau) {
        // Un dé qui roule rebondit ; un dé posé, calé ou verrouillé est seulement borné.
        if (de.pose || de.calage >= 0 || de.verrou) {
            // Fixed dice are clamped without touching velocity, so a locked die pushed by a
            // neighbour cannot leave the board.
            de.x = Mth.clamp(de.x, plateau.x + RAYON, plateau.x + plateau.w - RAYON);
            de.y = Mth.clamp(de.y, plateau.y + RAYON, plateau.y + plateau.h - RAYON);
        } else {
            rebondir(de, plateau);
        }
    }

    private boolean encombre(DeAnime de) {
        // Slightly below the 26-pixel contact distance, so only a neighbour that is practically
        // touching blocks early settling.
        float seuil = 24.5F;
        for (DeAnime autre : des) {
            if (autre == de || !autre.actif) continue;
            float dx = autre.x - de.x;
            float dy = autre.y - de.y;
            if (dx * dx + dy * dy < seuil * seuil) return true;
        }
        return false;
    }

    private void cogner(DeAnime a, DeAnime b) {
        if (!a.actif || !b.actif) return;
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float distance2 = dx * dx + dy * dy;
        float min = RAYON * 2.0F;
        // Pairs at or beyond 26 pixels do not touch. A pair with exactly coincident centres has no
        // push direction and is skipped, which also avoids dividing by zero.
        if (distance2 >= min * min || distance2 < 0.0001F) return;
        float distance = (float) Math.sqrt(distance2);
        float nx = dx / distance;
        float ny = dy / distance;
        float chevauche = min - distance;
        // Settled, settling and locked dice count as fixed: they take no velocity change and only
        // yield position when both dice are fixed.
        boolean aFixe = a.pose || a.calage >= 0 || a.verrou;
        boolean bFixe = b.pose || b.calage >= 0 || b.verrou;
        // If the other die is fixed, the free die takes the whole overlap, otherwise half. At
        // distance 20 the overlap is 6: two free dice move 3 each, and a free die against a fixed
        // one moves 6.
        float partA = bFixe ? 1.0F : 0.5F;
        float partB = aFixe ? 1.0F : 0.5F;
        if (!aFixe) {
            a.x -= nx * chevauche * partA;
            a.y -= ny * chevauche * partA;
        }
        if (!bFixe) {
            b.x += nx * chevauche * partB;
            b.y += ny * chevauche * partB;
        }
        // When both dice are fixed, each is pushed half the overlap, so placed dice still
        // separate, and no velocity is exchanged.
        if (aFixe && bFixe) {
            a.x -= nx * chevauche * 0.5F;
            a.y -= ny * chevauche * 0.5F;
            b.x += nx * chevauche * 0.5F;
            b.y += ny * chevauche * 0.5F;
            return;
        }
        // relatif is the closing speed along the line from a to b; only when it is positive are
        // the dice approaching and an impulse applied.
        float relatif = (a.vx - b.vx) * nx + (a.vy - b.vy) * ny;
        if (relatif > 0) {
            float e = 0.55F;
            // Restitution 0.55. Between two free dice each takes 0.775 of the closing speed;
            // against a fixed die the free one takes 1.55 of it.
            float coefA = bFixe ? 1 + e : (1 + e) * 0.5F;
            float coefB = aFixe ? 1 + e : (1 + e) * 0.5F;
            if (!aFixe) {
                a.vx -= coefA * relatif * nx;
                a.vy -= coefA * relatif * ny;
                // Part of the impact becomes spin, giving the opposite sense to the other die.
                a.vaz += ny * relatif * 0.12F;
                a.vax += nx * relatif * 0.08F;
            }
            if (!bFixe) {
                b.vx += coefB * relatif * nx;
                b.vy += coefB * relatif * ny;
                b.vaz -= ny * relatif * 0.12F;
                b.vax -= nx * relatif * 0.08F;
            }
        }
    }

    private Component texteTour(PartieAstreDe partie) {
        if (partie.terminee()) {
            int vainqueur = partie.vainqueur();
            // The value 2 marks a tie; any other value is taken as the winning seat's index.
            if (vainqueur == 2) {
                return Component.translatable("screen.fentetia.astre_de.egalite");
            }
            return Component.translatable("screen.fentetia.astre_de.vainqueur", nomCourt(vainqueur));
        }
        if (!partie.commencee()) {
            // Before a game the status line follows the same precedence as the preparation panel:
            // en route, occupied face, candidates, then nobody.
            if (!menu.enRoute().isEmpty()) return Component.translatable("screen.fentetia.astre_de.en_chemin");
            if (menu.faceOccupee()) return Component.translatable("screen.fentetia.astre_de.deja");
            if (!menu.candidats().isEmpty()) return Component.translatable("screen.fentetia.astre_de.choisir");
            return Component.translatable("screen.fentetia.astre_de.personne");
        }
        // A started game shows its solo or duel message with the short name of the seat to play.
        return Component.translatable(
            partie.pnj() ? "screen.fentetia.astre_de.solo" : "screen.fentetia.astre_de.duel",
            nomCourt(partie.actif()));
    }

    private String nomCourt(int joueur) {
        String nom = nomAffiche(joueur);
        int coupe = nom.indexOf('\n');
        // Keeps only the first line, so extra lines from nomAffiche never enter one-line texts.
        return coupe < 0 ? nom : nom.substring(0, coupe);
    }

    private String nomAffiche(int joueur) {
        String nom = menu.nom(joueur);
        // An empty name becomes a translated placeholder carrying the 1-based seat number. Seat 1
        // uses the NPC key when the game is against one.
        return nom.isEmpty() ? Component.translatable(
            joueur == 1 && menu.partie().pnj()
                ? "screen.fentetia.astre_de.pnj" : "screen.fentetia.astre_de.joueur", joueur + 1)
            .getString() : nom;
    }

    private void envoyer(int geste, int argument) {
        // Argument per gesture: die index for VERROU, cell index for CASE, 0 for LANCER and -1 for
        // NOUVELLE. The UUID is null here and set only by appeler.
        PacketDistributor.sendToServer(
            new ActionAstreDePayload(menu.table(), geste, argument, null));
    }

    private void appeler(UUID id) {
        PacketDistributor.sendToServer(
            new ActionAstreDePayload(menu.table(), ActionAstreDePayload.NOUVELLE, 0, id));
    }

    private void dessinerCandidats(GuiGraphics graphique, int sourisX, int sourisY) {
        List<CandidatAstre> liste = menu.candidats();
        for (int i = 0; i < liste.size(); i++) {
            Zone zone = zoneCandidat(i);
            boolean survol = zone.contient(sourisX, sourisY);
            // Hovered entries get a lighter body and accent strip, computed from the same mouse
            // position passed to renderBg.
            graphique.fill(zone.x, zone.y, zone.x + zone.w, zone.y + zone.h,
                survol ? 0xFF5C4030 : 0xFF3A2818);
            graphique.fill(zone.x, zone.y, zone.x + 3, zone.y + zone.h,
                survol ? 0xFFF0D7A0 : 0xFFC4A46A);
            CandidatAstre candidat = liste.get(i);
            String distance = Component.translatable(
                "screen.fentetia.astre_de.blocs", candidat.blocs()).getString();
            // The distance is right-aligned in a slot of its own width plus 8 pixels, and the clip
            // below stops 2 pixels before it.
            int reserve = font.width(distance) + 8;
            graphique.drawString(font, distance, zone.x + zone.w - reserve,
                zone.y + 4, 0xFFC4A46A, false);
            // Le titre et le rang sont coupés avant la distance.
            graphique.enableScissor(zone.x + 6, zone.y,
                zone.x + zone.w - reserve - 2, zone.y + zone.h);
            graphique.drawString(font, candidat.titre(), zone.x + 8,
                zone.y + 4, 0xFFF4EAD2, false);
            // The second line shows the rank name derived from the candidate's rating, followed by
            // the rating itself.
            graphique.drawString(font,
                RangAstre.de(candidat.elo()).nom() + " — " + candidat.elo(),
                zone.x + 8, zone.y + 16, 0xFFE4D2A8, false);
            graphique.disableScissor();
        }
    }

    /** La carte de l'adversaire en route : première ligne, puis les détails. */
    private void dessinerEnChemin(GuiGraphics graphique, String route) {
        String[] lignes = route.split("\n");
        // Same top-left and width as the first candidate entry, so the card takes the list's
        // place.
        Zone zone = new Zone(leftPos + 176, topPos + 206, 148, 52);
        graphique.fill(zone.x, zone.y, zone.x + zone.w, zone.y + zone.h, 0xFF3A2818);
        graphique.fill(zone.x, zone.y, zone.x + zone.w, zone.y + 2, 0xFFC4A46A);
        graphique.fill(zone.x, zone.y, zone.x + 3, zone.y + zone.h, 0xFFC4A46A);
        graphique.drawString(font, Component.translatable("screen.fentetia.astre_de.en_chemin"),
            zone.x + 8, zone.y + 6, 0xFFC4A46A, false);
        if (lignes.length > 0) {
            graphique.enableScissor(zone.x + 6, zone.y,
                zone.x + zone.w - 4, zone.y + zone.h);
            graphique.drawString(font, lignes[0], zone.x + 8, zone.y + 18, 0xFFF4EAD2, false);
            if (lignes.length > 1) {
                String detail = lignes[1]
                    + (lignes.length > 2 ? " — " + lignes[2] : "");
                graphique.drawString(font, detail, zone.x + 8, zone.y + 30, 0xFFE4D2A8, false);
            }
            graphique.disableScissor();
        }
        graphique.drawCenteredString(font, Component.translatable("screen.fentetia.astre_de.sen_vient"),
            zone.x + zone.w / 2, zone.y + zone.h + 6, 0xFFE4D2A8);
    }

    private Zone plateau() {
        // Board rectangle, 148×134 pixels below the titles. Throws, placement, bounces and the
        // dice clip all derive from it.
        return new Zone(leftPos + 176, topPos + 48, 148, 134);
    }

    private Zone zoneLancer() {
        return new Zone(leftPos + 186, topPos + 198, 128, 16);
    }

    /** Vrai pour un joueur assis, hors d'un duel en cours. */
    private boolean peutPreparer() {
        PartieAstreDe partie = menu.partie();
        // The viewer must hold a seat. The game must also be unstarted, finished, or not flagged
        // as a duel.
        return menu.place() >= 0
            && (!partie.commencee() || partie.terminee() || !partie.duel());
    }

    private Zone zoneNouvelle() {
        return new Zone(leftPos + 186, topPos + 218, 128, 16);
    }

    private Zone zoneCandidat(int index) {
        // Entries are 32 pixels tall and 34 apart, leaving a 2-pixel gap. Entry 2 starts at topPos
        // + 274.
        return new Zone(leftPos + 176, topPos + 206 + index * 34, 148, 32);
    }

    private int candidatClique(double sourisX, double sourisY) {
        int taille = menu.candidats().size();
        for (int i = 0; i < taille; i++) {
            if (zoneCandidat(i).contient(sourisX, sourisY)) return i;
        }
        return -1;
    }

    /**
     * Each row is 9 pixels below the previous one, plus 9 more when a heading sits above it. Index
     * 0 is topPos + 39, index 1 is topPos + 48, and index 12 is topPos + 30 + 12·9 + 2·9 = topPos
     * + 156.
     */
    private int yCase(int index) {
        int y = topPos + 30;
        for (int i = 0; i <= index; i++) {
            if (estEntete(i)) y += 9;
            if (i == index) return y;
            y += 9;
        }
        return y;
    }

    private int caseCliquee(double sourisX, double sourisY, int joueur) {
        int x = leftPos + (joueur == 0 ? 14 : COLONNE_DROITE);
        for (int i = 0; i < FeuilleAstreDe.CASES; i++) {
            int ligne = yCase(i);
            // The hit box is 150 wide and 9 tall, matching the row spacing, so adjacent rows never
            // both match.
            if (sourisX >= x && sourisX < x + 150 && sourisY >= ligne && sourisY < ligne + 9) {
                return i;
            }
        }
        return -1;
    }

    private static boolean estEntete(int index) {
        for (int entete : ENTETES) if (entete == index) return true;
        return false;
    }

    private static String entete(int index) {
        return switch (index) {
            case 0 -> "screen.fentetia.astre_de.section.faces";
            case 12 -> "screen.fentetia.astre_de.section.figures";
            case 18 -> "screen.fentetia.astre_de.section.suites";
            case 23 -> "screen.fentetia.astre_de.section.scrapes";
            // The default covers index 27. Callers only pass indexes for which estEntete is true.
            default -> "screen.fentetia.astre_de.section.sommet";
        };
    }

    private static String titreCase(int index) {
        // The first twelve cells share one key with the face number 1 to 12 as argument; later
        // cells each have their own key.
        if (index < 12) {
            return Component.translatable("screen.fentetia.astre_de.face", index + 1).getString();
        }
        return Component.translatable("screen.fentetia.astre_de.case." + index).getString();
    }

    /**
     * Half-open rectangle: the right and bottom edges belong to the next area, so adjacent zones
     * never both claim a pixel.
     */
    private record Zone(int x, int y, int w, int h) {
        boolean contient(double sx, double sy) {
            return sx >= x && sy >= y && sx < x + w && sy < y + h;
        }
    }

    /**
     * Positions are in GUI pixels, velocities in px/s and spin rates in rad/s. matrice is a
     * row-major 3×3 orientation, while depart and arrivee are quaternions stored x, y, z, w.
     */
    private static final class DeAnime {
        float x;
        float y;
        float vx;
        float vy;
        float vax;
        float vay;
        float vaz;
        float roulis;
        float age;
        /**
         * −1 while the die is not settling; otherwise the 0 to 1 progress of the eased turn toward
         * but.
         */
        float calage = -1;
        final float[] matrice = new float[9];
        final float[] but = new float[9];
        final float[] depart = new float[4];
        final float[] arrivee = new float[4];
        /**
         * The value shown at rest, 1 to 12; zero or less means the slot is inactive.
         */
        int finale;
        boolean verrou;
        boolean pose = true;
        boolean actif;

        private DeAnime() {
            FormeDe.identite(matrice);
        }

        /**
         * True once the die has stopped tumbling, whether it is settled or still turning to its
         * final face.
         */
        boolean auRepos() {
            return pose || calage >= 0;
        }

        /**
         * Square hit test of ±RAYON around the centre; inactive dice never match.
         */
        boolean contient(double sx, double sy) {
            return actif
                && Math.abs(sx - x) <= RAYON && Math.abs(sy - y) <= RAYON;
        }
    }

    /**
     * Static geometry and maths for the die solid. remplir writes the per-face projections into
     * shared static arrays, which souligner, peindre and the digit code read back for the same
     * die, so these calls must stay in that order, on one die at a time.
     */
    private static final class FormeDe {
        /**
         * The camera sits DISTANCE units from the unit-radius solid, and ECHELLE converts units to
         * pixels, so a vertex at z = 0 lands 11.18 pixels from the centre.
         */
        private static final float DISTANCE = 3.35F;
        private static final float ECHELLE = 11.18F;

        // Direction de la lumière, à peu près normée.
        private static final float LUMIERE_X = -0.28F;
        private static final float LUMIERE_Y = -0.62F;
        private static final float LUMIERE_Z = 0.73F;
        /**
         * Unit-length vertex positions, three floats per vertex, addressed by the indexes in
         * FACES.
         */
        private static final float[] SOMMETS = {-0.57735F, -0.57735F, -0.57735F,
            -0.57735F, -0.57735F, 0.57735F, -0.57735F, 0.57735F, -0.57735F,
            -0.57735F, 0.57735F, 0.57735F, 0.57735F, -0.57735F, -0.57735F,
            0.57735F, -0.57735F, 0.57735F, 0.57735F, 0.57735F, -0.57735F,
            0.57735F, 0.57735F, 0.57735F, 0.0F, -0.35682F, -0.93417F, 0.0F,
            -0.35682F, 0.93417F, 0.0F, 0.35682F, -0.93417F, 0.0F, 0.35682F,
            0.93417F, -0.35682F, -0.93417F, 0.0F, -0.35682F, 0.93417F, 0.0F,
            0.35682F, -0.93417F, 0.0F, 0.35682F, 0.93417F, 0.0F, -0.93417F,
            0.0F, -0.35682F, 0.93417F, 0.0F, -0.35682F, -0.93417F, 0.0F,
            0.35682F, 0.93417F, 0.0F, 0.35682F};
        /**
         * Five vertex indexes per face for twelve faces. The fan and edge passes treat consecutive
         * entries as neighbours around the face.
         */
        private static final int[] FACES = {0, 8, 4, 14, 12, 0, 16, 2, 10, 8,
            0, 12, 1, 18, 16, 1, 12, 14, 5, 9, 1, 9, 11, 3, 18, 2, 13, 15, 6,
            10, 2, 16, 18, 3, 13, 3, 11, 7, 15, 13, 4, 8, 10, 6, 17, 4, 17,
            19, 5, 14, 5, 19, 7, 11, 9, 6, 15, 7, 19, 17};
        /**
         * The value printed on each face. Each value from 1 to 12 appears once, so the static
         * block can build the inverse map FACE_DE.
         */
        private static final int[] VALEUR = {1, 2, 3, 4, 5, 9, 6, 12, 8, 7,
            11, 10};
        private static final int[] FACE_DE = new int[13];
        private static final float[] NORMALES = new float[36];
        private static final float[] TANGENTES = new float[36];
        private static final float[] FACE_X = new float[12];
        private static final float[] FACE_Y = new float[12];
        private static final float[] FACE_Z = new float[12];
        /**
         * Screen-space corners of each face from the last remplir call, five per face.
         */
        private static final float[] FACE_PX = new float[60];
        private static final float[] FACE_PY = new float[60];
        /**
         * Shared scratch for rotations and interpolation; it is overwritten by every call that
         * uses it.
         */
        private static final float[] TRAVAIL = new float[9];
        private static final float[] QUAT = new float[4];
        private static final int[] VISIBLES = new int[12];
        // L'éclairage de chaque facette, calculé par remplir et repris par peindre.
        private static final float[] LUMIERE_FACE = new float[12];
        /**
         * Number of faces listed in VISIBLES for the die last passed to remplir.
         */
        private static int nbVisibles;

        static {
            // Pour chaque face : normale sortante, tangente dans son plan,
            // et la face qui porte chaque valeur.
            for (int face = 0; face < 12; face++) {
                FACE_DE[VALEUR[face]] = face;
                int a = FACES[face * 5];
                int b = FACES[face * 5 + 1];
                int c = FACES[face * 5 + 2];
                float ax = SOMMETS[b * 3] - SOMMETS[a * 3];
                float ay = SOMMETS[b * 3 + 1] - SOMMETS[a * 3 + 1];
                float az = SOMMETS[b * 3 + 2] - SOMMETS[a * 3 + 2];
                float bx = SOMMETS[c * 3] - SOMMETS[a * 3];
                float by = SOMMETS[c * 3 + 1] - SOMMETS[a * 3 + 1];
                float bz = SOMMETS[c * 3 + 2] - SOMMETS[a * 3 + 2];
                // Cross product of two edges from vertex a, giving the face normal before
                // orientation is fixed.
                float nx = ay * bz - az * by;
                float ny = az * bx - ax * bz;
                float nz = ax * by - ay * bx;
                float longueur = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                nx /= longueur;
                ny /= longueur;
                nz /= longueur;
                float cx = 0;
                float cy = 0;
                float cz = 0;
                for (int k = 0; k < 5; k++) {
                    int s = FACES[face * 5 + k];
                    cx += SOMMETS[s * 3];
                    cy += SOMMETS[s * 3 + 1];
                    cz += SOMMETS[s * 3 + 2];
                }
                // The vertex sum points outward from the solid's centre, so a negative dot product
                // means the normal points inward and is flipped.
                if (nx * cx + ny * cy + nz * cz < 0) {
                    nx = -nx;
                    ny = -ny;
                    nz = -nz;
                }
                NORMALES[face * 3] = nx;
                NORMALES[face * 3 + 1] = ny;
                NORMALES[face * 3 + 2] = nz;
                float tx = ax;
                float ty = ay;
                float tz = az;
                // The first edge, with its normal component removed, gives a unit tangent lying in
                // the face plane; orientation uses it as the face's horizontal axis.
                float proj = tx * nx + ty * ny + tz * nz;
                tx -= nx * proj;
                ty -= ny * proj;
                tz -= nz * proj;
                longueur = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
                TANGENTES[face * 3] = tx / longueur;
                TANGENTES[face * 3 + 1] = ty / longueur;
                TANGENTES[face * 3 + 2] = tz / longueur;
            }
        }

        static int valeur(int face) {
            return VALEUR[face];
        }

        static int faceDe(int valeur) {
            // Out-of-range values are clamped to 1 to 12, so FACE_DE's unused slot 0 is never
            // read.
            return FACE_DE[Mth.clamp(valeur, 1, 12)];
        }

        /**
         * Largest glyph-cell size for which a grid of colonnes × rangees cells, centred on the
         * face's projected centroid, stays inside the projected pentagon with a margin. The result
         * is capped at 3 pixels.
         */
        static float pas(int face, int colonnes, int rangees) {
            float cx = FACE_X[face];
            float cy = FACE_Y[face];
            float meilleur = 3.0F;
            for (int k = 0; k < 5; k++) {
                float x1 = FACE_PX[face * 5 + k];
                float y1 = FACE_PY[face * 5 + k];
                float x2 = FACE_PX[face * 5 + (k + 1) % 5];
                float y2 = FACE_PY[face * 5 + (k + 1) % 5];
                float nx = y1 - y2;
                float ny = x2 - x1;
                // Distance from the centroid to the line through this edge, made positive by
                // turning the edge normal toward the centroid.
                float vers = nx * (cx - x1) + ny * (cy - y1);
                if (vers < 0) {
                    nx = -nx;
                    ny = -ny;
                    vers = -vers;
                }
                float longueur = (float) Math.sqrt(nx * nx + ny * ny);
                if (longueur < 0.0001F) continue;
                nx /= longueur;
                ny /= longueur;
                vers /= longueur;
                // Half-extent of the glyph box, in cells, along the edge normal. Dividing the 78%
                // inset by it gives the cell size at which the box just reaches that edge.
                float coef = Math.abs(nx) * colonnes * 0.5F
                    + Math.abs(ny) * rangees * 0.5F;
                if (coef > 0.0001F) meilleur = Math.min(meilleur, vers * 0.78F / coef);
            }
            return meilleur;
        }

        static float versCamera(int face) {
            return FACE_Z[face];
        }

        static float centreX(int face) {
            return FACE_X[face];
        }

        static float centreY(int face) {
            return FACE_Y[face];
        }

        static void remplir(BufferBuilder tampon, Matrix4f vue, DeAnime de, boolean texture) {
            ombre(tampon, vue, de.x, de.y);
            if (de.verrou) {
                // Two soft discs under a locked die: a wide faint one and a tighter brighter one.
                halo(tampon, vue, de.x, de.y, RAYON * 1.55F, 0x44FFE08A);
                halo(tampon, vue, de.x, de.y, RAYON * 1.15F, 0x99FFD56A);
            }
            int[] ordre = new int[12];
            int visibles = 0;
            for (int face = 0; face < 12; face++) {
                float nz = normale(de.matrice, face, 2);
                // FACE_Z is stored for all twelve faces, hidden ones included, so versCamera gives
                // a current value for any face.
                FACE_Z[face] = nz;
                // Seules les faces tournées vers la caméra sont dessinées.
                if (nz <= 0.02F) continue;
                ordre[visibles++] = face;
            }
            for (int a = 1; a < visibles; a++) {
                int cle = ordre[a];
                int b = a - 1;
                // Faces are sorted by the summed z of their rotated vertices, ascending, so faces
                // farther from the camera are drawn first and nearer ones cover them.
                while (b >= 0 && profondeur(de.matrice, ordre[b]) > profondeur(de.matrice, cle)) {
                    ordre[b + 1] = ordre[b];
                    b--;
                }
                ordre[b + 1] = cle;
            }
            // Ordre et projections gardés pour souligner et peindre.
            nbVisibles = visibles;
            System.arraycopy(ordre, 0, VISIBLES, 0, visibles);
            float[] xs = new float[5];
            float[] ys = new float[5];
            // A textured material draws a frosted veil under the texture only when its style is
            // transparent.
            boolean verre = texture && StyleDe.transparent();
            for (int i = 0; i < visibles; i++) {
                int face = ordre[i];
                float nx = normale(de.matrice, face, 0);
                float ny = normale(de.matrice, face, 1);
                float nz = FACE_Z[face];
                float eclaire = Math.max(0,
                    nx * LUMIERE_X + ny * LUMIERE_Y + nz * LUMIERE_Z);
                // Lighting ranges from 0.55 on faces turned away from the light to 1.0 on a face
                // turned straight at it. peindre reads the stored value back.
                float lumiere = 0.55F + 0.45F * eclaire;
                LUMIERE_FACE[face] = lumiere;
                // Les faces tournées vers le bas de l'écran reçoivent un peu de feutre.
                float feutre = Math.max(0, ny) * 0.10F;
                int centre = StyleDe.centre(de.verrou, lumiere, feutre);
                int bord = StyleDe.bord(de.verrou, lumiere, feutre);
                float gx = 0;
                float gy = 0;
                float gz = 0;
                for (int k = 0; k < 5; k++) {
                    int sommet = FACES[face * 5 + k];
                    float x = SOMMETS[sommet * 3];
                    float y = SOMMETS[sommet * 3 + 1];
                    float z = SOMMETS[sommet * 3 + 2];
                    float vx = de.matrice[0] * x + de.matrice[1] * y + de.matrice[2] * z;
                    float vy = de.matrice[3] * x + de.matrice[4] * y + de.matrice[5] * z;
                    float vz = de.matrice[6] * x + de.matrice[7] * y + de.matrice[8] * z;
                    // Vertices nearer the camera spread out. vz = 0.93 scales by 3.35/(3.35 −
                    // 0.93) ≈ 1.38, while vz = 0 scales by 1.
                    float perspective = DISTANCE / (DISTANCE - vz);
                    xs[k] = de.x + vx * perspective * ECHELLE;
                    ys[k] = de.y + vy * perspective * ECHELLE;
                    gx += xs[k];
                    gy += ys[k];
                    gz += vz;
                }
                gx /= 5.0F;
                gy /= 5.0F;
                FACE_X[face] = gx;
                FACE_Y[face] = gy;
                for (int k = 0; k < 5; k++) {
                    FACE_PX[face * 5 + k] = xs[k];
                    FACE_PY[face * 5 + k] = ys[k];
                }
                // Sans texture, la face en dégradé ; avec, seulement un voile de verre éventuel.
                if (!texture) {
                    eventail(tampon, vue, gx, gy, xs, ys, centre, bord);
                } else if (verre) {
                    int givre = StyleDe.givre(lumiere);
                    eventail(tampon, vue, gx, gy, xs, ys, givre, givre);
                }
                gz /= 5.0F;
            }
        }

        /**
         * Reads the visible faces and projected corners that remplir stored for the same die, so
         * it must be called after it.
         */
        static void souligner(BufferBuilder tampon, Matrix4f vue, DeAnime de) {
            int trait = StyleDe.lisere(true);
            float demi = 0.50F;
            for (int i = 0; i < nbVisibles; i++) {
                int face = VISIBLES[i];
                float gx = FACE_X[face];
                float gy = FACE_Y[face];
                for (int k = 0; k < 5; k++) {
                    int j = (k + 1) % 5;
                    float x0 = FACE_PX[face * 5 + k];
                    float y0 = FACE_PY[face * 5 + k];
                    float x1 = FACE_PX[face * 5 + j];
                    float y1 = FACE_PY[face * 5 + j];
                    // Un trait d'un pixel de large, centré sur l'arête.
                    float ex = x1 - x0;
                    float ey = y1 - y0;
                    float longueur = (float) Math.sqrt(ex * ex + ey * ey);
                    if (longueur < 0.001F) continue;
                    // Unit normal to the edge, turned toward the face centroid below, so the inner
                    // and outer offsets are consistent on every edge.
                    float nx = -ey / longueur;
                    float ny = ex / longueur;
                    float vers = nx * (gx - (x0 + x1) * 0.5F)
                        + ny * (gy - (y0 + y1) * 0.5F);
                    if (vers < 0) {
                        nx = -nx;
                        ny = -ny;
                    }
                    // The quad spans half a pixel on each side of the edge, giving a 1-pixel line.
                    float ox0 = x0 - nx * demi;
                    float oy0 = y0 - ny * demi;
                    float ox1 = x1 - nx * demi;
                    float oy1 = y1 - ny * demi;
                    float ix0 = x0 + nx * demi;
                    float iy0 = y0 + ny * demi;
                    float ix1 = x1 + nx * demi;
                    float iy1 = y1 + ny * demi;
                    tampon.addVertex(vue, ox0, oy0, 0).setColor(trait);
                    tampon.addVertex(vue, ox1, oy1, 0).setColor(trait);
                    tampon.addVertex(vue, ix1, iy1, 0).setColor(trait);
                    tampon.addVertex(vue, ix0, iy0, 0).setColor(trait);
                }
            }
        }

        /**
         * Plaque la texture de la matière sur chaque facette visible, centrée sur
         * la facette projetée et mise à l'échelle de son plus grand rayon.
         */
        static void peindre(BufferBuilder tampon, Matrix4f vue, DeAnime de, TextureAtlasSprite sprite) {
            float[] xs = new float[5];
            float[] ys = new float[5];
            for (int i = 0; i < nbVisibles; i++) {
                int face = VISIBLES[i];
                float gx = FACE_X[face];
                float gy = FACE_Y[face];
                // The small floor keeps the UV division finite for a face squashed to a point.
                float rayon = 0.001F;
                for (int k = 0; k < 5; k++) {
                    xs[k] = FACE_PX[face * 5 + k];
                    ys[k] = FACE_PY[face * 5 + k];
                    float dx = xs[k] - gx;
                    float dy = ys[k] - gy;
                    rayon = Math.max(rayon, (float) Math.sqrt(dx * dx + dy * dy));
                }
                // Éclairage plancher à 0.72 pour que la texture reste lisible.
                float lumiere = Math.max(0.72F, LUMIERE_FACE[face]);
                int gris = Mth.clamp((int) (lumiere * 255), 0, 255);
                int couleur = de.verrou
                    // Teinte dorée pour un dé verrouillé.
                    ? 0xFF000000 | (gris << 16)
                        | (Mth.clamp((int) (gris * 0.94F), 0, 255) << 8)
                        | Mth.clamp((int) (gris * 0.72F), 0, 255)
                    : 0xFF000000 | (gris << 16) | (gris << 8) | gris;
                // The fan centre takes the middle of the sprite.
                float uc = sprite.getU(0.5F);
                float vc = sprite.getV(0.5F);
                float[] us = new float[5];
                float[] vs = new float[5];
                for (int k = 0; k < 5; k++) {
                    // Corners map to the sprite around its middle, scaled by the face's largest
                    // radius, so every corner lies within 0.012 to 0.988 of the sprite. The clamp
                    // then keeps them in the inner 92% of the sprite's region.
                    float localU = Mth.clamp(0.5F + (xs[k] - gx) / (rayon * 2.05F),
                        0.04F, 0.96F);
                    float localV = Mth.clamp(0.5F + (ys[k] - gy) / (rayon * 2.05F),
                        0.04F, 0.96F);
                    us[k] = sprite.getU(localU);
                    vs[k] = sprite.getV(localV);
                }
                for (int k = 0; k < 5; k++) {
                    int j = (k + 1) % 5;
                    tampon.addVertex(vue, gx, gy, 0).setUv(uc, vc).setColor(couleur);
                    tampon.addVertex(vue, xs[k], ys[k], 0).setUv(us[k], vs[k]).setColor(couleur);
                    tampon.addVertex(vue, xs[j], ys[j], 0).setUv(us[j], vs[j]).setColor(couleur);
                }
            }
        }

        private static void halo(BufferBuilder tampon, Matrix4f vue,
                                 float x, float y, float rayon, int couleur) {
            // A 20-segment fan from the opaque centre colour to a fully transparent rim, giving a
            // soft glow.
            int segments = 20;
            for (int i = 0; i < segments; i++) {
                float a0 = 6.2831855F * i / segments;
                float a1 = 6.2831855F * (i + 1) / segments;
                tampon.addVertex(vue, x, y, 0).setColor(couleur);
                tampon.addVertex(vue, x + Mth.cos(a0) * rayon, y + Mth.sin(a0) * rayon, 0).setColor(0x00FFD56A);
                tampon.addVertex(vue, x + Mth.cos(a1) * rayon, y + Mth.sin(a1) * rayon, 0).setColor(0x00FFD56A);
            }
        }

        private static void ombre(BufferBuilder tampon, Matrix4f vue, float x, float y) {
            // An ellipse offset right and down from the die, 0.96 × RAYON wide and 0.62 × RAYON
            // tall, so the die appears to sit on the board.
            float cx = x + 2.2F;
            float cy = y + 3.4F;
            float rx = RAYON * 0.96F;
            float ry = RAYON * 0.62F;
            int couleur = 0x6604100C;
            int segments = 18;
            for (int i = 0; i < segments; i++) {
                float a0 = 6.2831855F * i / segments;
                float a1 = 6.2831855F * (i + 1) / segments;
                tampon.addVertex(vue, cx, cy, 0).setColor(couleur);
                tampon.addVertex(vue, cx + Mth.cos(a0) * rx, cy + Mth.sin(a0) * ry, 0).setColor(couleur);
                tampon.addVertex(vue, cx + Mth.cos(a1) * rx, cy + Mth.sin(a1) * ry, 0).setColor(couleur);
            }
        }

        private static void eventail(BufferBuilder tampon, Matrix4f vue, float cx, float cy,
                                     float[] xs, float[] ys, int couleurCentre, int couleurBord) {
            // Five triangles from the centre to each edge, with colour interpolated from the
            // centre to the border.
            for (int i = 0; i < 5; i++) {
                int j = (i + 1) % 5;
                tampon.addVertex(vue, cx, cy, 0).setColor(couleurCentre);
                tampon.addVertex(vue, xs[i], ys[i], 0).setColor(couleurBord);
                tampon.addVertex(vue, xs[j], ys[j], 0).setColor(couleurBord);
            }
        }

        private static float profondeur(float[] m, int face) {
            float z = 0;
            for (int k = 0; k < 5; k++) {
                int sommet = FACES[face * 5 + k];
                float x = SOMMETS[sommet * 3];
                float y = SOMMETS[sommet * 3 + 1];
                float zz = SOMMETS[sommet * 3 + 2];
                // Adds the rotated z of each of the five vertices, giving five times the face's
                // average depth; only the order matters for sorting.
                z += m[6] * x + m[7] * y + m[8] * zz;
            }
            return z;
        }

        private static float normale(float[] m, int face, int axe) {
            float x = NORMALES[face * 3];
            float y = NORMALES[face * 3 + 1];
            float z = NORMALES[face * 3 + 2];
            // Row axe of the matrix applied to the stored normal, giving that component of the
            // rotated normal.
            return m[axe * 3] * x + m[axe * 3 + 1] * y + m[axe * 3 + 2] * z;
        }

        static void identite(float[] m) {
            for (int i = 0; i < 9; i++) m[i] = 0;
            m[0] = m[4] = m[8] = 1;
        }

        static void copier(float[] source, float[] destination) {
            System.arraycopy(source, 0, destination, 0, 9);
        }

        /**
         * Builds a rotation that turns the chosen value's face toward the camera, tilted 0.28 rad
         * toward the lower screen edge, with the face tangent toward screen left. It then twists
         * by roulis about that viewing direction.
         */
        static void orientation(int valeur, float roulis, float[] m) {
            int face = FACE_DE[Mth.clamp(valeur, 1, 12)];
            float nx = NORMALES[face * 3];
            float ny = NORMALES[face * 3 + 1];
            float nz = NORMALES[face * 3 + 2];
            float tx = TANGENTES[face * 3];
            float ty = TANGENTES[face * 3 + 1];
            float tz = TANGENTES[face * 3 + 2];
            float bx = ny * tz - nz * ty;
            float by = nz * tx - nx * tz;
            float bz = nx * ty - ny * tx;
            // La face de la valeur est tournée vers la caméra, avec une petite
            // inclinaison vers la table.
            float inclinaison = 0.28F;
            // The face normal maps to (0, sin 0.28, cos 0.28) ≈ (0, 0.276, 0.961).
            float cibleY = (float) Math.sin(inclinaison);
            float cibleZ = (float) Math.cos(inclinaison);
            // Axes droite et haut de l'écran, exprimés dans le repère de la face.
            float droiteX = -1.0F;
            float droiteY = 0;
            float droiteZ = 0;
            float hautX = 0;
            float hautY = -cibleZ;
            float hautZ = cibleY;
            for (int i = 0; i < 3; i++) {
                float ti = i == 0 ? tx : i == 1 ? ty : tz;
                float bi = i == 0 ? bx : i == 1 ? by : bz;
                float ni = i == 0 ? nx : i == 1 ? ny : nz;
                m[i] = droiteX * ti + hautX * bi;
                m[3 + i] = droiteY * ti + hautY * bi + cibleY * ni;
                m[6 + i] = droiteZ * ti + hautZ * bi + cibleZ * ni;
            }
            // The twist is applied after the alignment, about the normal's new direction, so the
            // chosen face stays toward the camera whatever roulis is.
            rodrigues(0, cibleY, cibleZ, roulis, TRAVAIL);
            multiplier(TRAVAIL, m, m);
        }

        static void tourner(float[] m, float wx, float wy, float wz) {
            float angle = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
            // Too small a rotation to turn; returning early also avoids dividing by a near-zero
            // angle.
            if (angle < 0.00001F) return;
            float inverse = 1.0F / angle;
            // The axis-angle vector is split into unit axis and angle. The rotation is
            // premultiplied, so it turns about screen axes rather than the die's own.
            rodrigues(wx * inverse, wy * inverse, wz * inverse, angle, TRAVAIL);
            multiplier(TRAVAIL, m, m);
            // Repeated float products let the matrix drift from a pure rotation;
            // re-orthonormalising on each turn keeps faces from shearing.
            orthonormaliser(m);
        }

        static void versQuat(float[] m, float[] q) {
            float trace = m[0] + m[4] + m[8];
            float s;
            // The branch uses the largest of the trace and the diagonal terms, so the square root
            // and division stay well away from zero.
            if (trace > 0) {
                s = (float) Math.sqrt(trace + 1.0F) * 2.0F;
                q[3] = 0.25F * s;
                q[0] = (m[7] - m[5]) / s;
                q[1] = (m[2] - m[6]) / s;
                q[2] = (m[3] - m[1]) / s;
            } else if (m[0] > m[4] && m[0] > m[8]) {
                s = (float) Math.sqrt(1.0F + m[0] - m[4] - m[8]) * 2.0F;
                q[3] = (m[7] - m[5]) / s;
                q[0] = 0.25F * s;
                q[1] = (m[1] + m[3]) / s;
                q[2] = (m[2] + m[6]) / s;
            } else if (m[4] > m[8]) {
                s = (float) Math.sqrt(1.0F + m[4] - m[0] - m[8]) * 2.0F;
                q[3] = (m[2] - m[6]) / s;
                q[0] = (m[1] + m[3]) / s;
                q[1] = 0.25F * s;
                q[2] = (m[5] + m[7]) / s;
            } else {
                s = (float) Math.sqrt(1.0F + m[8] - m[0] - m[4]) * 2.0F;
                q[3] = (m[3] - m[1]) / s;
                q[0] = (m[2] + m[6]) / s;
                q[1] = (m[5] + m[7]) / s;
                q[2] = 0.25F * s;
            }
        }

        static float produit(float[] a, float[] b) {
            return a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        }

        static void slerp(float[] a, float[] b, float t, float[] m) {
            float dot = produit(a, b);
            float bx = b[0];
            float by = b[1];
            float bz = b[2];
            float bw = b[3];
            if (dot < 0) {
                bx = -bx;
                by = -by;
                bz = -bz;
                bw = -bw;
                dot = -dot;
            }
            float s0;
            float s1;
            // When the quaternions are nearly equal, sin θ is close to zero, so plain linear
            // weights are used instead.
            if (dot > 0.9995F) {
                s0 = 1 - t;
                s1 = t;
            } else {
                float theta = (float) Math.acos(Mth.clamp(dot, -1.0F, 1.0F));
                float sinus = (float) Math.sin(theta);
                s0 = (float) Math.sin((1 - t) * theta) / sinus;
                s1 = (float) Math.sin(t * theta) / sinus;
            }
            QUAT[0] = a[0] * s0 + bx * s1;
            QUAT[1] = a[1] * s0 + by * s1;
            QUAT[2] = a[2] * s0 + bz * s1;
            QUAT[3] = a[3] * s0 + bw * s1;
            // Normalising after interpolation keeps the quaternion unit length, so quatVersMatrice
            // yields a pure rotation.
            float longueur = (float) Math.sqrt(produit(QUAT, QUAT));
            QUAT[0] /= longueur;
            QUAT[1] /= longueur;
            QUAT[2] /= longueur;
            QUAT[3] /= longueur;
            quatVersMatrice(QUAT, m);
        }

        private static void quatVersMatrice(float[] q, float[] m) {
            float x = q[0];
            float y = q[1];
            float z = q[2];
            float w = q[3];
            float x2 = x + x;
            float y2 = y + y;
            float z2 = z + z;
            float xx = x * x2;
            float yy = y * y2;
            float zz = z * z2;
            float xy = x * y2;
            float xz = x * z2;
            float yz = y * z2;
            float wx = w * x2;
            float wy = w * y2;
            float wz = w * z2;
            m[0] = 1 - (yy + zz);
            m[1] = xy - wz;
            m[2] = xz + wy;
            m[3] = xy + wz;
            m[4] = 1 - (xx + zz);
            m[5] = yz - wx;
            m[6] = xz - wy;
            m[7] = yz + wx;
            m[8] = 1 - (xx + yy);
        }

        private static void rodrigues(float x, float y, float z, float angle, float[] m) {
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            float t = 1 - c;
            m[0] = t * x * x + c;
            m[1] = t * x * y - s * z;
            m[2] = t * x * z + s * y;
            m[3] = t * x * y + s * z;
            m[4] = t * y * y + c;
            m[5] = t * y * z - s * x;
            m[6] = t * x * z - s * y;
            m[7] = t * y * z + s * x;
            m[8] = t * z * z + c;
        }

        private static void multiplier(float[] a, float[] b, float[] sortie) {
            // The temporary buffer lets sortie be the same array as a or b, as in tourner and
            // orientation's multiplier(TRAVAIL, m, m).
            float[] temporaire = new float[9];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    temporaire[i * 3 + j] = a[i * 3] * b[j]
                        + a[i * 3 + 1] * b[3 + j]
                        + a[i * 3 + 2] * b[6 + j];
                }
            }
            System.arraycopy(temporaire, 0, sortie, 0, 9);
        }

        /**
         * Gram–Schmidt on columns 0 and 1, then column 2 as their cross product. A degenerate
         * column resets the matrix to identity.
         */
        private static void orthonormaliser(float[] m) {
            float ax = m[0];
            float ay = m[3];
            float az = m[6];
            float longueur = (float) Math.sqrt(ax * ax + ay * ay + az * az);
            if (longueur < 0.00001F) {
                identite(m);
                return;
            }
            ax /= longueur;
            ay /= longueur;
            az /= longueur;
            float bx = m[1];
            float by = m[4];
            float bz = m[7];
            float produit = ax * bx + ay * by + az * bz;
            bx -= ax * produit;
            by -= ay * produit;
            bz -= az * produit;
            longueur = (float) Math.sqrt(bx * bx + by * by + bz * bz);
            if (longueur < 0.00001F) {
                identite(m);
                return;
            }
            bx /= longueur;
            by /= longueur;
            bz /= longueur;
            m[0] = ax;
            m[3] = ay;
            m[6] = az;
            m[1] = bx;
            m[4] = by;
            m[7] = bz;
            m[2] = ay * bz - az * by;
            m[5] = az * bx - ax * bz;
            m[8] = ax * by - ay * bx;
        }
    }
}
