package com.tf.base;

/**
 * Marks a class that holds state which a configuration change or a low-memory kill can lose.
 */
public interface Fragile {
}
