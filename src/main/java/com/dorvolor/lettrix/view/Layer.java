package com.dorvolor.lettrix.view;

/**
 * The layer an entity of a motion view lies on (see widget.entity.MotionEntity). Nothing reads
 * anything from it yet, so it holds nothing.
 */
public class Layer {
}
