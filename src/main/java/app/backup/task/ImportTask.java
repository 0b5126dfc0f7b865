/*
 * Reads a backup on a background thread and stores every recipe in it, reporting progress and the
 * outcome to a NumericUpdateListener. params[0] is a file path when importType is 1, or a content
 * Uri string when it is 2. doInBackground returns null on success or the error text on failure,
 * and onPostExecute turns that into onTaskDone or onTaskFailed.
 */
package app.backup.task;

import android.net.Uri;
import android.os.AsyncTask;

import app.backup.io.RecipeBackup;
import app.brewing.NumericUpdateListener;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImportTask extends AsyncTask<String, Integer, String>
		implements NumericUpdateListener {
	
	/**
	 * Not set by the constructor, so it is 0 unless assigned before the task runs; any value other
	 * than 1 or 2 reads nothing and is reported as completed.
	 */
	public int importType;
	public NumericUpdateListener listener;
	
	@Override
	public String doInBackground(String... params) 
	{
       	final String filePath = params[0];
       	try{
       		// Registered before the stream opens, so the first onImportProgress call is published.
       		RecipeBackup.importListener = this;
    		if(importType == 1) {
    			InputStream in = new FileInputStream(filePath);
    			// The stream is closed even when parsing throws.
    			try {
    				RecipeBackup.importRecipes(in, true);
    			}
    			finally {in.close();}
    		}
    		else if(importType == 2){
    			Uri uri = Uri.parse(filePath);
    			InputStream in = MyApp.appContext.getContentResolver().openInputStream(uri);
    			try {
    				RecipeBackup.importRecipes(in, true);
    			}
    			finally {in.close();}
    		}
    	}
        catch(Exception ex)
       	{
	       ex.printStackTrace();
	       // Handed to onPostExecute, which reports the failure on the main thread.
	       return ex.getMessage() != null ? ex.getMessage() : ex.toString();
       	}
		return null;
	}
	
	@Override
	public void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		// result is the failure's message, or null when the import completed.
		if(result != null)
			onTaskFailed(result);
		else
			listener.onTaskDone(MyApp.appContext.getString(R.string.ImportСompleted));
	}

    @Override
    public void onProgressUpdate(Integer... values)
    {
    	listener.onImportProgress(values);
    }    
	
    public ImportTask(NumericUpdateListener changeListener) {
       	listener = changeListener;
    }	
    
	@Override
	public void onTaskDone(String value) {}	

	/**
	 * Prefixes the localized failure text before passing the message on.
	 */
	@Override
	public void onTaskFailed(String value) {
		listener.onTaskFailed(MyApp.appContext.getString(R.string.ImportFailed)+" "+value);
	}

	@Override
	public void onImportProgress(Integer... value) {
		publishProgress(value);
	}
}
