/*
 * Exposes two permission name strings as compile-time constants, grouped under a nested class.
 */
package nl.quarevia.nl.alfredbakker;

public final class Manifest {
    /**
     * The nested class holds nothing but these two constants.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "nl.quarevia.nl.sampleagency.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "nl.quarevia.nl.sampleagency.permission.MAPS_RECEIVE";
    }
}
