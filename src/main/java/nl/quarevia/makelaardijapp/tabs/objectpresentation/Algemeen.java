package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In deze class wordt de tab algemeen gevuld.
 * De methode fillView() zorgt voor het plotten van de data. Deze wordt opgedeeld in de volgende actie:
 * 1. Prijs
 * 2. Adres
 * 3. Korte tekst
 * 4. Foto
 *
 * De volledige aanbiedingstekst wordt als extra meegegeven aan de aanbiedingstekst pagina.
 */
public class Algemeen extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tab_objectpresentation_algemeen);

        try {
            // A JSON error is only logged, so the tab stays open with whatever views were filled
            // before the failure.
            fillView();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Vulde views met juiste data
     * @throws JSONException
     */
    private void fillView() throws JSONException {
        JSONObject jItem = getJItem();

		/* Init section */
        int stringLimit = 3000; //Set limit in characters
        TextView adres = (TextView) findViewById(R.id.adres);
        TextView prijs = (TextView) findViewById(R.id.prijs);
        TextView aanbiedingstekst = (TextView) findViewById(R.id.aanbiedingstekst);
        ImageView hoofdfoto = (ImageView) findViewById(R.id.hoofdfoto);

		/* Adres */
        adres.setText(jItem.get("straat") + "\n" + jItem.get("plaats"));
        adres.setTextColor(MakelaardijUtils.getColor(this));

		/* Prijs */
        prijs.setText(jItem.getString("prijs"));

		/* Aanbiedingstekst */
        String aText = trimString(jItem.getString("aanbiedingstekst")," ... (open om meer te lezen)", stringLimit);
        // The height cap works alongside the 3000-character trim, because long text can still wrap
        // past the space the layout allows.
        aanbiedingstekst.setMaxHeight(1800); //Make sure only part of 'aanbiedingstekst' is displayed
        aanbiedingstekst.setText(aText);

		/* Hoofdfoto */
        if (jItem.has("hoofdfoto_ipad")) {
            UrlImageViewHelper.setUrlDrawable(hoofdfoto, jItem.getString("hoofdfoto_ipad"), R.drawable.empty);
        }
    }

    /**
     * Kort de string in op een woordgrens na de limiet en voegt de suffix toe
     * @param string de string 'object'
     */
    private static String trimString(String string, String suffix, int length){

        // Null or blank input comes back unchanged, so the caller gets the same null or whitespace
        // it passed in.
        if(string == null || string.trim().isEmpty()){
            return string;
        }

        StringBuffer sb = new StringBuffer(string);

        // Room left for the text once the suffix is counted; with a limit of 3000 and a
        // 27-character suffix, cutting starts from index 2973.
        int actualLength = length - suffix.length();

        if(sb.length() > actualLength){
            // Cuts at the first space at or after the limit so no word is split; the result can
            // therefore run past the limit by up to one word.
            int subLen = sb.indexOf(" ", actualLength);
            if(subLen < 0){
                // geen spatie meer na de limiet, knip op de limiet zelf
                subLen = actualLength;
            }
            // The suffix is inserted at the cut and everything after it is dropped; for "aaa bbb
            // ccc" with actualLength 4 the cut is at 7, giving "aaa bbb" plus the suffix.
            string = sb.insert(subLen, suffix).substring(0, suffix.length() + subLen);
        }
        return string;
    }

    /**
     * Geeft jitem terug
     * @throws JSONException
     */
    private JSONObject getJItem() throws JSONException{
        // Every tab reads the same "jsonobject" extra and shows only the first entry of "items";
        // an empty array throws JSONException.
        JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
        JSONArray jItems = jObject.getJSONArray("items");
        JSONObject jItem = jItems.getJSONObject(0);

        return jItem;
    }

    /**
     * In deze methode wordt ervoor gezorgd dat de extra data wordt meegegeven.
     * @param view
     */
    public void showtext(View view) {
        JSONObject jItem;
        try {
            // The extra is parsed again here so the full, untrimmed text goes to the detail
            // screen.
            jItem = getJItem();
            Intent i = new Intent(getApplicationContext(), AlgemeenVolledigeTekst.class);
            i.putExtra("aanbiedingstekst", jItem.getString("aanbiedingstekst"));
            startActivity(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
