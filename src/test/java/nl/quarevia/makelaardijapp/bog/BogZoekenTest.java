/*
 * Runs the Zoeken tab against the BOG build's resources. It checks the BOG identifier and colour,
 * and that BOG-only spinners replace the residential ones (kind, rooms, open house, living area).
 * A search then chosen by labels must return one listing. The search must also store the keys
 * behind the chosen labels, not the labels themselves.
 */
package nl.quarevia.makelaardijapp.bog;

import static nl.quarevia.makelaardijapp.ZoekenTest.choose;
import static nl.quarevia.makelaardijapp.ZoekenTest.search;
import static nl.quarevia.makelaardijapp.ZoekenTest.spinner;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import nl.quarevia.makelaardijapp.MaskConstants.KeyValue;
import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.RobolectricHost;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.junit.Test;

/** Runs on the BOG agency's app: the build's BOG resources. */
public class BogZoekenTest extends RobolectricHost {

    @Test
    public void theBogAgencySearchesByItsOwnKinds() {
        Activity zoeken = openTab("Zoeken");
        // Confirms that the BOG build's resources are in use before anything else is checked.
        assertEquals("nl.quarevia.nl.sampleagency.bog", zoeken.getString(R.string.identifier));
        assertEquals(0xFF6A4C93, ((GradientDrawable) zoeken.findViewById(R.id.zoekenButton).getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, zoeken.findViewById(R.id.bog_soort_container).getVisibility());
        assertEquals(View.VISIBLE, zoeken.findViewById(R.id.bogwoonoppervlakte_spinner_container).getVisibility());
        // These residential fields must be hidden in this build.
        for (int id : new int[]{R.id.ogsoort_container, R.id.aantalkamers_spinner_container, R.id.openhuis_spinner_container,
                R.id.woonoppervlakte_spinner_container}) {
            assertEquals(View.GONE, zoeken.findViewById(id).getVisibility());
        }
        // The bouwvorm items are KeyValue pairs; position 2 is the label "Bestaande bouw".
        assertEquals("Bestaande bouw", ((KeyValue) spinner(zoeken, R.id.bouwvorm_spinner).getItemAtPosition(2)).getValue());

        choose(zoeken, R.id.koophuur_spinner, "Huur");
        choose(zoeken, R.id.bogsoort_spinner, "Kantoorruimte");
        choose(zoeken, R.id.bogwoonoppervlakte_spinner, "200+ m\u00B2");
        choose(zoeken, R.id.bouwvorm_spinner, "Bestaande bouw");
        assertEquals("Vaartsche Rijn 50", search(zoeken));
        // The stored values are the keys: "Kantoorruimte" is stored as "2", "200+ m²" as "200" and
        // "Bestaande bouw" as "2".
        assertEquals("2", MakelaardijUtils.getPreference(zoeken, "ogsoort"));
        assertEquals("200", MakelaardijUtils.getPreference(zoeken, "woonoppervlakte"));
        assertEquals("2", MakelaardijUtils.getPreference(zoeken, "bouwvorm"));
    }
}
