/*
 * Stand-in for the graphics library that the viewer loads by name on SDK 23+
 * ("hancomgraphics-tf", built from this file as libhancomgraphics-tf.so).
 * The real one can't be had; this library holds nothing and exists only so that
 * System.loadLibrary("hancomgraphics-tf") succeeds.
 */

/* ISO C forbids an empty translation unit, so declare one unused, internal type. */
typedef int hancomgraphics_empty;
