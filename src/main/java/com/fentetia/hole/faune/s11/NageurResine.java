package com.fentetia.hole.faune.s11;

/** Marqueur des habitants de la résine. */
public interface NageurResine {}
