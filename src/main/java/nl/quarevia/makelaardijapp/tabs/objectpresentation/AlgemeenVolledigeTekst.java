/*
 * Shows the full offer text, passed by the caller as the "aanbiedingstekst" string extra, in a
 * single text view.
 */
package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import nl.quarevia.makelaardijapp.R;

public class AlgemeenVolledigeTekst extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_objectpresentation_algemeen_volledigetekst);

        //Verkrijg juiste views en data
        TextView aanbiedingstekst = (TextView) findViewById(R.id.aanbiedingstekstvolledig);
        // A missing extra gives null here, and setText then shows an empty view.
        String text = getIntent().getStringExtra("aanbiedingstekst");

        //Stel juiste data tekst in
        aanbiedingstekst.setText(text);
    }

}
