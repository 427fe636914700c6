// Stand-in for GeckoLib 4 for 1.21.1 (host): only the members that the mod uses.
package software.bernie.geckolib.animatable;

/** An animated entity. */
public interface GeoEntity extends GeoAnimatable {
    /** Starts a triggerable animation registered on the named controller. */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
