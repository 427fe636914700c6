package com.fentetia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Pure draw routines for the wheel: every method paints one layer of the picture and touches
 * no game state.
 *
 * Everything is colour geometry — quads built from trig per frame.
 */
public final class BlessingWheelRenderer {
    /** Radial width of the gilded outer rim. */
    private static final float RIM_WIDTH = 4.0F;
    /** Radial width of the accent stripe drawn outside the item colour. */
    private static final float ACCENT_WIDTH = 4.0F;
    /** Vanilla item icons are 16 px at scale 1.0. */
    private static final float ICON_SIZE = 16.0F;
    /** Longest arc segment the band may produce, in pixels — long arcs subdivide to this. */
    private static final double MAX_SEGMENT_PX = 10.0;

    // The wheel's own palette: dark body, warm brass lights.
    /** Body colour at the inner edge of the band. */
    private static final int BODY_EDGE = 0xFF1C1724;
    /** Body colour at the centre. */
    private static final int BODY_CORE = 0xFF050307;
    /** Background of the band behind the slices. */
    private static final int EMPTY_BAND = 0xFF2A2533;
    /** The lit outer edge of the gilded rim; also the pointer's centre boss. */
    private static final int RIM_LIGHT = 0xFFF2D06B;
    /** Inner edge of the gilded rim, falling into shadow. */
    private static final int RIM_DARK = 0xFF8C6A1C;
    /** Inner bezel between the slices and the body. */
    private static final int INNER_RIM = 0xFF3D3449;
    /** Division pegs on the gilding. */
    private static final int PEG = 0xFFFFF4C8;

    /** Pointer palette — warm brass like the rim. */
    private static final int POINTER = 0xFFF2C94C;
    private static final int POINTER_SHADE = 0xFFC29A2A;
    private static final int POINTER_OUTLINE = 0xFF2A1E05;
    /** Outline over the highlighted slot. */
    private static final int HIGHLIGHT = 0xFFFFE27A;

    /**
     * Static routines only; never instantiated.
     */
    private BlessingWheelRenderer() {}

    /**
     * Screen geometry for one frame. The centre sits `outer` below `top`, and only the upper
     * arc within `halfAngle` of straight up is drawn.
     */
    public record Geometry(float cx, float cy, float outer, float inner, float top, float halfAngle) {
        /** Arc geometry for the available viewport. */
        public static Geometry fit(int width, int height) {
            // For width 400 and height 300 this gives outer 460, top 51, band 120 and inner 340.
            // The reach is 230 / 340 ≈ 0.68, so halfAngle ≈ 0.74 rad, and the centre sits at y =
            // 511.
            float outer = Math.max(width * 1.15F, 260.0F);
            float top = Math.max(46.0F, height * 0.17F);
            float band = Mth.clamp(height * 0.40F, 70.0F, 190.0F);
            float inner = outer - band;

            // Open the wheel wide enough that its arc reaches past the screen's side edges.
            double reach = Math.min(1.0, (width * 0.5 + 30.0) / inner);
            // When reach clamps to 1, asin gives π/2, and the 0.05 margin keeps the arc's ends
            // just short of horizontal.
            float halfAngle = (float) Math.min(Math.PI / 2 - 0.05, Math.asin(reach));
            return new Geometry(width * 0.5F, top + outer, outer, inner, top, halfAngle);
        }

        public float bandBottom() {
            // The screen y of the band's inner edge at its top, straight above the centre.
            return top + (outer - inner);
        }
    }

    /** The body behind everything — draw once per frame, first. */
    public static void drawBody(GuiGraphics graphics, Geometry geo) {
        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = matrix(graphics);
        // The body runs 0.6 rad past each end of the band, capped at a quarter turn, so its sides
        // stay outside the slices.
        double span = Math.min(Math.PI / 2, geo.halfAngle() + 0.6);

        // Wedges from the inner radius to the centre, shading from the edge colour to the core.
        int steps = 48;
        for (int i = 0; i < steps; i++) {
            double from = -span + 2 * span * i / steps;
            double to = -span + 2 * span * (i + 1) / steps;
            // An inner radius of 0 collapses the two inner vertices onto the centre, so each quad
            // becomes a wedge.
            ringQuad(buffer, matrix, geo.cx(), geo.cy(), from, to, geo.inner(), 0.0,
                    BODY_EDGE, BODY_CORE);
        }
        graphics.flush();
    }

    /** The band's background across the whole visible arc, drawn before the slices. */
    public static void drawEmptyBand(GuiGraphics graphics, Geometry geo) {
        arcBand(buffer(graphics), matrix(graphics), geo.cx(), geo.cy(),
                -geo.halfAngle(), geo.halfAngle(), geo.outer(), geo.inner(),
                EMPTY_BAND, darken(EMPTY_BAND, 0.5F));
        graphics.flush();
    }

    /**
     * Every slice: its colour band, then its outer accent stripe.
     *
     * Only the slots within the visible half-angle are drawn, so the wheel's
     * circumference can be arbitrarily long without the cost growing.
     */
    public static void drawSlices(GuiGraphics graphics, Geometry geo, BlessingWheelModel wheel,
            double position, float blur) {
        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = matrix(graphics);
        double width = wheel.slotWidth();
        double half = geo.halfAngle();
        double outer = geo.outer();
        long first = firstVisibleSlot(geo, wheel, position);
        long last = lastVisibleSlot(geo, wheel, position);

        for (long slot = first; slot <= last; slot++) {
            // Angles are arc length over the outer radius: 0 is straight up and positive is
            // clockwise. `position` is the flattened coordinate under angle 0. Partly visible
            // slots are clipped to the arc ends, and fully clipped ones are skipped.
            double from = Math.max(-half, (slot * width - position) / outer);
            double to = Math.min(half, ((slot + 1) * width - position) / outer);
            if (to <= from) continue;

            int entry = wheel.entryIndexAt(slot);
            // A blur of 0 keeps each item's colour, and a blur of 1 or more paints every slice in
            // the wheel's average colour.
            int base = mix(wheel.baseColor(entry), wheel.averageColor(), blur);
            int accent = mix(wheel.accentColor(entry), wheel.averageColor(), blur);

            // The item colour fills the band up to ACCENT_WIDTH below the outer edge, and the
            // accent fills that outermost strip.
            arcBand(buffer, matrix, geo.cx(), geo.cy(), from, to,
                    outer - ACCENT_WIDTH, geo.inner(), base, darken(base, 0.45F));
            arcBand(buffer, matrix, geo.cx(), geo.cy(), from, to,
                    outer, outer - ACCENT_WIDTH, accent, accent);
        }

        // Faint division lines between slices, fading out as the blur takes over.
        int separatorAlpha = Math.round(160 * (1 - Math.min(1.0F, blur * 1.5F)));
        if (separatorAlpha > 8) {
            // RGB is left at zero, so the lines are translucent black.
            int color = separatorAlpha << 24;
            // The boundary at the start of the first slot lies at or beyond the left end, so it is
            // skipped.
            for (long slot = first + 1; slot <= last; slot++) {
                double angle = (slot * width - position) / outer;
                if (angle > -half && angle < half) {
                    radialLine(buffer, matrix, geo.cx(), geo.cy(), angle,
                            geo.inner(), outer, 0.5F, color);
                }
            }
        }
        graphics.flush();
    }

    /**
     * The rim over the ends of the slices: gilded outer ring, inner bezel and peg dividers.
     * The pegs are left out when `wheel` is null or `blur` reaches 0.5.
     */
    public static void drawRim(GuiGraphics graphics, Geometry geo, BlessingWheelModel wheel,
            double position, float blur) {
        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = matrix(graphics);
        double half = geo.halfAngle();

        // The gilded ring, light at its outer edge and dark at its inner edge.
        arcBand(buffer, matrix, geo.cx(), geo.cy(), -half, half,
                geo.outer() + RIM_WIDTH, geo.outer(), RIM_LIGHT, RIM_DARK);

        // Inner bezel separating the slices from the body.
        arcBand(buffer, matrix, geo.cx(), geo.cy(), -half, half,
                geo.inner() + 1.0, geo.inner() - 1.5, INNER_RIM, INNER_RIM);

        // The pegs mark slot boundaries on the gilding and are left out once the blur would make
        // them flicker past.
        if (wheel != null && blur < 0.5F) {
            double width = wheel.slotWidth();
            long last = lastVisibleSlot(geo, wheel, position) + 1;
            for (long slot = firstVisibleSlot(geo, wheel, position); slot <= last; slot++) {
                double angle = (slot * width - position) / geo.outer();
                if (angle > -half && angle < half) {
                    radialLine(buffer, matrix, geo.cx(), geo.cy(), angle,
                            geo.outer() + 0.5, geo.outer() + RIM_WIDTH - 0.5, 1.0F, PEG);
                }
            }
        }
        graphics.flush();
    }

    /**
     * Marks one slot: an inner wash plus a hairline along both boundaries out to the rim,
     * so the slot is unambiguous.
     */
    public static void drawSlotHighlight(GuiGraphics graphics, Geometry geo, BlessingWheelModel wheel,
            double position, long slot, float pulse) {
        double width = wheel.slotWidth();
        double half = geo.halfAngle();
        double from = Math.max(-half, (slot * width - position) / geo.outer());
        double to = Math.min(half, ((slot + 1) * width - position) / geo.outer());
        // A slot wholly outside the visible arc draws nothing.
        if (to <= from) return;

        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = matrix(graphics);
        // Pulse 0..1 maps to alpha 40..120. The wash is brightest at the outer edge and fades to
        // fully transparent white at the inner edge.
        int glow = (Math.round(40.0F + 80.0F * pulse) << 24) | 0xFFFFFF;
        arcBand(buffer, matrix, geo.cx(), geo.cy(), from, to, geo.outer(), geo.inner(),
                glow, glow & 0xFFFFFF);

        // The outline: both boundaries out to the rim's outer edge, and a short arc along
        // the inner edge.
        radialLine(buffer, matrix, geo.cx(), geo.cy(), from, geo.inner(), geo.outer() + RIM_WIDTH, 1.0F, HIGHLIGHT);
        radialLine(buffer, matrix, geo.cx(), geo.cy(), to, geo.inner(), geo.outer() + RIM_WIDTH, 1.0F, HIGHLIGHT);
        arcBand(buffer, matrix, geo.cx(), geo.cy(), from, to, geo.inner() + 1.0, geo.inner() - 1.0,
                HIGHLIGHT, HIGHLIGHT);
        graphics.flush();
    }

    /**
     * Item icons near the outer edge of each visible slice, at the slice's angular centre.
     * Icons drop out once slices get too narrow to hold them.
     */
    public static void drawIcons(GuiGraphics graphics, Geometry geo, BlessingWheelModel wheel,
            double position) {
        double width = wheel.slotWidth();
        // A width of 18 gives scale 1.0, and a width of 10 gives 0.5. Below a width of 8.4 the
        // scale drops under 0.4 and no icons are drawn.
        float scale = (float) Math.min(1.0, (width - 2.0) / ICON_SIZE);
        if (scale < 0.4F) return;

        // Centre the (scaled) icon cell on the slice, 2 px inside the accent stripe.
        double radius = geo.outer() - RIM_WIDTH - 2 - (ICON_SIZE * 0.5) * scale;
        PoseStack pose = graphics.pose();
        long last = lastVisibleSlot(geo, wheel, position);
        for (long slot = firstVisibleSlot(geo, wheel, position); slot <= last; slot++) {
            double angle = ((slot + 0.5) * width - position) / geo.outer();
            // Tested at the slice's centre, so a slice whose centre has left the arc loses its
            // icon even though part of it is still shown.
            if (Math.abs(angle) > geo.halfAngle()) continue;

            ItemStack icon = wheel.icon(wheel.entryIndexAt(slot));
            // Empty stacks have nothing to draw.
            if (icon.isEmpty()) continue;

            float x = (float) (geo.cx() + radius * Math.sin(angle));
            float y = (float) (geo.cy() - radius * Math.cos(angle));
            pose.pushPose();
            pose.translate(x - ICON_SIZE * 0.5F * scale, y - ICON_SIZE * 0.5F * scale, 0.0F);
            pose.scale(scale, scale, 1.0F);
            // Icons stay upright; only the names follow the radius.
            graphics.renderItem(icon, 0, 0);
            pose.popPose();
        }
    }

    /** One-line names along each visible slice, below the icons; skipped when `alpha` is nearly zero. */
    public static void drawNames(GuiGraphics graphics, Font font, Geometry geo, BlessingWheelModel wheel,
            double position, float alpha) {
        if (alpha < 0.05F) return;

        double width = wheel.slotWidth();
        // Mirror drawIcons' scaling so the name starts just inside the icon.
        float iconScale = (float) Math.min(1.0, (width - 2.0) / ICON_SIZE);
        // With width 18 the icon scale is 1, so names start 25 px inside the outer edge. A width
        // below 2 gives a negative scale, which the max turns into no offset.
        double start = geo.outer() - RIM_WIDTH - 5.0 - ICON_SIZE * Math.max(0.0F, iconScale);
        double end = geo.inner() + 4;
        // The scale is the slice's arc length at `start`, over 20, clamped. With width 18, outer
        // 460 and start 435: 18 × 435 / 460 ≈ 17, / 20 ≈ 0.85.
        float scale = Mth.clamp((float) (width * start / geo.outer()) / 20.0F, 0.5F, 0.85F);
        // The radial room, measured in unscaled font pixels. With start 435, inner 340 and scale
        // 0.85: (435 − 344) / 0.85 ≈ 107.
        int maxWidth = (int) ((start - end) / scale);
        if (maxWidth < 12) return;

        int color = (Math.round(alpha * 255.0F) << 24) | 0xFFFFFF;
        PoseStack pose = graphics.pose();
        long last = lastVisibleSlot(geo, wheel, position);
        for (long slot = firstVisibleSlot(geo, wheel, position); slot <= last; slot++) {
            double angle = ((slot + 0.5) * width - position) / geo.outer();
            if (Math.abs(angle) > geo.halfAngle()) continue;

            String name = ellipsize(font, wheel.shortName(wheel.entryIndexAt(slot)), maxWidth);
            pose.pushPose();
            pose.translate((float) (geo.cx() + start * Math.sin(angle)),
                    (float) (geo.cy() - start * Math.cos(angle)), 0.0F);
            // A quarter turn past the slice angle makes +x point toward the centre, so text reads
            // inward from `start`. At angle 0 it runs straight down.
            pose.mulPose(Axis.ZP.rotation((float) (angle + Math.PI / 2)));
            pose.scale(scale, scale, 1.0F);
            // y = -4 lifts the line by about half its height so it straddles the radius.
            graphics.drawString(font, name, 0, -4, color, true);
            pose.popPose();
        }
    }

    /**
     * Paints the pointer above the band, rotated by `deflectionDegrees` about its pivot:
     * an outline, the brass body with a shaded half, and a small centre boss.
     */
    public static void drawPointer(GuiGraphics graphics, Geometry geo, float deflectionDegrees) {
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The pivot sits 16 px above the band's top. Depth 300 puts the pointer in front of
        // earlier layers drawn at lower depth.
        pose.translate(geo.cx(), geo.top() - 16.0F, 300.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(deflectionDegrees));

        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = pose.last().pose();
        // Outline first, so the fill paints over its interior and leaves an even border.
        triangle(buffer, matrix, -10.5F, -2.0F, 0.0F, 24.5F, 10.5F, -2.0F, POINTER_OUTLINE);
        // Body, the shaded half, and the centre boss.
        triangle(buffer, matrix, -8.5F, 0.0F, 0.0F, 21.0F, 8.5F, 0.0F, POINTER);
        // Covers the left half, from x = -8.5 to the centre line.
        triangle(buffer, matrix, -8.5F, 0.0F, 0.0F, 21.0F, 0.0F, 0.0F, POINTER_SHADE);
        // A 3.5 px dark square under a 2 px brass one leaves a 1.5 px border around the boss.
        square(buffer, matrix, 0.0F, 0.0F, 3.5F, POINTER_OUTLINE);
        square(buffer, matrix, 0.0F, 0.0F, 2.0F, RIM_LIGHT);

        pose.popPose();
        graphics.flush();
    }

    /**
     * A miniature of the whole wheel: a full disc filled per degree with the model's mini
     * colours, a brass lip, a pointer at the top, and the rare items' icons at their slots.
     */
    public static void drawMiniWheel(GuiGraphics graphics, float cx, float cy, float radius,
            BlessingWheelModel wheel, double position) {
        VertexConsumer buffer = buffer(graphics);
        Matrix4f matrix = matrix(graphics);
        int[] colors = wheel.miniColors();
        // Turn with `position`, in the same direction as the large wheel.
        double rotation = (position / wheel.circumference()) * Math.PI * 2.0;
        double step = Math.PI * 2.0 / colors.length;
        for (int i = 0; i < colors.length; i++) {
            double from = i * step - rotation;
            ringQuad(buffer, matrix, cx, cy, from, from + step, radius, 0.0, colors[i],
                    darken(colors[i], 0.35F));
        }
        // A thin brass lip to set it off from the panel, plus a pointer at the top.
        arcBand(buffer, matrix, cx, cy, 0.0, Math.PI * 2.0, radius + 2.0, radius, RIM_LIGHT, RIM_DARK);
        // The tip reaches 2 px into the disc.
        triangle(buffer, matrix, cx - 4, cy - radius - 7, cx, cy - radius + 2, cx + 4, cy - radius - 7, POINTER);
        graphics.flush();

        // The rare items stand on the disc at their real slots, rotated like the colours.
        PoseStack pose = graphics.pose();
        double size = wheel.size();
        for (int slot : wheel.rareSlots()) {
            // The same slot-centre angle and rotation as the colour wedges, so each icon sits over
            // its own colour.
            double angle = (slot + 0.5) / size * Math.PI * 2.0 - rotation;
            double rr = radius - 6.0;
            float x = (float) (cx + rr * Math.sin(angle));
            float y = (float) (cy - rr * Math.cos(angle));
            pose.pushPose();
            // At half scale a 16 px icon is 8 px, so -4 centres it on the point.
            pose.translate(x - 4, y - 4, 0.0F);
            pose.scale(0.5F, 0.5F, 1.0F);
            graphics.renderItem(wheel.icon(wheel.entryIndexAt(slot)), 0, 0);
            pose.popPose();
        }
    }

    // ------------------------------------------------------------------
    // Colour and layout helpers.
    // ------------------------------------------------------------------

    /** Linear blend from `from` to `to`, `t` clamped to [0, 1]. Also used by the model. */
    public static int mix(int from, int to, float t) {
        // A t of 0 or less returns `from` unchanged. Each channel, alpha included, interpolates on
        // its own.
        if (t <= 0.0F) return from;
        float k = Math.min(1.0F, t);
        int a = Math.round(Mth.lerp(k, from >>> 24 & 0xFF, to >>> 24 & 0xFF));
        int r = Math.round(Mth.lerp(k, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(k, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(k, from & 0xFF, to & 0xFF));
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Scales RGB toward black, keeping alpha. */
    public static int darken(int color, float amount) {
        // darken(0xFF2A2533, 0.5) gives 0xFF15131A, with each channel halved and rounded.
        float keep = 1.0F - amount;
        int r = Math.round((color >> 16 & 0xFF) * keep);
        int g = Math.round((color >> 8 & 0xFF) * keep);
        int b = Math.round((color & 0xFF) * keep);
        return color & 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static long firstVisibleSlot(Geometry geo, BlessingWheelModel wheel, double position) {
        // The visible arc spans halfAngle × outer pixels of `position` either side. With 0.74 ×
        // 460 ≈ 341 px, width 18 and position 1000, slots 36 to 74 are visible.
        return (long) Math.floor((position - geo.halfAngle() * geo.outer()) / wheel.slotWidth());
    }

    private static long lastVisibleSlot(Geometry geo, BlessingWheelModel wheel, double position) {
        return (long) Math.floor((position + geo.halfAngle() * geo.outer()) / wheel.slotWidth());
    }

    private static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        // The max keeps the width from going negative when maxWidth is narrower than "...". The
        // result may then be just "...", wider than maxWidth.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    // ------------------------------------------------------------------
    // Vertex plumbing: the whole wheel is coloured quads through the gui render type.
    // ------------------------------------------------------------------

    private static VertexConsumer buffer(GuiGraphics graphics) {
        // The gui render type takes quads, so every helper below emits exactly four vertices per
        // shape.
        return graphics.bufferSource().getBuffer(RenderType.gui());
    }

    private static Matrix4f matrix(GuiGraphics graphics) {
        return graphics.pose().last().pose();
    }

    /**
     * An annular sector from angle `from` to `to` (0 = straight up, clockwise), split so no
     * segment is much longer than `MAX_SEGMENT_PX`. Gradient colours interpolate across these quads.
     */
    private static void arcBand(VertexConsumer buffer, Matrix4f matrix, float cx, float cy,
            double from, double to, double outer, double inner, int outerColor, int innerColor) {
        // Enough steps that no segment spans more than 10 px along the outer edge or more than
        // 1/12 rad. A full lip at outer radius 32 needs ceil(2π × 32 / 10) = 21 by length and
        // ceil(2π × 12) = 76 by angle, so 76.
        int steps = Math.max(1, (int) Math.max(
                Math.ceil((to - from) * outer / MAX_SEGMENT_PX),
                Math.ceil((to - from) * 12)));
        for (int i = 0; i < steps; i++) {
            double a0 = from + (to - from) * i / steps;
            double a1 = from + (to - from) * (i + 1) / steps;
            ringQuad(buffer, matrix, cx, cy, a0, a1, outer, inner, outerColor, innerColor);
        }
    }

    private static void ringQuad(VertexConsumer buffer, Matrix4f matrix, float cx, float cy,
            double from, double to, double outer, double inner, int outerColor, int innerColor) {
        double sinFrom = Math.sin(from);
        double cosFrom = Math.cos(from);
        double sinTo = Math.sin(to);
        double cosTo = Math.cos(to);
        // Order is outer-from, inner-from, inner-to, outer-to, so the colours form a radial
        // gradient.
        buffer.addVertex(matrix, (float) (cx + outer * sinFrom), (float) (cy - outer * cosFrom), 0.0F).setColor(outerColor);
        buffer.addVertex(matrix, (float) (cx + inner * sinFrom), (float) (cy - inner * cosFrom), 0.0F).setColor(innerColor);
        buffer.addVertex(matrix, (float) (cx + inner * sinTo), (float) (cy - inner * cosTo), 0.0F).setColor(innerColor);
        buffer.addVertex(matrix, (float) (cx + outer * sinTo), (float) (cy - outer * cosTo), 0.0F).setColor(outerColor);
    }

    /** A radial stroke of half-width `halfWidth` px between two radii. */
    private static void radialLine(VertexConsumer buffer, Matrix4f matrix, float cx, float cy,
            double angle, double inner, double outer, float halfWidth, int color) {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // (cos, sin) is the tangent to the circle at this angle, so the stroke is 2 × halfWidth
        // wide across the radius.
        float px = (float) (cos * halfWidth);
        float py = (float) (sin * halfWidth);
        float ox = (float) (cx + outer * sin), oy = (float) (cy - outer * cos);
        float ix = (float) (cx + inner * sin), iy = (float) (cy - inner * cos);
        buffer.addVertex(matrix, ox - px, oy - py, 0.0F).setColor(color);
        buffer.addVertex(matrix, ix - px, iy - py, 0.0F).setColor(color);
        buffer.addVertex(matrix, ix + px, iy + py, 0.0F).setColor(color);
        buffer.addVertex(matrix, ox + px, oy + py, 0.0F).setColor(color);
    }

    private static void triangle(VertexConsumer buffer, Matrix4f matrix,
            float x0, float y0, float x1, float y1, float x2, float y2, int color) {
        buffer.addVertex(matrix, x0, y0, 0.0F).setColor(color);
        buffer.addVertex(matrix, x1, y1, 0.0F).setColor(color);
        buffer.addVertex(matrix, x2, y2, 0.0F).setColor(color);
        // The third vertex is repeated to fill the quad's fourth.
        buffer.addVertex(matrix, x2, y2, 0.0F).setColor(color);
    }

    private static void square(VertexConsumer buffer, Matrix4f matrix, float cx, float cy, float half, int color) {
        // Centred on (cx, cy), with sides of 2 × half.
        buffer.addVertex(matrix, cx - half, cy - half, 0.0F).setColor(color);
        buffer.addVertex(matrix, cx - half, cy + half, 0.0F).setColor(color);
        buffer.addVertex(matrix, cx + half, cy + half, 0.0F).setColor(color);
        buffer.addVertex(matrix, cx + half, cy - half, 0.0F).setColor(color);
    }
}
