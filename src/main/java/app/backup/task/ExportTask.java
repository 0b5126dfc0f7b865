/*
 * Runs a recipe export on a background thread and relays its progress and outcome to a
 * NumericChangeListener. The task registers itself as RecipeBackup's export listener and turns
 * each progress call into publishProgress. On completion it reports success, or the failure
 * message, on the main thread.
 */
package app.backup.task;

import android.net.Uri;
import android.os.AsyncTask;

import app.backup.io.RecipeBackup;
import app.brewing.NumericChangeListener;
import app.options.CatalogType;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.io.IOException;

public class ExportTask extends AsyncTask<String, Integer, String>
		implements NumericChangeListener {
	
	public final CatalogType catalog;
	public String errorMessage;
	
	public NumericChangeListener listener;
	public Uri uri;
	
	@Override
	public String doInBackground(String... params) 
	{
		// Reset here so onPostExecute can treat an empty message as success.
		errorMessage = "";
        
        try{
        	// The listener is static, so only one export at a time gets progress; RecipeBackup
        	// calls onExportProgress, which publishes to the main thread.
        	RecipeBackup.exportListener = this;
        	RecipeBackup.exportRecipes(uri, catalog);          	
        }
        catch (IOException e)
       	{
	       e.printStackTrace();
	       // Falls back to the exception's text when it has no message, so errorMessage is never
	       // empty after a failure.
	       errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }
		return null;
	}    
    
	@Override
	public void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		if(errorMessage.isEmpty())
			listener.onTaskDone(MyApp.appContext.getString(R.string.ExportСompleted));
		else
			listener.onTaskFailed(MyApp.appContext.getString(R.string.ExportFailed)+" "+errorMessage);
	}

    @Override
    public void onProgressUpdate(Integer... values)
    {
    	listener.onExportProgress(values);
    }    
	
    public ExportTask(CatalogType category, Uri targetUri, NumericChangeListener changeListener) {
       	listener = changeListener;
       	catalog = category;
       	uri = targetUri;
    }	
	
	/**
	 * These completion callbacks do nothing; the outcome reaches listener from onPostExecute.
	 */
	@Override
	public void onTaskFailed(String value) {}

	@Override
	public void onExportProgress(Integer... value) {
		publishProgress(value);
	}

	@Override
	public void onTaskDone(String value) {}	
}
