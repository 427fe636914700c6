// Stand-in for Mojang DataFixerUpper (host): only the members that the mod uses.
package com.mojang.serialization;

public class JsonOps {
}
