/*
 * An empty interface declaring no members, usable only as a type marker.
 */
package com.fentetia.hole.faune.plaine;

public interface FauneDouceS3 {
}
