/*
 * Fetches JSON from a URL on a background thread and passes its string form to a listener, with a
 * progress dialog shown while it runs. The dialog is created in the constructor, shown in
 * onPreExecute and dismissed in onPostExecute.
 */
package nl.quarevia.makelaardijapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import nl.quarevia.makelaardijapp.utils.JSONParser;

import org.json.JSONObject;

public class GrabURL extends AsyncTask<String, Void, String> {
	
	private final ProgressDialog dialog;
	private final AsyncTaskCompleteListener<String> onCompleteListener;
    
    public GrabURL(final Context context, final AsyncTaskCompleteListener<String> onCompleteListener) {
        this.dialog = new ProgressDialog(context);
        this.onCompleteListener = onCompleteListener;
    }
    
	@Override
	protected String doInBackground(String... aurl) {
		JSONParser jsonParser = new JSONParser();
		// Only the first argument is used as the URL; any further arguments are ignored.
		JSONObject jObject = jsonParser.getJSONFromUrl(aurl[0]);
		return jObject.toString();
	}

    @Override
    protected void onPreExecute() 
    {
        this.dialog.setMessage("Gegevens worden opgehaald...");  
        this.dialog.show();
    }

	protected void onPostExecute(String result) 
	{
        // The listener runs before dismiss, so the dialog is still showing while the result is
        // handled.
        this.onCompleteListener.onComplete(result);
        //make sure dialog is hidden
        this.dialog.dismiss();
         
    }
}
