/*
 * Builds and draws a unit-radius dodecahedral die mesh for rendering. A static initializer
 * derives, from the vertex and face tables, each face's centre, outward normal, outward-wound
 * vertex order and tangent frame, and every drawing method reads these shared arrays. dessiner
 * emits the shaded, textured body; dessinerTousLesNombres stamps each face's value as small square
 * cells. The orientation methods rotate a PoseStack so that a chosen face or value points up
 * before the mesh is drawn.
 */
package com.fentetia.astrede;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public final class MailleDe {
    // Dodécaèdre régulier de rayon unité : 20 sommets, 12 faces pentagonales.
    private static final float GA = 0.57735F;
    private static final float GB = 0.35682F;
    private static final float GH = 0.93417F;
    /**
     * Flat xyz triples, one per vertex, so vertex s sits at s*3, s*3+1 and s*3+2.
     */
    private static final float[] SOMMETS = {
            -GA,-GA,-GA, -GA,-GA,GA, -GA,GA,-GA, -GA,GA,GA,
             GA,-GA,-GA,  GA,-GA,GA,  GA,GA,-GA,  GA,GA,GA,
             0,-GB,-GH, 0,-GB,GH, 0,GB,-GH, 0,GB,GH,
             -GB,-GH,0, -GB,GH,0, GB,-GH,0, GB,GH,0,
             -GH,0,-GB, GH,0,-GB, -GH,0,GB, GH,0,GB
    };
    /**
     * Five vertex indices per face for twelve faces; their winding is not assumed consistent, and
     * the static block rewrites it into ORDRE.
     */
    private static final int[] FACES = {0,8,4,14,12,  0,16,2,10,8,  0,12,1,18,16,
            1,12,14,5,9,  1,9,11,3,18,  2,13,15,6,10,  2,16,18,3,13,  3,11,7,15,13,
            4,8,10,6,17,  4,17,19,5,14,  5,19,7,11,9,  6,15,7,19,17};
    /**
     * VALEUR[face] is the number printed on that face; FACE_DE is its inverse, filled in the
     * static block, and its slot 0 stays unused.
     */
    private static final int[] VALEUR = {1,2,3,4,5,9,6,12,8,7,11,10};
    private static final int[] FACE_DE = new int[13];
    private static final int[] ORDRE = new int[60];
    /**
     * Each of these arrays holds one xyz triple per face at face*3; the tangent, side and normal
     * vectors form the per-face frame used for UVs and digit layout.
     */
    private static final float[] NORMALES = new float[36];
    private static final float[] CENTRES = new float[36];
    private static final float[] TANGENTES = new float[36];
    private static final float[] COTES = new float[36];
    /**
     * Indexed by digit; each int is one row of five bits, read with bit 4 as the leftmost column
     * (see glyphe).
     */
    private static final int[][] GLYPHES = {{14,17,17,17,17,17,14},{4,12,4,4,4,4,14},{30,1,1,14,16,16,31},
            {30,1,1,14,1,1,30},{17,17,17,31,1,1,1},{31,16,16,31,1,1,31},{14,16,16,30,17,17,14},
            {31,1,2,4,8,8,8},{14,17,17,14,17,17,14},{14,17,17,15,1,1,14}};

    static {
        for (int face = 0; face < 12; face++) {
            FACE_DE[VALEUR[face]] = face;
            float cx = 0, cy = 0, cz = 0;
            // The centre is the mean of the five vertices, and because the solid is centred on the
            // origin, normalising that centre gives the outward normal.
            for (int k=0;k<5;k++) {int s=FACES[face*5+k];cx+=SOMMETS[s*3];cy+=SOMMETS[s*3+1];cz+=SOMMETS[s*3+2];}
            cx/=5; cy/=5; cz/=5;
            float l=(float)Math.sqrt(cx*cx+cy*cy+cz*cz), nx=cx/l, ny=cy/l, nz=cz/l;
            int s0=FACES[face*5], s1=FACES[face*5+1], s2=FACES[face*5+2];
            float ux=SOMMETS[s1*3]-SOMMETS[s0*3], uy=SOMMETS[s1*3+1]-SOMMETS[s0*3+1], uz=SOMMETS[s1*3+2]-SOMMETS[s0*3+2];
            float vx=SOMMETS[s2*3]-SOMMETS[s0*3], vy=SOMMETS[s2*3+1]-SOMMETS[s0*3+1], vz=SOMMETS[s2*3+2]-SOMMETS[s0*3+2];
            // The sign of ((v1-v0)×(v2-v0))·n shows whether the first three vertices turn
            // clockwise seen from outside; if so the next line reverses the order, so every face
            // in ORDRE winds counterclockwise about its outward normal.
            boolean inverse=(uy*vz-uz*vy)*nx+(uz*vx-ux*vz)*ny+(ux*vy-uy*vx)*nz<0;
            for (int k=0;k<5;k++) ORDRE[face*5+k]=FACES[face*5+(inverse?4-k:k)];
            NORMALES[face*3]=nx; NORMALES[face*3+1]=ny; NORMALES[face*3+2]=nz;
            CENTRES[face*3]=cx; CENTRES[face*3+1]=cy; CENTRES[face*3+2]=cz;
            // The tangent points from the centre toward the first ordered vertex, and COTES = n ×
            // t completes a right-handed frame.
            int bord = ORDRE[face*5];
            float tx=SOMMETS[bord*3]-cx, ty=SOMMETS[bord*3+1]-cy, tz=SOMMETS[bord*3+2]-cz;
            l=(float)Math.sqrt(tx*tx+ty*ty+tz*tz); tx/=l; ty/=l; tz/=l;
            TANGENTES[face*3]=tx; TANGENTES[face*3+1]=ty; TANGENTES[face*3+2]=tz;
            COTES[face*3]=ny*tz-nz*ty; COTES[face*3+1]=nz*tx-nx*tz; COTES[face*3+2]=nx*ty-ny*tx;
        }
    }
    private MailleDe() {}

    /**
     * Out-of-range values are clamped, so 0 maps to the face of 1 and 15 to the face of 12.
     */
    public static void orienterValeurVersLeHaut(PoseStack pose, int valeur) {
        orienterFaceVersLeHaut(pose, FACE_DE[Mth.clamp(valeur,1,12)]);
    }

    public static void orienterFaceVersLeHaut(PoseStack pose, int face) {
        float nx=NORMALES[face*3], ny=NORMALES[face*3+1], nz=NORMALES[face*3+2];
        // The axis (-nz,0,nx) is n × (0,1,0), and rotating by acos(ny) about it carries the normal
        // onto +Y; its length is the sine of that angle, so a near-zero length means the normal is
        // already vertical: an up normal needs no rotation and a down normal is flipped 180° about
        // X.
        float rx=-nz, rz=nx, l=(float)Math.sqrt(rx*rx+rz*rz);
        if(l<0.0001F){ if(ny<0) pose.mulPose(Axis.XP.rotationDegrees(180)); return; }
        float angle=(float)Math.acos(Mth.clamp(ny,-1,1));
        pose.mulPose(new Quaternionf().rotationAxis(angle, rx/l,0,rz/l));
    }

    public static void dessiner(VertexConsumer builder, PoseStack.Pose pose,
            TextureAtlasSprite sprite, int light) {
        for (int face=0;face<12;face++) {
            float nx=NORMALES[face*3], ny=NORMALES[face*3+1], nz=NORMALES[face*3+2];
            // lune is the normal's dot product with a fixed light direction, clamped to 0..1;
            // shade spans 0.58 to 1 of 255, so lune 0 gives 147 and lune 1 gives 255, packed as
            // opaque grey ARGB.
            float lune = Mth.clamp(nx*-0.25F + ny*0.75F + nz*0.45F,0,1);
            int shade = Mth.clamp((int)((0.58F+0.42F*lune)*255),0,255), c = 0xFF000000|shade<<16|shade<<8|shade;
            int a=ORDRE[face*5],b=ORDRE[face*5+1],cc=ORDRE[face*5+2],d=ORDRE[face*5+3],e=ORDRE[face*5+4];
            // The pentagon a..e is sent as quad abcd plus quad a,d,e,e, whose repeated last vertex
            // collapses it to the triangle ade.
            quad(builder,pose,sprite,face,a,b,cc,d,nx,ny,nz,c,light);
            quad(builder,pose,sprite,face,a,d,e,e,nx,ny,nz,c,light);
        }
    }
    public static void dessinerTousLesNombres(VertexConsumer builder, PoseStack.Pose pose,
            TextureAtlasSprite spriteOs, int couleurTexte, int light) {
        for (int face=0; face<12; face++) {
            dessinerValeur(builder, pose, spriteOs, face, VALEUR[face], couleurTexte, light);
        }
    }

    private static void dessinerValeur(VertexConsumer builder, PoseStack.Pose pose,
            TextureAtlasSprite spriteOs, int face, int valeur, int couleur, int light) {
        float nx=NORMALES[face*3], ny=NORMALES[face*3+1], nz=NORMALES[face*3+2];
        float tx=TANGENTES[face*3], ty=TANGENTES[face*3+1], tz=TANGENTES[face*3+2];
        float bx=COTES[face*3], by=COTES[face*3+1], bz=COTES[face*3+2];
        // s is the size of one glyph cell; the anchor is pushed 0.025 along the normal so the
        // cells sit just in front of the face rather than in its plane.
        float s = 0.045F;
        float x = CENTRES[face*3] + nx*0.025F;
        float y = CENTRES[face*3+1] + ny*0.025F;
        float z = CENTRES[face*3+2] + nz*0.025F;
        // For two-digit values the tens glyph is moved 2.8s back along the tangent and the units
        // glyph 2.8s forward, which is 0.126 each side with s = 0.045.
        if (valeur >= 10) {
            glyphe(builder, pose, spriteOs, valeur/10, x-tx*s*2.8F, y-ty*s*2.8F, z-tz*s*2.8F,
                    tx,ty,tz,bx,by,bz,nx,ny,nz,s,couleur,light);
            glyphe(builder, pose, spriteOs, valeur%10, x+tx*s*2.8F, y+ty*s*2.8F, z+tz*s*2.8F,
                    tx,ty,tz,bx,by,bz,nx,ny,nz,s,couleur,light);
        } else {
            glyphe(builder, pose, spriteOs, valeur, x,y,z, tx,ty,tz,bx,by,bz,nx,ny,nz,s,couleur,light);
        }
    }

    private static void glyphe(VertexConsumer builder, PoseStack.Pose pose, TextureAtlasSprite os,
            int chiffre, float cx, float cy, float cz, float tx, float ty, float tz,
            float bx, float by, float bz, float nx, float ny, float nz, float s,
            int couleur, int light) {
        // Digits outside 0..9 are clamped to the nearest row set.
        int[] lignes = GLYPHES[Mth.clamp(chiffre,0,9)];
        for (int y=0; y<lignes.length; y++) {
            int ligne=lignes[y];
            for (int x=0; x<5; x++) {
                // Column x tests bit 4-x, so a row of 0b10001 emits cells at x = 0 and x = 4 only.
                if ((ligne & (1 << (4-x))) == 0) continue;
                // The cell corner lies (x-2)s along the tangent and (3-y)s along the side axis, so
                // columns span -2s to 3s, and row 0 is furthest along the side axis with later
                // rows stepping back to -3s; the next three lines add the other corners of a
                // square of side s.
                float x0=cx+tx*((x-2F)*s)+bx*((3F-y)*s), y0=cy+ty*((x-2F)*s)+by*((3F-y)*s), z0=cz+tz*((x-2F)*s)+bz*((3F-y)*s);
                float x1=x0+tx*s, y1=y0+ty*s, z1=z0+tz*s;
                float x2=x1+bx*s, y2=y1+by*s, z2=z1+bz*s;
                float x3=x0+bx*s, y3=y0+by*s, z3=z0+bz*s;
                sommetPlat(builder,pose,os,x0,y0,z0,nx,ny,nz,couleur,light);
                sommetPlat(builder,pose,os,x1,y1,z1,nx,ny,nz,couleur,light);
                sommetPlat(builder,pose,os,x2,y2,z2,nx,ny,nz,couleur,light);
                sommetPlat(builder,pose,os,x3,y3,z3,nx,ny,nz,couleur,light);
            }
        }
    }
    private static void quad(VertexConsumer builder, PoseStack.Pose pose, TextureAtlasSprite sprite,
            int face,int a,int b,int c,int d,
            float nx,float ny,float nz,int color,int light){
        poser(builder,pose,sprite,face,a,nx,ny,nz,color,light);
        poser(builder,pose,sprite,face,b,nx,ny,nz,color,light);
        poser(builder,pose,sprite,face,c,nx,ny,nz,color,light);
        poser(builder,pose,sprite,face,d,nx,ny,nz,color,light);
    }
    /**
     * UVs project the vertex's offset from the face centre onto the tangent and side axes, scaled
     * by 1.15 about 0.5 and clamped to 0.08..0.92 so sprite edges are not sampled; all four
     * vertices share the face normal, which gives flat shading.
     */
    private static void poser(VertexConsumer builder, PoseStack.Pose pose, TextureAtlasSprite sprite,
            int face,int index,
            float nx,float ny,float nz,int color,int light){
        float x=SOMMETS[index*3],y=SOMMETS[index*3+1],z=SOMMETS[index*3+2];
        float cx=CENTRES[face*3],cy=CENTRES[face*3+1],cz=CENTRES[face*3+2];
        float ax=TANGENTES[face*3],ay=TANGENTES[face*3+1],az=TANGENTES[face*3+2];
        float bx=COTES[face*3],by=COTES[face*3+1],bz=COTES[face*3+2];
        float u=Mth.clamp(0.5F+((x-cx)*ax+(y-cy)*ay+(z-cz)*az)*1.15F,0.08F,0.92F);
        float v=Mth.clamp(0.5F+((x-cx)*bx+(y-cy)*by+(z-cz)*bz)*1.15F,0.08F,0.92F);
        builder.addVertex(pose,x,y,z).setColor(color)
                .setUv(sprite.getU(u),sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose,nx,ny,nz);
    }

    /**
     * Every corner samples the sprite centre, so each cell shows one texel colour tinted by
     * couleur.
     */
    private static void sommetPlat(VertexConsumer builder,PoseStack.Pose pose,TextureAtlasSprite os,
            float x,float y,float z,float nx,float ny,float nz,int couleur,int light) {
        builder.addVertex(pose,x,y,z).setColor(couleur)
                .setUv(os.getU(.5F),os.getV(.5F))
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose,nx,ny,nz);
    }
}
