/*
 * A string counts as empty when it is null or has zero length.
 */
package nl.quarevia.makelaardijapp.utils;

public class Utils {


    public static boolean isEmpty(String input) {
        if (input == null || input.length() == 0)
            return true;

        return false;
    }
}
