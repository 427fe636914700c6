// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.animation;

/** Whether a controller goes on playing. */
public enum PlayState {
    CONTINUE,
    STOP
}
