package me.akb.camcorder;

import me.akb.simplecamcorder.Camcorder;

/**
 * The recorder that Home opens on API level 9 and later: the same recorder as Camcorder.
 */
public class VideoCamera extends Camcorder {
}
