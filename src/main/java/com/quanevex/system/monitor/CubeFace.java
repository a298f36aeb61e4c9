package com.quanevex.system.monitor;

/**
 * The six faces of a cube. Declaration order fixes each ordinal().
 */
public enum CubeFace
{	
	TOP,
	BOTTOM,
	FRONT,
	BACK,
	LEFT,
	RIGHT
}
