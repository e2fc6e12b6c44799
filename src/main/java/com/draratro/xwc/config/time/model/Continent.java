/*
 * Enumerates continent and ocean region names, plus Etc, as constants.
 */
package com.draratro.xwc.config.time.model;

/**
 * Continent type
 *
 */
public enum Continent {
   Africa,
   America,
   Antarctica,
   Arctic,
   Asia,
   Atlantic,
   Australia,
   Europe,
   Indian,
   Pacific,
   Etc
}
