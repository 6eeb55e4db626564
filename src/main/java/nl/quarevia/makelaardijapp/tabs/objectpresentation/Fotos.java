/*
 * Builds a swipeable photo gallery for the first listing in the "jsonobject" extra. The "type"
 * extra picks which sub-object of that item holds the photo list. Its "order" array gives photo
 * keys in display order, and each key is looked up in "fotos" for a URL. The URLs go into a list
 * that a pager adapter loads into the GalleryViewPager.
 */
package nl.quarevia.makelaardijapp.tabs.objectpresentation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.quarevia.makelaardijapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class Fotos extends Activity {

    private GalleryViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other object tabs, which lock to portrait, the gallery follows the sensor so
        // photos can also be viewed in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.tab_objectpresentation_fotos);
        try {
            fillView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fillView() throws JSONException {
        JSONObject jObject = new JSONObject(getIntent().getStringExtra("jsonobject"));
        String type = getIntent().getStringExtra("type");
        JSONObject jItem = jObject.getJSONArray("items").getJSONObject(0);
        JSONObject lijst = jItem.getJSONObject(type).getJSONObject("lijst");
        JSONObject fotos = lijst.getJSONObject("fotos");
        int aantal = lijst.getInt("items");
        JSONArray volgorde = lijst.getJSONArray("order");
        // The array is sized by the list's own "items" count, and slot i receives the URL for the
        // i-th key of "order".
        String[] urls = new String[aantal];
        for(int i = 0; i < volgorde.length(); i++){
            String url = fotos.getJSONObject(volgorde.getString(i)).getString("url");
            urls[i] = url;
        }

        List<String> items = new ArrayList<String>();
        Collections.addAll(items, urls);
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        mViewPager = (GalleryViewPager)findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one alive, so neighbouring photos stay
        // ready while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);

    }

}
