// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/** The set of sounds a block makes; the vanilla sets are told apart by identity here. */
public class SoundType {
    /**
     * EMPTY holds null sound events here, whereas Minecraft's uses its empty sound event in every
     * slot.
     */
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    /**
     * Every set made by plain() plays no sound here, whereas in Minecraft each has its own break,
     * step, place, hit and fall sounds, and not every set is at volume and pitch 1.
     */
    public static final SoundType WOOD = plain();
    public static final SoundType GRAVEL = plain();
    public static final SoundType GRASS = plain();
    public static final SoundType LILY_PAD = plain();
    public static final SoundType STONE = plain();
    public static final SoundType METAL = plain();
    public static final SoundType GLASS = plain();
    public static final SoundType WOOL = plain();
    public static final SoundType SAND = plain();
    public static final SoundType SNOW = plain();
    public static final SoundType HONEY_BLOCK = plain();
    public static final SoundType WET_GRASS = plain();
    public static final SoundType BAMBOO = plain();
    public static final SoundType SWEET_BERRY_BUSH = plain();
    public static final SoundType LANTERN = plain();
    public static final SoundType STEM = plain();
    public static final SoundType NYLIUM = plain();
    public static final SoundType FUNGUS = plain();
    public static final SoundType SHROOMLIGHT = plain();
    public static final SoundType WEEPING_VINES = plain();
    public static final SoundType BASALT = plain();
    public static final SoundType WART_BLOCK = plain();
    public static final SoundType NETHER_BRICKS = plain();
    public static final SoundType NETHER_SPROUTS = plain();
    public static final SoundType BONE_BLOCK = plain();
    public static final SoundType CHAIN = plain();
    public static final SoundType NETHER_GOLD_ORE = plain();
    public static final SoundType AMETHYST = plain();
    public static final SoundType AMETHYST_CLUSTER = plain();
    public static final SoundType TUFF = plain();
    public static final SoundType CALCITE = plain();
    public static final SoundType DRIPSTONE_BLOCK = plain();
    public static final SoundType CAVE_VINES = plain();
    public static final SoundType SPORE_BLOSSOM = plain();
    public static final SoundType AZALEA = plain();
    public static final SoundType MOSS_CARPET = plain();
    public static final SoundType MOSS = plain();
    public static final SoundType ROOTED_DIRT = plain();
    public static final SoundType HANGING_ROOTS = plain();
    public static final SoundType AZALEA_LEAVES = plain();
    public static final SoundType GLOW_LICHEN = plain();
    public static final SoundType DEEPSLATE = plain();
    public static final SoundType DEEPSLATE_BRICKS = plain();
    public static final SoundType DEEPSLATE_TILES = plain();
    public static final SoundType POLISHED_DEEPSLATE = plain();
    public static final SoundType FROGLIGHT = plain();
    public static final SoundType FROGSPAWN = plain();
    public static final SoundType MANGROVE_ROOTS = plain();
    public static final SoundType MUD = plain();
    public static final SoundType MUD_BRICKS = plain();
    public static final SoundType PACKED_MUD = plain();
    public static final SoundType BAMBOO_WOOD = plain();
    public static final SoundType NETHER_WOOD = plain();
    public static final SoundType CHERRY_WOOD = plain();
    public static final SoundType CHERRY_LEAVES = plain();
    public static final SoundType DECORATED_POT = plain();
    public static final SoundType COBWEB = plain();

    public final float volume;
    public final float pitch;
    /**
     * The five sound fields have no getters here, so nothing can read them, whereas Minecraft
     * gives each one a getter such as getBreakSound.
     */
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType plain() { return new SoundType(1.0F, 1.0F, null, null, null, null, null); }
}
